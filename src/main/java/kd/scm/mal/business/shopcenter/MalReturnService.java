/*
 * Lists the user's pur_return bills in two tabs: all first, then status C.
 */
package kd.scm.mal.business.shopcenter;

/**
 * 入库退货单
 */
public class MalReturnService extends AbstractShopCenterService {

    public MalReturnService() {
        super("pur_return", BILL);
        addTab("all", "全部", null);
        addTab("audited", "已审核", "C");
    }
}
