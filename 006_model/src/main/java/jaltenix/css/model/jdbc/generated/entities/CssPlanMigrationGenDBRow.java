package jaltenix.css.model.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.css.model.jdbc.entities.CssPlanMigrationDBRow;
import jaltenix.css.model.jdbc.framework.CSSDBRow;
import jaltenix.css.model.pojo.CssPlanMigrationDataObject;

import java.sql.Timestamp;

/**
 * Generated row for CSS_PLAN_MIGRATION. Every accessor reads or writes a slot by the attribute
 * index taken from CssPlanMigrationTableDef.AttributesEnum, so these constants change whenever
 * that enum is reordered.
 */
public class CssPlanMigrationGenDBRow extends CSSDBRow<CssPlanMigrationDataObject, CssPlanMigrationDBRow> {

	private static final long serialVersionUID = 1L;

	/**
	 * The index is the enum ordinal, zero-based. PlanMigrationId is first, so its index is 0 while
	 * its JDBC column index is 1.
	 */
	public static final int PLANMIGRATIONID_INDEX = CssPlanMigrationTableDef.AttributesEnum.PlanMigrationId.attributeIndex();	
	public static final String PLANMIGRATIONID_NAME = CssPlanMigrationTableDef.AttributesEnum.PlanMigrationId.name();

	public static final int DESCRIPTION_INDEX = CssPlanMigrationTableDef.AttributesEnum.Description.attributeIndex();	
	public static final String DESCRIPTION_NAME = CssPlanMigrationTableDef.AttributesEnum.Description.name();

	public static final int ERRORPOLICY_INDEX = CssPlanMigrationTableDef.AttributesEnum.ErrorPolicy.attributeIndex();	
	public static final String ERRORPOLICY_NAME = CssPlanMigrationTableDef.AttributesEnum.ErrorPolicy.name();

	public static final int NAME_INDEX = CssPlanMigrationTableDef.AttributesEnum.Name.attributeIndex();	
	public static final String NAME_NAME = CssPlanMigrationTableDef.AttributesEnum.Name.name();

	public static final int PLANID_INDEX = CssPlanMigrationTableDef.AttributesEnum.PlanId.attributeIndex();	
	public static final String PLANID_NAME = CssPlanMigrationTableDef.AttributesEnum.PlanId.name();

	public static final int CREATEDON_INDEX = CssPlanMigrationTableDef.AttributesEnum.CreatedOn.attributeIndex();	
	public static final String CREATEDON_NAME = CssPlanMigrationTableDef.AttributesEnum.CreatedOn.name();

	public static final int CREATEDBY_INDEX = CssPlanMigrationTableDef.AttributesEnum.CreatedBy.attributeIndex();	
	public static final String CREATEDBY_NAME = CssPlanMigrationTableDef.AttributesEnum.CreatedBy.name();

	public static final int UPDATEDON_INDEX = CssPlanMigrationTableDef.AttributesEnum.UpdatedOn.attributeIndex();	
	public static final String UPDATEDON_NAME = CssPlanMigrationTableDef.AttributesEnum.UpdatedOn.name();

	public static final int UPDATEDBY_INDEX = CssPlanMigrationTableDef.AttributesEnum.UpdatedBy.attributeIndex();	
	public static final String UPDATEDBY_NAME = CssPlanMigrationTableDef.AttributesEnum.UpdatedBy.name();

	public static final int VERSIONNUMBER_INDEX = CssPlanMigrationTableDef.AttributesEnum.VersionNumber.attributeIndex();	
	public static final String VERSIONNUMBER_NAME = CssPlanMigrationTableDef.AttributesEnum.VersionNumber.name();


	/**
	 * The default constructor binds the row to the shared table definition singleton.
	 */
	protected CssPlanMigrationGenDBRow() {
		super(CssPlanMigrationTableDef.singleton());
	}

	/**
	 * This constructor lets a subclass supply another definition typed to CssPlanMigrationDBRow.
	 */
	protected CssPlanMigrationGenDBRow(FlexDBTable<CssPlanMigrationDBRow> pDef) {
		super(pDef);
	}

  public static CssPlanMigrationTableDef getTableDef() {
    return CssPlanMigrationTableDef.singleton();
  }

  /**
   * Custom deserialization hook for this row.
   */
  private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, java.lang.ClassNotFoundException {
    in.defaultReadObject();
    // After the default fields are read, the row is reattached to the one shared definition.
    // Without this, a deserialized row would have no link to this process's singleton.
    setDef(CssPlanMigrationTableDef.singleton());
  }


	/**
	 * This attribute maps to the column PLAN_MIGRATION_ID in the table CSS_PLAN_MIGRATION.
	 */
	public Long getPlanMigrationId() {
		// The cast assumes the slot holds a Long or null. Any other stored type throws
		// ClassCastException here rather than at the setter.
		return (Long) getAttributeValue(PLANMIGRATIONID_INDEX);
	}

