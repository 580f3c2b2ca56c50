/*
 * Gives typed access to one row of CSS.PLAN_STEP on top of CSSDBRow's index-based attribute
 * storage. Each column gets an index constant taken from
 * PlanStepTableDef.AttributesEnum.attributeIndex() and a name constant taken from the enum name.
 * Every getter and setter passes that index to getAttributeValue or setAttributeValue, and each
 * getter casts the result to the column's Java type. The no-arg constructor and readObject both
 * attach the shared PlanStepTableDef instance, so rows made either way refer to the same
 * definition.
 */
package jaltenix.css.model.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.css.model.jdbc.entities.PlanStepDBRow;
import jaltenix.css.model.jdbc.framework.CSSDBRow;
import jaltenix.css.model.pojo.PlanStepDataObject;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.sql.Timestamp;

/*
 * Generated CSS row for the CSS.PLAN_STEP table
 */
public class PlanStepGenDBRow extends CSSDBRow<PlanStepDataObject,PlanStepDBRow>
{ 
	/**
	 * Fixed at 1, so the serialized form's class identity does not come from a computed default.
	 * Changing it makes rows written earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Set by method calls when the class is initialized, not fixed in this file. Each index is
	 * whatever attributeIndex() returns for that constant in PlanStepTableDef.
	 */
	public static final int PLANSTEPID_INDEX = PlanStepTableDef.AttributesEnum.PlanStepId.attributeIndex();
	/**
	 * Holds the enum constant's name, PlanStepId, not the database column name.
	 */
	public static final String PLANSTEPID_NAME = PlanStepTableDef.AttributesEnum.PlanStepId.name();

	public static final int FILTERS_INDEX = PlanStepTableDef.AttributesEnum.Filters.attributeIndex();
	public static final String FILTERS_NAME = PlanStepTableDef.AttributesEnum.Filters.name();

	public static final int LASTLOADEDBY_INDEX = PlanStepTableDef.AttributesEnum.LastLoadedBy.attributeIndex();
	public static final String LASTLOADEDBY_NAME = PlanStepTableDef.AttributesEnum.LastLoadedBy.name();

	public static final int LASTLOADEDON_INDEX = PlanStepTableDef.AttributesEnum.LastLoadedOn.attributeIndex();
	public static final String LASTLOADEDON_NAME = PlanStepTableDef.AttributesEnum.LastLoadedOn.name();

	public static final int MODULECODE_INDEX = PlanStepTableDef.AttributesEnum.ModuleCode.attributeIndex();
	public static final String MODULECODE_NAME = PlanStepTableDef.AttributesEnum.ModuleCode.name();

	public static final int PLANID_INDEX = PlanStepTableDef.AttributesEnum.PlanId.attributeIndex();
	public static final String PLANID_NAME = PlanStepTableDef.AttributesEnum.PlanId.name();

	public static final int RECORDDATA_INDEX = PlanStepTableDef.AttributesEnum.RecordData.attributeIndex();
	public static final String RECORDDATA_NAME = PlanStepTableDef.AttributesEnum.RecordData.name();

	public static final int SEQUENCENUM_INDEX = PlanStepTableDef.AttributesEnum.SequenceNum.attributeIndex();
	public static final String SEQUENCENUM_NAME = PlanStepTableDef.AttributesEnum.SequenceNum.name();

	public static final int STEPCODE_INDEX = PlanStepTableDef.AttributesEnum.StepCode.attributeIndex();
	public static final String STEPCODE_NAME = PlanStepTableDef.AttributesEnum.StepCode.name();

	public static final int CREATEDON_INDEX = PlanStepTableDef.AttributesEnum.CreatedOn.attributeIndex();
	public static final String CREATEDON_NAME = PlanStepTableDef.AttributesEnum.CreatedOn.name();

	public static final int CREATEDBY_INDEX = PlanStepTableDef.AttributesEnum.CreatedBy.attributeIndex();
	public static final String CREATEDBY_NAME = PlanStepTableDef.AttributesEnum.CreatedBy.name();

	public static final int UPDATEDON_INDEX = PlanStepTableDef.AttributesEnum.UpdatedOn.attributeIndex();
	public static final String UPDATEDON_NAME = PlanStepTableDef.AttributesEnum.UpdatedOn.name();

	public static final int UPDATEDBY_INDEX = PlanStepTableDef.AttributesEnum.UpdatedBy.attributeIndex();
	public static final String UPDATEDBY_NAME = PlanStepTableDef.AttributesEnum.UpdatedBy.name();

	public static final int VERSIONNUMBER_INDEX = PlanStepTableDef.AttributesEnum.VersionNumber.attributeIndex();
	public static final String VERSIONNUMBER_NAME = PlanStepTableDef.AttributesEnum.VersionNumber.name();

	/**
	 * Binds the row to the shared PlanStepTableDef instance, the same one that getTableDef()
	 * returns.
	 */
	protected PlanStepGenDBRow()
	{
		super(PlanStepTableDef.singleton());
	}
	/**
	 * Accepts any definition typed for PlanStepDBRow and leaves the choice of definition to the
	 * caller, such as a subclass.
	 */
	protected PlanStepGenDBRow(FlexDBTable<PlanStepDBRow> pDef)
	{
		super(pDef);
	}

