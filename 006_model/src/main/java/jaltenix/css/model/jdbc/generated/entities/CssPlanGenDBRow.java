package jaltenix.css.model.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.css.model.jdbc.entities.CssPlanDBRow;
import jaltenix.css.model.jdbc.framework.CSSDBRow;
import jaltenix.css.model.pojo.CssPlanDataObject;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.sql.Timestamp;

/**
 * To be extended in CssPlanDBRow class only
 * see {@link jaltenix.css.model.jdbc.entities.CssPlanDBRow}
 * 
 * Represents 1 record in CSS.CSS_PLAN
 *
 */

public class CssPlanGenDBRow extends CSSDBRow<CssPlanDataObject, CssPlanDBRow> 
{
	private static final long serialVersionUID = 1L;
	/**
	 * Each *_INDEX constant is the attribute's position in CssPlanTableDef. The typed getters and
	 * setters use it, as do query criteria such as andEqual.
	 */
	public static final int PLANID_INDEX = CssPlanTableDef.AttributesEnum.PlanId.attributeIndex();
    /**
     * The *_NAME constants are the enum constant names, for example "PlanId", not the database
     * column names.
     */
    public static final String PLANID_NAME = CssPlanTableDef.AttributesEnum.PlanId.name();
	public static final int APPLICATIONTYPE_INDEX = CssPlanTableDef.AttributesEnum.ApplicationType.attributeIndex();
    public static final String APPLICATIONTYPE_NAME = CssPlanTableDef.AttributesEnum.ApplicationType.name();
	public static final int DESCRIPTION_INDEX = CssPlanTableDef.AttributesEnum.Description.attributeIndex();
    public static final String DESCRIPTION_NAME = CssPlanTableDef.AttributesEnum.Description.name();
	public static final int ENTITIES_INDEX = CssPlanTableDef.AttributesEnum.Entities.attributeIndex();
    public static final String ENTITIES_NAME = CssPlanTableDef.AttributesEnum.Entities.name();
	public static final int ENVIRONMENTID_INDEX = CssPlanTableDef.AttributesEnum.EnvironmentId.attributeIndex();
    public static final String ENVIRONMENTID_NAME = CssPlanTableDef.AttributesEnum.EnvironmentId.name();
	public static final int LANGUAGE_INDEX = CssPlanTableDef.AttributesEnum.Language.attributeIndex();
    public static final String LANGUAGE_NAME = CssPlanTableDef.AttributesEnum.Language.name();
	public static final int NAME_INDEX = CssPlanTableDef.AttributesEnum.Name.attributeIndex();
    public static final String NAME_NAME = CssPlanTableDef.AttributesEnum.Name.name();
	public static final int OWNERID_INDEX = CssPlanTableDef.AttributesEnum.OwnerId.attributeIndex();
    public static final String OWNERID_NAME = CssPlanTableDef.AttributesEnum.OwnerId.name();
	public static final int SECURITYOVERRIDDEN_INDEX = CssPlanTableDef.AttributesEnum.SecurityOverridden.attributeIndex();
    public static final String SECURITYOVERRIDDEN_NAME = CssPlanTableDef.AttributesEnum.SecurityOverridden.name();
	public static final int CREATEDON_INDEX = CssPlanTableDef.AttributesEnum.CreatedOn.attributeIndex();
    public static final String CREATEDON_NAME = CssPlanTableDef.AttributesEnum.CreatedOn.name();
	public static final int CREATEDBY_INDEX = CssPlanTableDef.AttributesEnum.CreatedBy.attributeIndex();
    public static final String CREATEDBY_NAME = CssPlanTableDef.AttributesEnum.CreatedBy.name();
	public static final int UPDATEDON_INDEX = CssPlanTableDef.AttributesEnum.UpdatedOn.attributeIndex();
    public static final String UPDATEDON_NAME = CssPlanTableDef.AttributesEnum.UpdatedOn.name();
	public static final int UPDATEDBY_INDEX = CssPlanTableDef.AttributesEnum.UpdatedBy.attributeIndex();
    public static final String UPDATEDBY_NAME = CssPlanTableDef.AttributesEnum.UpdatedBy.name();
	public static final int VERSIONNUMBER_INDEX = CssPlanTableDef.AttributesEnum.VersionNumber.attributeIndex();
    public static final String VERSIONNUMBER_NAME = CssPlanTableDef.AttributesEnum.VersionNumber.name();
	