	/**
	 * This attribute maps to the column PLAN_MIGRATION_ID in the table CSS_PLAN_MIGRATION.
	 */
	public void setPlanMigrationId(Long pPlanMigrationId) {
		setAttributeValue(PLANMIGRATIONID_INDEX, pPlanMigrationId);
	}	

	/**
	 * This attribute maps to the column DESCRIPTION in the table CSS_PLAN_MIGRATION.
	 */
	public String getDescription() {
		return (String) getAttributeValue(DESCRIPTION_INDEX);
	}

	/**
	 * This attribute maps to the column DESCRIPTION in the table CSS_PLAN_MIGRATION.
	 */
	public void setDescription(String pDescription) {
		setAttributeValue(DESCRIPTION_INDEX, pDescription);
	}	

	/**
	 * This attribute maps to the column ERROR_POLICY in the table CSS_PLAN_MIGRATION.
	 */
	public String getErrorPolicy() {
		return (String) getAttributeValue(ERRORPOLICY_INDEX);
	}

	/**
	 * This attribute maps to the column ERROR_POLICY in the table CSS_PLAN_MIGRATION.
	 */
	public void setErrorPolicy(String pErrorPolicy) {
		setAttributeValue(ERRORPOLICY_INDEX, pErrorPolicy);
	}	

	/**
	 * This attribute maps to the column NAME in the table CSS_PLAN_MIGRATION.
	 */
	public String getName() {
		return (String) getAttributeValue(NAME_INDEX);
	}

	/**
	 * This attribute maps to the column NAME in the table CSS_PLAN_MIGRATION.
	 */
	public void setName(String pName) {
		setAttributeValue(NAME_INDEX, pName);
	}	

	/**
	 * This attribute maps to the column PLAN_ID in the table CSS_PLAN_MIGRATION.
	 */
	public Long getPlanId() {
		return (Long) getAttributeValue(PLANID_INDEX);
	}

	/**
	 * This attribute maps to the column PLAN_ID in the table CSS_PLAN_MIGRATION.
	 */
	public void setPlanId(Long pPlanId) {
		setAttributeValue(PLANID_INDEX, pPlanId);
	}	

	/**
	 * This attribute maps to the column CREATED_ON in the table CSS_PLAN_MIGRATION.
	 */
	public Timestamp getCreatedOn() {
		return (Timestamp) getAttributeValue(CREATEDON_INDEX);
	}

	/**
	 * This attribute maps to the column CREATED_ON in the table CSS_PLAN_MIGRATION.
	 */
	public void setCreatedOn(Timestamp pCreatedOn) {
		setAttributeValue(CREATEDON_INDEX, pCreatedOn);
	}	

	/**
	 * This attribute maps to the column CREATED_BY in the table CSS_PLAN_MIGRATION.
	 */
	public String getCreatedBy() {
		return (String) getAttributeValue(CREATEDBY_INDEX);
	}

	/**
	 * This attribute maps to the column CREATED_BY in the table CSS_PLAN_MIGRATION.
	 */
	public void setCreatedBy(String pCreatedBy) {
		setAttributeValue(CREATEDBY_INDEX, pCreatedBy);
	}	

	/**
	 * This attribute maps to the column UPDATED_ON in the table CSS_PLAN_MIGRATION.
	 */
	public Timestamp getUpdatedOn() {
		return (Timestamp) getAttributeValue(UPDATEDON_INDEX);
	}

	/**
	 * This attribute maps to the column UPDATED_ON in the table CSS_PLAN_MIGRATION.
	 */
	public void setUpdatedOn(Timestamp pUpdatedOn) {
		setAttributeValue(UPDATEDON_INDEX, pUpdatedOn);
	}	

	/**
	 * This attribute maps to the column UPDATED_BY in the table CSS_PLAN_MIGRATION.
	 */
	public String getUpdatedBy() {
		return (String) getAttributeValue(UPDATEDBY_INDEX);
	}

	/**
	 * This attribute maps to the column UPDATED_BY in the table CSS_PLAN_MIGRATION.
	 */
	public void setUpdatedBy(String pUpdatedBy) {
		setAttributeValue(UPDATEDBY_INDEX, pUpdatedBy);
	}	

	/**
	 * This attribute maps to the column VERSION_NUMBER in the table CSS_PLAN_MIGRATION.
	 */
	public Integer getVersionNumber() {
		// VersionNumber is an Integer, unlike the Long ids. Its column is declared as an Integer
		// column of size 8.
		return (Integer) getAttributeValue(VERSIONNUMBER_INDEX);
	}

	/**
	 * This attribute maps to the column VERSION_NUMBER in the table CSS_PLAN_MIGRATION.
	 */
	public void setVersionNumber(Integer pVersionNumber) {
		setAttributeValue(VERSIONNUMBER_INDEX, pVersionNumber);
	}	

}
