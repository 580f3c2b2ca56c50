/*
 * Holds one record for display: an id, a step code, an entity name, field values keyed by name,
 * and child records grouped by key. Both maps are LinkedHashMaps, so iteration follows insertion
 * order.
 */
package jaltenix.css.model.pojo;

import jaltenix.css.report.output.document.input.style.TextStyle;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Data transfer object from in memory to GraphQL entity data element.
 */
public class DisplayDataRecord implements Serializable {

	private static final long serialVersionUID = -765316025235564873L;

	private String mId;
	private String mStepCode;
	private String mEntityName;
	/**
	 * Final and created here, so callers fill the live map returned by getRecordFields and cannot
	 * replace it.
	 */
	private final Map<String, Serializable> mRecordFields = new LinkedHashMap<>();
	/**
	 * Each key maps to a list of nested records, which can in turn hold their own children.
	 */
	private final Map<String, List<DisplayDataRecord>> mChildRecords = new LinkedHashMap<>();
	/**
	 * Marked transient, so the style is dropped by Java serialization and reads back as null.
	 */
	private transient TextStyle mRecordValueStyle;

	public String getStepCode() {
		return mStepCode;
	}

	public void setStepCode(String pStepCode) {
		mStepCode = pStepCode;
	}

	public Map<String, Serializable> getRecordFields() {
		return mRecordFields;
	}

	public Map<String, List<DisplayDataRecord>> getChildRecords() {
		return mChildRecords;
	}

	public String getId() {
		return mId;
	}

	public void setId(String pId) {
		mId = pId;
	}

	public String getEntityName() {
		return mEntityName;
	}

	public void setEntityName(String pEntityName) {
		mEntityName = pEntityName;
	}

	public TextStyle getRecordValueStyle() {
		return mRecordValueStyle;
	}

	public void setRecordValueStyle(TextStyle pRecordValueStyle) {
		mRecordValueStyle = pRecordValueStyle;
	}
}
