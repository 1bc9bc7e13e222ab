package kd.scm.common.enums;

import kd.scm.common.ecapi.enums.EcPlatformEnum;

/**
 * Where a product comes from, by the source value stored with the goods.
 */
public enum ProductSourceEnum {
    PRODUCTSOURCE_SELF(EcPlatformEnum.ECPLATFORM_SELF.getVal());

    private final String val;

    ProductSourceEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
