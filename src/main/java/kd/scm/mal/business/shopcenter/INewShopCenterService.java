package kd.scm.mal.business.shopcenter;

import java.util.List;
import java.util.Map;

/**
 * 采购门户中一种单据的服务：页签、页签对应的单据参数、权限及打开方式
 */
public interface INewShopCenterService {

    /**
     * 页签数据，每行含 id、name、type（"1" 为当前页签）
     */
    List<Map<String, Object>> getTabData();

    /**
     * 页签对应的单据参数，列表时 ids 为当前用户在该页签下的单据 id（JSON 数组）
     */
    Map<String, Object> getBillParams(String tabKey);

    /**
     * 当前用户是否有该单据的权限
     */
    boolean checkPermission();

    /**
     * 打开的表单编码
     */
    String getFormId();

    /**
     * 打开方式，1：列表；2：表单；3：报表
     */
    String getFormType();
}
