package kd.scm.common.util;

import java.math.BigDecimal;

/**
 * Value conversions.
 */
public class CommonUtil {

    /** A value as a number: null or blank is 0. */
    public static BigDecimal getBigDecimalPro(Object value) {
        if (value == null || String.valueOf(value).trim().isEmpty()) {
            return BigDecimal.ZERO;
        }
        return value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(String.valueOf(value).trim());
    }
}
