/*
 * Holds one segment row of the key flexfield structure query as four text fields, copied from the
 * row map when constructed and then only read.
 */
package jaltenix.css.oracle.cloud.applicationSpecific.keyflexfield;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;

/**
 * One segment row of the key flexfield structure query, read by upper-case column name.
 */
public class KeyFlexFieldStructureSegment implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String mStructureInstanceNumber;
    private final String mColumnName;
    private final String mPrompt;
    private final String mValidationType;

    /**
     * Objects.toString with a null default keeps a missing key or SQL null as null; a numeric
     * structure instance number 101 becomes "101". Keys must be upper-case.
     */
    public KeyFlexFieldStructureSegment(Map<String, Object> pRow) {
        mStructureInstanceNumber = Objects.toString(pRow.get("STRUCTURE_INSTANCE_NUMBER"), null);
        mColumnName = Objects.toString(pRow.get("COLUMN_NAME"), null);
        mPrompt = Objects.toString(pRow.get("PROMPT"), null);
        mValidationType = Objects.toString(pRow.get("VALIDATION_TYPE"), null);
    }

    public String getStructureInstanceNumber() {
        return mStructureInstanceNumber;
    }

    public String getColumnName() {
        return mColumnName;
    }

    public String getPrompt() {
        return mPrompt;
    }

    public String getValidationType() {
        return mValidationType;
    }
}
