/*
 * Opens an unregistered form as a list with one unfiltered tab keyed by the form id and named from
 * its menu.
 */
package kd.scm.mal.business.shopcenter;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 未注册单据的默认服务：以菜单名称为唯一页签，按列表打开
 */
public class MalDefaultService extends AbstractShopCenterService {

    public MalDefaultService(String formId, String menuId) {
        super(formId, BILL);
        QFilter filter = menuId == null ? new QFilter("entity.number", "=", formId)
            : new QFilter("id", "=", Long.parseLong(menuId));
        DynamicObject menu = QueryServiceHelper.queryOne("mal_menu", "name", filter.toArray());
        // Without a matching menu, the form id serves as the tab name.
        addTab(formId, menu == null ? formId : menu.getString("name"), null);
    }
}
