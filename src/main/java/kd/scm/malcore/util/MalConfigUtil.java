package kd.scm.malcore.util;

import kd.scm.common.util.MalOrderParamUtil;
import kd.scm.common.util.ParamUtil;

/**
 * Settings of the mall app.
 */
public class MalConfigUtil {

    /** Whether the mall runs the first version of its goods search (parameter searchv1). */
    public static boolean isSearchV1() {
        return Boolean.parseBoolean(ParamUtil.getSysCtrlParam(MalOrderParamUtil.MAL_APP, "searchv1"));
    }
}
