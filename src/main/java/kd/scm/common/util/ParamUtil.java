package kd.scm.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * System parameters (entity sys_param: app, key, value).
 */
public class ParamUtil {

    /** The value of an app's parameter, or null when it is not set. */
    public static String getSysCtrlParam(String appId, String key) {
        DynamicObject param = QueryServiceHelper.queryOne("sys_param", "value",
            new QFilter("app", "=", appId).and(new QFilter("key", "=", key)).toArray());
        return param == null ? null : param.getString("value");
    }
}
