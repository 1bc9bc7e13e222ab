/*
 * Lists the user's invoice bills in two tabs: all first, then status C.
 */
package kd.scm.mal.business.shopcenter;

/**
 * 我的进项发票
 */
public class MalMyInvoiceService extends AbstractShopCenterService {

    public MalMyInvoiceService() {
        super("pur_invoice", BILL);
        addTab("all", "全部发票", null);
        addTab("audited", "已审核", "C");
    }
}
