package kd.scm.mal.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Delivery addresses.
 */
public class MalAddressUtil {

    /** The admin division (entity bd_admindivision: name, level 1 province to 3 district), or null. */
    public static DynamicObject getAdmindivisionById(String admindivisionId) {
        return QueryServiceHelper.queryOne("bd_admindivision", "id,name,level", new QFilter("id", "=", admindivisionId).toArray());
    }
}
