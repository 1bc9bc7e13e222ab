/*
 * Lists the current user's address bills in one unfiltered tab.
 */
package kd.scm.mal.business.shopcenter;

/**
 * 我的地址
 */
public class MalAddressService extends AbstractShopCenterService {

    public MalAddressService() {
        super("mal_address", BILL);
        addTab("all", "我的地址", null);
    }
}
