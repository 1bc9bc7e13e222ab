/*
 * Lists the user's order comment bills in one tab with no status filter.
 */
package kd.scm.mal.business.shopcenter;

/**
 * 采购订单评价
 */
public class MalMyOrderCommentService extends AbstractShopCenterService {

    public MalMyOrderCommentService() {
        super("mal_order_comment", BILL);
        addTab("all", "全部评价", null);
    }
}
