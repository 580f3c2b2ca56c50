package jaltenix.core.services.pojo;

import java.util.Map;

/**
 * One row of a {@link CSVFile}, read by column name. An empty cell or a column the file does not
 * have reads as null (false for a boolean).
 */
public class CSVRow {

    private final Map<String, String> mValues;

    public CSVRow(Map<String, String> pValues) {
        // The map is kept as given, not copied.
        mValues = pValues;
    }

    public String getString(String pColumn) {
        String value = mValues.get(pColumn);
        // Because CSVFile trims, a blank cell reads as null like a missing column.
        return value == null || value.isEmpty() ? null : value;
    }

    /**
     * True for "Y" or "true", in any case.
     */
    public boolean getBoolean(String pColumn) {
        String value = getString(pColumn);
        // Anything else, including null, "N" or "1", is false.
        return "Y".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
    }

    public Integer getInteger(String pColumn) {
        String value = getString(pColumn);
        // A cell that is not a whole number, such as "1.0", throws NumberFormatException.
        return value == null ? null : Integer.valueOf(value);
    }

    public Long getLong(String pColumn) {
        String value = getString(pColumn);
        return value == null ? null : Long.valueOf(value);
    }

    @Override
    public String toString() {
        return mValues.toString();
    }
}