	/**
	 * Creates a default Table row.
 	 *
	 */
	protected CssPlanGenDBRow()
    {
    	// Rows built this way share the CssPlanTableDef singleton.
    	super(CssPlanTableDef.singleton());
    }
    
	/**
	 * Creates a Table row for the specified table.
	 * @param pDef {@link FlexDBTable} definition for this row
	 */
	protected CssPlanGenDBRow(FlexDBTable<CssPlanDBRow> pDef)
	{
		super(pDef);
	}
	
	/**
	 * Get the table definition.
	 * @return single instance of {@link CssPlanTableDef} object.
	 */
	public static CssPlanTableDef getTableDef()
	{
		return CssPlanTableDef.singleton(); 
	}
	
	/**
	 * Read object from the ObjectInputStream.
	 * @param in the ObjectInputStream from which data are read.
	 */	
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		// The table definition is restored after the default fields are read. A deserialized row
		// must point at the live singleton definition before any attribute access.
		in.defaultReadObject();
		this.setDef(CssPlanTableDef.singleton());
	}	
	
	/**
	 * Gets attribute value of PlanId of type Long.
	 * @return **/
	public Long getPlanId()
	{
		// The stored value is cast directly. A value of any type other than Long in this slot
		// would throw ClassCastException here.
		return (Long) super.getAttributeValue(PLANID_INDEX);
	}
	
	/**
     * Sets attribute value of PlanId which is of type Long
	 * @param pPlanId 
     * **/
	public void setPlanId(Long pPlanId)
	{
		super.setAttributeValue(PLANID_INDEX, pPlanId);
	}
	
	/**
	 * Gets attribute value of ApplicationType of type String.
	 * @return **/
	public String getApplicationType()
	{
		return (String) super.getAttributeValue(APPLICATIONTYPE_INDEX);
	}
	
	/**
     * Sets attribute value of ApplicationType which is of type String
	 * @param pApplicationType 
     * **/
	public void setApplicationType(String pApplicationType)
	{
		super.setAttributeValue(APPLICATIONTYPE_INDEX, pApplicationType);
	}
	
	/**
	 * Gets attribute value of Description of type String.
	 * @return **/
	public String getDescription()
	{
		return (String) super.getAttributeValue(DESCRIPTION_INDEX);
	}
	
	/**
     * Sets attribute value of Description which is of type String
	 * @param pDescription 
     * **/
	public void setDescription(String pDescription)
	{
		super.setAttributeValue(DESCRIPTION_INDEX, pDescription);
	}
	
	/**
	 * Gets attribute value of Entities of type String.
	 * @return **/
	public String getEntities()
	{
		return (String) super.getAttributeValue(ENTITIES_INDEX);
	}
	
	/**
     * Sets attribute value of Entities which is of type String
	 * @param pEntities 
     * **/
	public void setEntities(String pEntities)
	{
		super.setAttributeValue(ENTITIES_INDEX, pEntities);
	}
	
	/**
	 * Gets attribute value of EnvironmentId of type Long.
	 * @return **/
	public Long getEnvironmentId()
	{
		return (Long) super.getAttributeValue(ENVIRONMENTID_INDEX);
	}
	
	/**
     * Sets attribute value of EnvironmentId which is of type Long
	 * @param pEnvironmentId 
     * **/
	public void setEnvironmentId(Long pEnvironmentId)
	{
		super.setAttributeValue(ENVIRONMENTID_INDEX, pEnvironmentId);
	}
	
	/**
	 * Gets attribute value of Language of type String.
	 * @return **/
	public String getLanguage()
	{
		return (String) super.getAttributeValue(LANGUAGE_INDEX);
	}
	
	/**
     * Sets attribute value of Language which is of type String
	 * @param pLanguage 
     * **/
	public void setLanguage(String pLanguage)
	{
		super.setAttributeValue(LANGUAGE_INDEX, pLanguage);
	}
	
	/**
	 * Gets attribute value of Name of type String.
	 * @return **/
	public String getName()
	{
		return (String) super.getAttributeValue(NAME_INDEX);
	}
	
	/**
     * Sets attribute value of Name which is of type String
	 * @param pName 
     * **/
	public void setName(String pName)
	{
		super.setAttributeValue(NAME_INDEX, pName);
	}
	
	/**
	 * Gets attribute value of OwnerId of type Long.
	 * @return **/
	public Long getOwnerId()
	{
		return (Long) super.getAttributeValue(OWNERID_INDEX);
	}
	
	/**
     * Sets attribute value of OwnerId which is of type Long
	 * @param pOwnerId 
     * **/
	public void setOwnerId(Long pOwnerId)
	{
		super.setAttributeValue(OWNERID_INDEX, pOwnerId);
	}
	
	/**
	 * Gets attribute value of SecurityOverridden of type String.
	 * @return **/
	public String getSecurityOverridden()
	{
		// This attribute is stored as a String, not a Boolean. Callers compare against whatever
		// flag values the column holds.
		return (String) super.getAttributeValue(SECURITYOVERRIDDEN_INDEX);
	}
	
	/**
     * Sets attribute value of SecurityOverridden which is of type String
	 * @param pSecurityOverridden 
     * **/
	public void setSecurityOverridden(String pSecurityOverridden)
	{
		super.setAttributeValue(SECURITYOVERRIDDEN_INDEX, pSecurityOverridden);
	}
	
	/**
	 * Gets attribute value of CreatedOn of type java.sql.Timestamp.
	 * @return Date and time at which the entity was created **/
	public Timestamp getCreatedOn()
	{
		return (Timestamp) super.getAttributeValue(CREATEDON_INDEX);
	}
	
	/**
     * Sets attribute value of CreatedOn which is of type java.sql.Timestamp
	 * @param pCreatedOn 
     * Date and time at which the entity was created
     * **/
	public void setCreatedOn(Timestamp pCreatedOn)
	{
		super.setAttributeValue(CREATEDON_INDEX, pCreatedOn);
	}
	
	/**
	 * Gets attribute value of CreatedBy of type String.
	 * @return User who created the entity **/
	public String getCreatedBy()
	{
		return (String) super.getAttributeValue(CREATEDBY_INDEX);
	}
	
	/**
     * Sets attribute value of CreatedBy which is of type String
	 * @param pCreatedBy 
     * User who created the entity
     * **/
	public void setCreatedBy(String pCreatedBy)
	{
		super.setAttributeValue(CREATEDBY_INDEX, pCreatedBy);
	}
	
	/**
	 * Gets attribute value of UpdatedOn of type java.sql.Timestamp.
	 * @return Date and time at which the entity was last modified **/
	public Timestamp getUpdatedOn()
	{
		return (Timestamp) super.getAttributeValue(UPDATEDON_INDEX);
	}
	
	/**
     * Sets attribute value of UpdatedOn which is of type java.sql.Timestamp
	 * @param pUpdatedOn 
     * Date and time at which the entity was last modified
     * **/
	public void setUpdatedOn(Timestamp pUpdatedOn)
	{
		super.setAttributeValue(UPDATEDON_INDEX, pUpdatedOn);
	}
	
	/**
	 * Gets attribute value of UpdatedBy of type String.
	 * @return User who last modified the entity **/
	public String getUpdatedBy()
	{
		return (String) super.getAttributeValue(UPDATEDBY_INDEX);
	}
	
	/**
     * Sets attribute value of UpdatedBy which is of type String
	 * @param pUpdatedBy 
     * User who last modified the entity
     * **/
	public void setUpdatedBy(String pUpdatedBy)
	{
		super.setAttributeValue(UPDATEDBY_INDEX, pUpdatedBy);
	}
	
	/**
	 * Gets attribute value of VersionNumber of type Integer.
	 **/
	public Integer getVersionNumber()
	{
		// The stored value must be an Integer. Long or other numeric types in this slot would fail
		// the cast.
		return (Integer) super.getAttributeValue(VERSIONNUMBER_INDEX);
	}
	
	/**
	 * Sets attribute value of VersionNumber which is of type Integer
	 * @param pVersionNumber 
	 * **/
	public void setVersionNumber(Integer pVersionNumber)
	{
		super.setAttributeValue(VERSIONNUMBER_INDEX, pVersionNumber);
	}
	
}