	public static PlanStepTableDef getTableDef()
	{
		// Static, so callers can reach the column definitions without building a row.
		return PlanStepTableDef.singleton();
	}// Of getTableDef()

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		// restore the table definition after default deserialization
		in.defaultReadObject();
		// Runs only after defaultReadObject has restored the fields. Whatever definition the
		// stream held, the row then points at the shared instance, just like rows built with the
		// no-arg constructor.
		setDef(PlanStepTableDef.singleton());
	}

	public Long getPlanStepId()
	{
		// A stored value of another type makes the cast throw ClassCastException; null passes
		// through as null.
		return (Long)getAttributeValue(PLANSTEPID_INDEX);
	}
	public void setPlanStepId(Long pPlanStepId)
	{
		setAttributeValue(PLANSTEPID_INDEX,pPlanStepId);
	}

	public String getFilters()
	{
		// Filters and RecordData come back as plain Strings. This class does no parsing of their
		// contents.
		return (String)getAttributeValue(FILTERS_INDEX);
	}
	public void setFilters(String pFilters)
	{
		setAttributeValue(FILTERS_INDEX,pFilters);
	}

	public String getLastLoadedBy()
	{
		return (String)getAttributeValue(LASTLOADEDBY_INDEX);
	}
	public void setLastLoadedBy(String pLastLoadedBy)
	{
		setAttributeValue(LASTLOADEDBY_INDEX,pLastLoadedBy);
	}

	public Timestamp getLastLoadedOn()
	{
		// LastLoadedOn is handled as a java.sql.Timestamp, like CreatedOn and UpdatedOn. A stored
		// value of any other type fails the cast.
		return (Timestamp)getAttributeValue(LASTLOADEDON_INDEX);
	}
	public void setLastLoadedOn(Timestamp pLastLoadedOn)
	{
		setAttributeValue(LASTLOADEDON_INDEX,pLastLoadedOn);
	}

	public String getModuleCode()
	{
		return (String)getAttributeValue(MODULECODE_INDEX);
	}
	public void setModuleCode(String pModuleCode)
	{
		setAttributeValue(MODULECODE_INDEX,pModuleCode);
	}

	public Long getPlanId()
	{
		// PlanId is read as a Long, like PlanStepId.
		return (Long)getAttributeValue(PLANID_INDEX);
	}
	public void setPlanId(Long pPlanId)
	{
		setAttributeValue(PLANID_INDEX,pPlanId);
	}

	public String getRecordData()
	{
		return (String)getAttributeValue(RECORDDATA_INDEX);
	}
	public void setRecordData(String pRecordData)
	{
		setAttributeValue(RECORDDATA_INDEX,pRecordData);
	}

	public Integer getSequenceNum()
	{
		// SequenceNum and VersionNumber are read as Integer. The stored value must be an Integer
		// or null, or the cast fails.
		return (Integer)getAttributeValue(SEQUENCENUM_INDEX);
	}
	public void setSequenceNum(Integer pSequenceNum)
	{
		setAttributeValue(SEQUENCENUM_INDEX,pSequenceNum);
	}

	public String getStepCode()
	{
		return (String)getAttributeValue(STEPCODE_INDEX);
	}
	public void setStepCode(String pStepCode)
	{
		setAttributeValue(STEPCODE_INDEX,pStepCode);
	}

	public Timestamp getCreatedOn()
	{
		return (Timestamp)getAttributeValue(CREATEDON_INDEX);
	}
	public void setCreatedOn(Timestamp pCreatedOn)
	{
		setAttributeValue(CREATEDON_INDEX,pCreatedOn);
	}

	public String getCreatedBy()
	{
		return (String)getAttributeValue(CREATEDBY_INDEX);
	}
	public void setCreatedBy(String pCreatedBy)
	{
		setAttributeValue(CREATEDBY_INDEX,pCreatedBy);
	}

	public Timestamp getUpdatedOn()
	{
		return (Timestamp)getAttributeValue(UPDATEDON_INDEX);
	}
	public void setUpdatedOn(Timestamp pUpdatedOn)
	{
		setAttributeValue(UPDATEDON_INDEX,pUpdatedOn);
	}

	public String getUpdatedBy()
	{
		return (String)getAttributeValue(UPDATEDBY_INDEX);
	}
	public void setUpdatedBy(String pUpdatedBy)
	{
		setAttributeValue(UPDATEDBY_INDEX,pUpdatedBy);
	}
	public Integer getVersionNumber()
	{
		return (Integer)getAttributeValue(VERSIONNUMBER_INDEX);
	}
	public void setVersionNumber(Integer pVersionNumber)
	{
		// Like every setter here, this one only forwards the value under its index, with no checks
		// of its own.
		setAttributeValue(VERSIONNUMBER_INDEX,pVersionNumber);
	}
};
