/*
 * Lists the user's pur_receipt_return bills in three tabs: all first, then status B, then C.
 */
package kd.scm.mal.business.shopcenter;

/**
 * 退货签收单
 */
public class MalReceiptReturnService extends AbstractShopCenterService {

    public MalReceiptReturnService() {
        super("pur_receipt_return", BILL);
        addTab("all", "全部", null);
        addTab("tosign", "待签收", "B");
        addTab("signed", "已签收", "C");
    }
}
