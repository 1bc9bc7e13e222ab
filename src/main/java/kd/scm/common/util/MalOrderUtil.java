package kd.scm.common.util;

/**
 * Order defaults of the mall app.
 */
public class MalOrderUtil {

    /** The id of the default order currency, or null when none is set. */
    public static String getDefaultCurrency() {
        return ParamUtil.getSysCtrlParam(MalOrderParamUtil.MAL_APP, "defaultcurrency");
    }
}
