/*
 * Wraps one row of the key flexfield metadata query as a serializable value, reading each field
 * from the row's column map by its upper-case column label. The getters cast on read, so a wrong
 * type surfaces only when that getter is called.
 */
package jaltenix.css.oracle.ebs.applicationSpecific.keyflexfield;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class KeyFlexFieldStructureSegment implements Serializable {
	/**
	 * Keys match the query's aliases in upper case, as Oracle reports unquoted names;
	 * VALUE_COLUMN_NAME and ID_COLUMN_NAME are the unaliased column names themselves.
	 */
	public static final String STRUCTURE_INSTANCE_NUMBER = "STRUCTURE_INSTANCE_NUMBER";
	public static final String COLUMN_NAME = "COLUMN_NAME";
	public static final String PROMPT = "PROMPT";
	public static final String VALUE_COLUMN_NAME = "VALUE_COLUMN_NAME";
	public static final String FROM_CLAUSE = "FROM_CLAUSE";
	public static final String WHERE_CLAUSE = "WHERE_CLAUSE";
	public static final String ID_COLUMN_NAME = "ID_COLUMN_NAME";
	public static final String DESCRIPTION_COLUMN_NAME = "DESCRIPTION_COLUMN_NAME";
	public static final String VALIDATION_TYPE = "VALIDATION_TYPE";
	/**
	 * The constant name differs from its key: the query's column is maximum_size.
	 */
	public static final String MAXIMUM_LENGTH = "MAXIMUM_SIZE";
	public static final String ZERO_FILL_FLAG = "ZERO_FILL_FLAG";
	public static final String VALUE_SET_CODE = "VALUE_SET_CODE";

	private static final long serialVersionUID = 570229665474206294L;
	
	/**
	 * The constructor replaces this empty default with the caller's map itself, not a copy, so
	 * later changes to that map show through the getters.
	 */
	Map<String, Object> mKeyFlexFieldStructureSegmentFields = new HashMap<>();
	
	public KeyFlexFieldStructureSegment(Map<String, Object> pKeyFlexFieldStructureSegmentFields) {
		this.mKeyFlexFieldStructureSegmentFields = pKeyFlexFieldStructureSegmentFields;
	}

	public BigDecimal getStructureInstanceNumber() {
		// The cast needs a BigDecimal; any other numeric type throws ClassCastException, which
		// getStructureSegmentsMap wraps.
		return (BigDecimal)mKeyFlexFieldStructureSegmentFields.get(STRUCTURE_INSTANCE_NUMBER);
	}
	public String getColumnName() {
		return (String)mKeyFlexFieldStructureSegmentFields.get(COLUMN_NAME);
	}
	public String getPrompt() {
		return (String)mKeyFlexFieldStructureSegmentFields.get(PROMPT);
	}
	public String getValueColumnName() {
		return (String)mKeyFlexFieldStructureSegmentFields.get(VALUE_COLUMN_NAME);
	}
	public String getFromClause() {
		return (String)mKeyFlexFieldStructureSegmentFields.get(FROM_CLAUSE);
	}
	public String getWhereClause() {
		return (String)mKeyFlexFieldStructureSegmentFields.get(WHERE_CLAUSE);
	}
	public String getIdColumnName() {
		return (String)mKeyFlexFieldStructureSegmentFields.get(ID_COLUMN_NAME);
	}
	public String getDescriptionColumnName() {
		return (String)mKeyFlexFieldStructureSegmentFields.get(DESCRIPTION_COLUMN_NAME);
	}
	public String getValidationType() {
		return (String)mKeyFlexFieldStructureSegmentFields.get(VALIDATION_TYPE);
	}
	public String getMaximumLength() {
		// The query's maximum_size column; a NUMBER arrives as BigDecimal, so it is turned into text.
		return Objects.toString(mKeyFlexFieldStructureSegmentFields.get(MAXIMUM_LENGTH), null);
	}
	public String getZeroFillFlag() {
		return (String)mKeyFlexFieldStructureSegmentFields.get(ZERO_FILL_FLAG);
	}
	public String getValueSetCode() {
		return (String)mKeyFlexFieldStructureSegmentFields.get(VALUE_SET_CODE);
	}
}
