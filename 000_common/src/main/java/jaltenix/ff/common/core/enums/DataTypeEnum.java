package jaltenix.ff.common.core.enums;

import java.io.Serializable;
import java.sql.Timestamp;

import jaltenix.ff.common.core.exceptions.FlexRuntimeException;

/**
 * Data types of fields, converting text to typed values. The constant names shadow java.lang
 * types, so those are written fully qualified here.
 */
public enum DataTypeEnum {
    String, Boolean, Date, TimeStamp, Integer, Long, Float;

    public boolean isNumberType() {
        return this == Integer || this == Long || this == Float;
    }

    /**
     * The typed value of the text: String gives the text itself; for the other types empty text
     * gives null. Booleans accept true/Y/yes/1 (any case); dates accept epoch milliseconds,
     * "yyyy-MM-dd HH:mm:ss[.f]" or "yyyy-MM-dd".
     */
    public Serializable fromString(java.lang.String pValue) {
        // String skips trimming, so null and blank text come back unchanged.
        if (this == String) {
            return pValue;
        }
        if (pValue == null || pValue.trim().isEmpty()) {
            return null;
        }
        java.lang.String value = pValue.trim();
        switch (this) {
            case Boolean:
                // Any other text, such as "no" or "2", gives false rather than an error.
                return "true".equalsIgnoreCase(value) || "Y".equalsIgnoreCase(value) || "yes".equalsIgnoreCase(value) || "1".equals(value);
            case Integer:
                // Malformed numbers throw NumberFormatException, for example "1.5" for Integer.
                return java.lang.Integer.valueOf(value);
            case Long:
                return java.lang.Long.valueOf(value);
            case Float:
                return java.lang.Float.valueOf(value);
            default:
                // Date and TimeStamp parse the same way; Date then keeps only the milliseconds, as
                // a java.util.Date.
                Timestamp timestamp = toTimestamp(value);
                return this == Date ? new java.util.Date(timestamp.getTime()) : timestamp;
        }
    }

    private static Timestamp toTimestamp(java.lang.String pValue) {
        try {
            // Digits only, optionally negative, are read as epoch milliseconds.
            if (pValue.matches("-?\\d+")) {
                return new Timestamp(java.lang.Long.parseLong(pValue));
            }
            // Ten characters are taken as a bare yyyy-MM-dd date, set to midnight in the JVM's
            // default time zone.
            if (pValue.length() == 10) {
                return Timestamp.valueOf(pValue + " 00:00:00");
            }
            return Timestamp.valueOf(pValue);
        } catch (IllegalArgumentException e) {
            throw new FlexRuntimeException("Not a date: " + pValue, e);
        }
    }
}
