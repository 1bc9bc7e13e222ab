/*
 * Lists the user's mal_purscheme bills in one unfiltered tab.
 */
package kd.scm.mal.business.shopcenter;

/**
 * 采购车清单
 */
public class MalPurschemeService extends AbstractShopCenterService {

    public MalPurschemeService() {
        super("mal_purscheme", BILL);
        addTab("all", "采购车清单", null);
    }
}
