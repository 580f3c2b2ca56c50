/*
 * Gives typed access to one row of CSS.PLAN_MIGRATION_STEP on top of CSSDBRow's index-based
 * attribute storage. Each column has an index constant, taken from
 * PlanMigrationStepTableDef.AttributesEnum.attributeIndex(), and a name constant. Each getter and
 * setter passes that index to getAttributeValue or setAttributeValue, and the getter casts the
 * result to the column's Java type. Rows are bound to the shared PlanMigrationStepTableDef
 * instance, either when they are built or, after deserialization, in readObject.
 */
package jaltenix.css.model.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.css.model.jdbc.entities.PlanMigrationStepDBRow;
import jaltenix.css.model.jdbc.framework.CSSDBRow;
import jaltenix.css.model.pojo.PlanMigrationStepDataObject;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.sql.Timestamp;

/*
 * Generated CSS row for the CSS.PLAN_MIGRATION_STEP table
 */
public class PlanMigrationStepGenDBRow extends CSSDBRow<PlanMigrationStepDataObject,PlanMigrationStepDBRow>
{ 
	private static final long serialVersionUID = 1L;

	/**
	 * These values come from method calls, so they are not compile-time constants. Other classes
	 * read them at run time and follow any reordering of the enum. PLANMIGRATIONSTEPID_INDEX is 0,
	 * the same as its ordinal.
	 */
	public static final int PLANMIGRATIONSTEPID_INDEX = PlanMigrationStepTableDef.AttributesEnum.PlanMigrationStepId.attributeIndex();
	public static final String PLANMIGRATIONSTEPID_NAME = PlanMigrationStepTableDef.AttributesEnum.PlanMigrationStepId.name();

	public static final int DATA_INDEX = PlanMigrationStepTableDef.AttributesEnum.Data.attributeIndex();
	public static final String DATA_NAME = PlanMigrationStepTableDef.AttributesEnum.Data.name();

	public static final int ENTITY_INDEX = PlanMigrationStepTableDef.AttributesEnum.Entity.attributeIndex();
	public static final String ENTITY_NAME = PlanMigrationStepTableDef.AttributesEnum.Entity.name();

	public static final int PLANMIGRATIONID_INDEX = PlanMigrationStepTableDef.AttributesEnum.PlanMigrationId.attributeIndex();
	public static final String PLANMIGRATIONID_NAME = PlanMigrationStepTableDef.AttributesEnum.PlanMigrationId.name();

	/**
	 * PLANSTEPID_INDEX works out to 4 (ordinal 4), while the table definition gives this column
	 * the JDBC column index 5.
	 */
	public static final int PLANSTEPID_INDEX = PlanMigrationStepTableDef.AttributesEnum.PlanStepId.attributeIndex();
	public static final String PLANSTEPID_NAME = PlanMigrationStepTableDef.AttributesEnum.PlanStepId.name();

	public static final int SEQUENCENUM_INDEX = PlanMigrationStepTableDef.AttributesEnum.SequenceNum.attributeIndex();
	public static final String SEQUENCENUM_NAME = PlanMigrationStepTableDef.AttributesEnum.SequenceNum.name();

	public static final int CREATEDON_INDEX = PlanMigrationStepTableDef.AttributesEnum.CreatedOn.attributeIndex();
	public static final String CREATEDON_NAME = PlanMigrationStepTableDef.AttributesEnum.CreatedOn.name();

	public static final int CREATEDBY_INDEX = PlanMigrationStepTableDef.AttributesEnum.CreatedBy.attributeIndex();
	public static final String CREATEDBY_NAME = PlanMigrationStepTableDef.AttributesEnum.CreatedBy.name();

	public static final int UPDATEDON_INDEX = PlanMigrationStepTableDef.AttributesEnum.UpdatedOn.attributeIndex();
	public static final String UPDATEDON_NAME = PlanMigrationStepTableDef.AttributesEnum.UpdatedOn.name();

	public static final int UPDATEDBY_INDEX = PlanMigrationStepTableDef.AttributesEnum.UpdatedBy.attributeIndex();
	public static final String UPDATEDBY_NAME = PlanMigrationStepTableDef.AttributesEnum.UpdatedBy.name();

	/**
	 * VERSIONNUMBER_INDEX is 10, the last of the eleven attribute indexes 0 to 10.
	 */
	public static final int VERSIONNUMBER_INDEX = PlanMigrationStepTableDef.AttributesEnum.VersionNumber.attributeIndex();
	public static final String VERSIONNUMBER_NAME = PlanMigrationStepTableDef.AttributesEnum.VersionNumber.name();

	/**
	 * Binds the row to the shared table definition. The second constructor lets a subclass supply
	 * another definition with the same row type.
	 */
	protected PlanMigrationStepGenDBRow()
	{
		super(PlanMigrationStepTableDef.singleton());
	}
	protected PlanMigrationStepGenDBRow(FlexDBTable<PlanMigrationStepDBRow> pDef)
	{
		super(pDef);
	}

	/**
	 * Static, so callers can reach the column definitions without a row. It returns the same
	 * object that the no-arg constructor uses.
	 */
	public static PlanMigrationStepTableDef getTableDef()
	{
		return PlanMigrationStepTableDef.singleton();
	}// Of getTableDef()

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		// restore the table definition after default deserialization
		in.defaultReadObject();
		// Runs after defaultReadObject has restored the serialized fields. Whatever the stream
		// held, the row then points at the same shared definition as newly built rows.
		setDef(PlanMigrationStepTableDef.singleton());
	}

	public Long getPlanMigrationStepId()
	{
		// If the stored value is of another type, the cast throws ClassCastException; a null value
		// comes back as null.
		return (Long)getAttributeValue(PLANMIGRATIONSTEPID_INDEX);
	}
	public void setPlanMigrationStepId(Long pPlanMigrationStepId)
	{
		setAttributeValue(PLANMIGRATIONSTEPID_INDEX,pPlanMigrationStepId);
	}

	public String getData()
	{
		// The table definition declares DATA as a CLOB column, but the value is cast to String
		// here, so the stored value must be a String or null.
		return (String)getAttributeValue(DATA_INDEX);
	}
	public void setData(String pData)
	{
		setAttributeValue(DATA_INDEX,pData);
	}

	public String getEntity()
	{
		return (String)getAttributeValue(ENTITY_INDEX);
	}
	public void setEntity(String pEntity)
	{
		setAttributeValue(ENTITY_INDEX,pEntity);
	}

	public Long getPlanMigrationId()
	{
		return (Long)getAttributeValue(PLANMIGRATIONID_INDEX);
	}
	public void setPlanMigrationId(Long pPlanMigrationId)
	{
		setAttributeValue(PLANMIGRATIONID_INDEX,pPlanMigrationId);
	}

	public Long getPlanStepId()
	{
		return (Long)getAttributeValue(PLANSTEPID_INDEX);
	}
	public void setPlanStepId(Long pPlanStepId)
	{
		setAttributeValue(PLANSTEPID_INDEX,pPlanStepId);
	}

	public Integer getSequenceNum()
	{
		// SEQUENCE_NUM is defined with an Integer column class, which matches the Integer cast
		// here.
		return (Integer)getAttributeValue(SEQUENCENUM_INDEX);
	}
	public void setSequenceNum(Integer pSequenceNum)
	{
		setAttributeValue(SEQUENCENUM_INDEX,pSequenceNum);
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
		// Like the other setters here, this one stores the value under its index and does no type
		// check of its own.
		setAttributeValue(VERSIONNUMBER_INDEX,pVersionNumber);
	}
};
