/*
 * Lists the user's pur_receipt bills in three tabs: all first, then status B, then C.
 */
package kd.scm.mal.business.shopcenter;

/**
 * 入库签收单
 */
public class MalReceiptService extends AbstractShopCenterService {

    public MalReceiptService() {
        super("pur_receipt", BILL);
        addTab("all", "全部", null);
        addTab("tosign", "待签收", "B");
        addTab("signed", "已签收", "C");
    }
}
