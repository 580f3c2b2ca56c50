/*
 * Gives a row of the CSS.PROCESS_DEFINITION table typed getters and setters for its fourteen
 * attributes, on top of the index-based storage inherited from CSSDBRow. The INDEX and NAME
 * constants come from ProcessDefinitionTableDef.AttributesEnum, so accessor positions follow that
 * enum's order and the column list built from it. Each getter reads by index and casts to the Java
 * type of the column class declared for that attribute, and each setter writes by index. Rows
 * built with the no-arg constructor and rows restored by Java serialization share the table
 * definition's singleton.
 */
package jaltenix.css.model.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.css.model.jdbc.entities.ProcessDefinitionDBRow;
import jaltenix.css.model.jdbc.framework.CSSDBRow;
import jaltenix.css.model.pojo.ProcessDefinitionDataObject;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.sql.Timestamp;

/**
 * Typed accessors for CSS.PROCESS_DEFINITION rows.
 */
public class ProcessDefinitionGenDBRow extends CSSDBRow<ProcessDefinitionDataObject, ProcessDefinitionDBRow> {
    private static final long serialVersionUID = 1L;

    /**
     * Zero-based enum ordinals: ProcessDefinitionId is 0, and VersionNumber, the fourteenth
     * constant, is 13; the one-based column indexes in the table definition are one higher. The
     * NAME values are enum constant names such as "ProcessDefinitionId", not SQL names like
     * PROCESS_DEFINITION_ID.
     */
    public static final int PROCESSDEFINITIONID_INDEX = ProcessDefinitionTableDef.AttributesEnum.ProcessDefinitionId.attributeIndex();
    public static final String PROCESSDEFINITIONID_NAME = ProcessDefinitionTableDef.AttributesEnum.ProcessDefinitionId.name();
    public static final int APPLICATIONTYPE_INDEX = ProcessDefinitionTableDef.AttributesEnum.ApplicationType.attributeIndex();
    public static final String APPLICATIONTYPE_NAME = ProcessDefinitionTableDef.AttributesEnum.ApplicationType.name();
    public static final int DESCRIPTION_INDEX = ProcessDefinitionTableDef.AttributesEnum.Description.attributeIndex();
    public static final String DESCRIPTION_NAME = ProcessDefinitionTableDef.AttributesEnum.Description.name();
    public static final int ISACTIVE_INDEX = ProcessDefinitionTableDef.AttributesEnum.IsActive.attributeIndex();
    public static final String ISACTIVE_NAME = ProcessDefinitionTableDef.AttributesEnum.IsActive.name();
    public static final int ISDELETED_INDEX = ProcessDefinitionTableDef.AttributesEnum.IsDeleted.attributeIndex();
    public static final String ISDELETED_NAME = ProcessDefinitionTableDef.AttributesEnum.IsDeleted.name();
    public static final int NAME_INDEX = ProcessDefinitionTableDef.AttributesEnum.Name.attributeIndex();
    public static final String NAME_NAME = ProcessDefinitionTableDef.AttributesEnum.Name.name();
    public static final int OWNERID_INDEX = ProcessDefinitionTableDef.AttributesEnum.OwnerId.attributeIndex();
    public static final String OWNERID_NAME = ProcessDefinitionTableDef.AttributesEnum.OwnerId.name();
    public static final int RUNTYPE_INDEX = ProcessDefinitionTableDef.AttributesEnum.RunType.attributeIndex();
    public static final String RUNTYPE_NAME = ProcessDefinitionTableDef.AttributesEnum.RunType.name();
    public static final int SECURITYOVERRIDDEN_INDEX = ProcessDefinitionTableDef.AttributesEnum.SecurityOverridden.attributeIndex();
    public static final String SECURITYOVERRIDDEN_NAME = ProcessDefinitionTableDef.AttributesEnum.SecurityOverridden.name();
    public static final int CREATEDON_INDEX = ProcessDefinitionTableDef.AttributesEnum.CreatedOn.attributeIndex();
    public static final String CREATEDON_NAME = ProcessDefinitionTableDef.AttributesEnum.CreatedOn.name();
    public static final int CREATEDBY_INDEX = ProcessDefinitionTableDef.AttributesEnum.CreatedBy.attributeIndex();
    public static final String CREATEDBY_NAME = ProcessDefinitionTableDef.AttributesEnum.CreatedBy.name();
    public static final int UPDATEDON_INDEX = ProcessDefinitionTableDef.AttributesEnum.UpdatedOn.attributeIndex();
    public static final String UPDATEDON_NAME = ProcessDefinitionTableDef.AttributesEnum.UpdatedOn.name();
    public static final int UPDATEDBY_INDEX = ProcessDefinitionTableDef.AttributesEnum.UpdatedBy.attributeIndex();
    public static final String UPDATEDBY_NAME = ProcessDefinitionTableDef.AttributesEnum.UpdatedBy.name();
    public static final int VERSIONNUMBER_INDEX = ProcessDefinitionTableDef.AttributesEnum.VersionNumber.attributeIndex();
    public static final String VERSIONNUMBER_NAME = ProcessDefinitionTableDef.AttributesEnum.VersionNumber.name();

