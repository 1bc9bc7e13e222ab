/*
 * Lists the user's mal_oftenbuybill bills in one tab with no status filter.
 */
package kd.scm.mal.business.shopcenter;

/**
 * 商城常购清单
 */
public class MalOftenBuyBillService extends AbstractShopCenterService {

    public MalOftenBuyBillService() {
        super("mal_oftenbuybill", BILL);
        addTab("all", "常购清单", null);
    }
}
