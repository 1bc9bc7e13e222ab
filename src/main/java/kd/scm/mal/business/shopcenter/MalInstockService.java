/*
 * Lists the user's inbound bills in two tabs: all first, then status C.
 */
package kd.scm.mal.business.shopcenter;

/**
 * 我的入库单
 */
public class MalInstockService extends AbstractShopCenterService {

    public MalInstockService() {
        super("pur_instock", BILL);
        addTab("all", "全部", null);
        addTab("audited", "已审核", "C");
    }
}
