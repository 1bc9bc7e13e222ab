package kd.scm.mal.domain.service;

import kd.scm.malcore.util.MalConfigUtil;

/**
 * The forms of the mall's version: with the first version of the search on, each page is its
 * "_v1" form.
 */
public class MalVersionSwitchService {

    private String key(String form) {
        return MalConfigUtil.isSearchV1() ? form + "_v1" : form;
    }

    public String getMalNewSearchKey() {
        return key("mal_newsearch");
    }

    public String getMalPickGoodsKey() {
        return key("mal_pickgoods");
    }

    public String getMalAddCompareGoodsKey() {
        return key("mal_addcomparegoods");
    }

    public String getMalRecommendedGoodsKey() {
        return key("mal_recommendedgoods");
    }
}
