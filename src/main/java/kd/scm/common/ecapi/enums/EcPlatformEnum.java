package kd.scm.common.ecapi.enums;

/**
 * Where mall goods come from: the mall's own goods, or an outside e-commerce platform, by the
 * source value stored with the goods.
 */
public enum EcPlatformEnum {
    ECPLATFORM_SELF("1", "自营商城"),
    ECPLATFORM_JD("2", "京东");

    private final String val;

    private final String name;

    EcPlatformEnum(String val, String name) {
        this.val = val;
        this.name = name;
    }

    public String getVal() {
        return val;
    }

    public String getName() {
        return name;
    }

    public static EcPlatformEnum fromVal(String val) {
        for (EcPlatformEnum platform : values()) {
            if (platform.val.equals(val)) {
                return platform;
            }
        }
        throw new IllegalArgumentException("unknown platform " + val);
    }
}
