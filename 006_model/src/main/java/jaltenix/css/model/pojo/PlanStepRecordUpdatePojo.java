/*
 * Carries an update to one record: the entity name, the record's identifier, and a map from field
 * names to their new values.
 */
package jaltenix.css.model.pojo;

import jaltenix.core.dataaccess.graphql.annotations.GraphInputFieldMeta;
import jaltenix.core.dataaccess.graphql.annotations.ScalarEnum;
import jaltenix.ff.common.core.pojos.BasePOJO;

import java.io.Serializable;
import java.util.Map;

public class PlanStepRecordUpdatePojo extends BasePOJO {

	private static final long serialVersionUID = -3494533767707100047L;
	private String mEntityName;
	private String mRecordIdentifier;
	/**
	 * Keyed by field name and null until set. The setter stores the given map without copying it.
	 */
	private Map<String, Serializable> mUpdatedFieldValues;

	public String getEntityName() {
		return mEntityName;
	}

	public void setEntityName(String pEntityName) {
		mEntityName = pEntityName;
	}

	public String getRecordIdentifier() {
		return mRecordIdentifier;
	}

	public void setRecordIdentifier(String pRecordIdentifier) {
		mRecordIdentifier = pRecordIdentifier;
	}

	public Map<String, Serializable> getUpdatedFieldValues() {
		return mUpdatedFieldValues;
	}

	/**
	 * Accepted as a JSON map scalar, so the schema does not fix the field names or value types.
	 */
	@GraphInputFieldMeta(scalarType = ScalarEnum.JSON_MAP)
	public void setUpdatedFieldValues(Map<String, Serializable> pUpdatedFieldValues) {
		mUpdatedFieldValues = pUpdatedFieldValues;
	}



}
