package kd.scm.malcore.enums;

/**
 * Mall status of goods; only goods on sale may be ordered.
 */
public enum MallStatusEnum {
    SOLD("B");

    private final String val;

    MallStatusEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
