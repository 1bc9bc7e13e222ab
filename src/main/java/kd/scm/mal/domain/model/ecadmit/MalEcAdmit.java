package kd.scm.mal.domain.model.ecadmit;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Admission of outside e-commerce platforms to the mall (entity mal_ecadmit).
 */
public class MalEcAdmit {

    /** The most goods one order may take from each enabled platform that sets a limit, by source. */
    public static Map<String, Integer> getEcSkuLimitNum() {
        Map<String, Integer> limits = new HashMap<>();
        for (DynamicObject admit : QueryServiceHelper.query("mal_ecadmit", "platform,skulimit",
            new QFilter("enable", "=", "1").and(new QFilter("skulimit", ">", 0)).toArray())) {
            limits.put(admit.getString("platform"), admit.getInt("skulimit"));
        }
        return limits;
    }
}
