/*
 * Lists the user's mal_returnreq bills in three tabs: all first, then status B, then C.
 */
package kd.scm.mal.business.shopcenter;

/**
 * 卖家退货处理
 */
public class MalReturnReqService extends AbstractShopCenterService {

    public MalReturnReqService() {
        super("mal_returnreq", BILL);
        addTab("all", "全部", null);
        addTab("handling", "处理中", "B");
        addTab("done", "已完成", "C");
    }
}
