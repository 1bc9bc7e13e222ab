/*
 * Opens pur_thirddatafilter as a dynamic form; its single tab carries no bill ids.
 */
package kd.scm.mal.business.shopcenter;

/**
 * 我要对账（过滤表单）
 */
public class MalStartCheckService extends AbstractShopCenterService {

    public MalStartCheckService() {
        super("pur_thirddatafilter", DYNAMICFORM);
        addTab("startcheck", "发起对账", null);
    }
}
