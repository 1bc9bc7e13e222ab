/*
 * Opens check data as a report; its single tab carries no bill ids.
 */
package kd.scm.mal.business.shopcenter;

/**
 * 我的对账数据（报表）
 */
public class MalMyCheckDataService extends AbstractShopCenterService {

    public MalMyCheckDataService() {
        super("pur_thirddata", REPORT);
        addTab("checkdata", "对账数据", null);
    }
}
