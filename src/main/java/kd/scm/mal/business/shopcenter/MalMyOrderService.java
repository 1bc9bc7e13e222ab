/*
 * Lists the user's order bills in three tabs: all first, then status B, then C.
 */
package kd.scm.mal.business.shopcenter;

/**
 * 我的订单
 */
public class MalMyOrderService extends AbstractShopCenterService {

    public MalMyOrderService() {
        super("mal_order", BILL);
        addTab("all", "全部订单", null);
        addTab("unaudited", "待审核", "B");
        addTab("audited", "已审核", "C");
    }
}
