/*
 * Lists the user's pur_invoicerequest bills in three tabs: all first, then status B, then C.
 */
package kd.scm.mal.business.shopcenter;

/**
 * 开票申请
 */
public class MalStartInvoiceService extends AbstractShopCenterService {

    public MalStartInvoiceService() {
        super("pur_invoicerequest", BILL);
        addTab("all", "全部", null);
        addTab("unaudited", "待审核", "B");
        addTab("audited", "已审核", "C");
    }
}
