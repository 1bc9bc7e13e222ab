package kd.scm.common.helper.apiconnector.api.util;

/**
 * Value conversions of the api connector.
 */
public class Parser {

    /** A value's text; null is "". */
    public static String toString(Object value) {
        return value == null ? "" : String.valueOf(value);
    }
}
