package kd.scm.common.util;

/**
 * Order parameters of the mall app.
 */
public class MalOrderParamUtil {

    public static final String MAL_APP = "UUPIH+47DAK";

    /** Whether the mall's own goods may be ordered beyond their stock. */
    public static boolean isSelfInventoryUnlimited() {
        return Boolean.parseBoolean(ParamUtil.getSysCtrlParam(MAL_APP, "selfinventoryunlimited"));
    }
}