    /**
     * Uses the shared ProcessDefinitionTableDef instance; the protected constructor that takes a
     * definition lets a caller bind the row to another table of the same row type.
     */
    protected ProcessDefinitionGenDBRow() {
        super(ProcessDefinitionTableDef.singleton());
    }

    protected ProcessDefinitionGenDBRow(FlexDBTable<ProcessDefinitionDBRow> def) {
        super(def);
    }

    /**
     * Static, so callers can reach the definition without a row instance; it returns the same
     * object on every call.
     */
    public static ProcessDefinitionTableDef getTableDef() {
        return ProcessDefinitionTableDef.singleton();
    }

    /**
     * Runs during deserialization: defaultReadObject restores the serialized fields, then setDef
     * points the row at this JVM's singleton definition, as the no-arg constructor does for new
     * rows.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        this.setDef(ProcessDefinitionTableDef.singleton());
    }

    public Long getProcessDefinitionId() {
        // Cast to Long because PROCESS_DEFINITION_ID is a FlexLongDBColumn; a null value returns
        // null, and a value of another type throws ClassCastException.
        return (Long) getAttributeValue(PROCESSDEFINITIONID_INDEX);
    }

    public void setProcessDefinitionId(Long value) {
        setAttributeValue(PROCESSDEFINITIONID_INDEX, value);
    }

    public String getApplicationType() {
        return (String) getAttributeValue(APPLICATIONTYPE_INDEX);
    }

    public void setApplicationType(String value) {
        setAttributeValue(APPLICATIONTYPE_INDEX, value);
    }

    /**
     * DESCRIPTION is a VARCHAR column; this class applies no length check to the String it is
     * given.
     */
    public String getDescription() {
        return (String) getAttributeValue(DESCRIPTION_INDEX);
    }

    public void setDescription(String value) {
        setAttributeValue(DESCRIPTION_INDEX, value);
    }

    /**
     * IS_ACTIVE is a CHAR column held as a String, and this getter returns it as a String with no
     * conversion to boolean.
     */
    public String getIsActive() {
        return (String) getAttributeValue(ISACTIVE_INDEX);
    }

    public void setIsActive(String value) {
        setAttributeValue(ISACTIVE_INDEX, value);
    }

    public String getIsDeleted() {
        return (String) getAttributeValue(ISDELETED_INDEX);
    }

    public void setIsDeleted(String value) {
        setAttributeValue(ISDELETED_INDEX, value);
    }

    public String getName() {
        return (String) getAttributeValue(NAME_INDEX);
    }

    public void setName(String value) {
        setAttributeValue(NAME_INDEX, value);
    }

    /**
     * OWNER_ID is a NUMERIC FlexLongDBColumn, hence Long rather than Integer.
     */
    public Long getOwnerId() {
        return (Long) getAttributeValue(OWNERID_INDEX);
    }

    public void setOwnerId(Long value) {
        setAttributeValue(OWNERID_INDEX, value);
    }

    public String getRunType() {
        return (String) getAttributeValue(RUNTYPE_INDEX);
    }

    public void setRunType(String value) {
        setAttributeValue(RUNTYPE_INDEX, value);
    }

    /**
     * Like IsActive and IsDeleted, this attribute is declared with Types.CHAR and exposed as a
     * plain String.
     */
    public String getSecurityOverridden() {
        return (String) getAttributeValue(SECURITYOVERRIDDEN_INDEX);
    }

    public void setSecurityOverridden(String value) {
        setAttributeValue(SECURITYOVERRIDDEN_INDEX, value);
    }

    /**
     * Timestamp here is java.sql.Timestamp, matching the FlexTimestampDBColumn declared for
     * CREATED_ON.
     */
    public Timestamp getCreatedOn() {
        return (Timestamp) getAttributeValue(CREATEDON_INDEX);
    }

    public void setCreatedOn(Timestamp value) {
        setAttributeValue(CREATEDON_INDEX, value);
    }

    public String getCreatedBy() {
        return (String) getAttributeValue(CREATEDBY_INDEX);
    }

    public void setCreatedBy(String value) {
        setAttributeValue(CREATEDBY_INDEX, value);
    }

    public Timestamp getUpdatedOn() {
        return (Timestamp) getAttributeValue(UPDATEDON_INDEX);
    }

    public void setUpdatedOn(Timestamp value) {
        setAttributeValue(UPDATEDON_INDEX, value);
    }

    public String getUpdatedBy() {
        return (String) getAttributeValue(UPDATEDBY_INDEX);
    }

    public void setUpdatedBy(String value) {
        setAttributeValue(UPDATEDBY_INDEX, value);
    }

    /**
     * Integer, not Long: VERSION_NUMBER is declared with FlexIntegerDBColumn, so this cast and
     * that column class must change together.
     */
    public Integer getVersionNumber() {
        return (Integer) getAttributeValue(VERSIONNUMBER_INDEX);
    }

    public void setVersionNumber(Integer value) {
        setAttributeValue(VERSIONNUMBER_INDEX, value);
    }
}
