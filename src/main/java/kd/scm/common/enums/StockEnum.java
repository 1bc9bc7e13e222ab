package kd.scm.common.enums;

/**
 * Stock texts of goods whose stock is told as a state, not a quantity.
 */
public enum StockEnum {
    SOLDOUT("无货"),
    INSTOCK("有货");

    private final String name;

    StockEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
