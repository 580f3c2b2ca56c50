/*
 * Gives typed get and set access to the eleven attributes of an environment row, bound by default
 * to the singleton EnvironmentTableDef. Index constants are copied from the definition's
 * AttributesEnum ordinals. Each accessor casts the value in the row's slot at that index to the
 * column's Java type. A second constructor lets a subclass bind another definition of the same row
 * type, and deserialization re-attaches the singleton.
 */
package jaltenix.css.model.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.css.model.jdbc.entities.EnvironmentDBRow;
import jaltenix.css.model.jdbc.framework.CSSDBRow;
import jaltenix.css.model.pojo.EnvironmentDataObject;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.sql.Timestamp;

/**
 * Typed accessors for CSS.ENVIRONMENT rows.
 */
public class EnvironmentGenDBRow extends CSSDBRow<EnvironmentDataObject, EnvironmentDBRow> {
    private static final long serialVersionUID = 1L;

    /**
     * Each pair of constants is taken from one enum constant, so the index is its zero-based
     * ordinal and the name is its Java identifier. EnvironmentId is 0, and VersionNumber, the
     * eleventh, is 10.
     */
    public static final int ENVIRONMENTID_INDEX = EnvironmentTableDef.AttributesEnum.EnvironmentId.attributeIndex();
    public static final String ENVIRONMENTID_NAME = EnvironmentTableDef.AttributesEnum.EnvironmentId.name();
    public static final int APPLICATIONTYPE_INDEX = EnvironmentTableDef.AttributesEnum.ApplicationType.attributeIndex();
    public static final String APPLICATIONTYPE_NAME = EnvironmentTableDef.AttributesEnum.ApplicationType.name();
    public static final int DESCRIPTION_INDEX = EnvironmentTableDef.AttributesEnum.Description.attributeIndex();
    public static final String DESCRIPTION_NAME = EnvironmentTableDef.AttributesEnum.Description.name();
    public static final int ISACTIVE_INDEX = EnvironmentTableDef.AttributesEnum.IsActive.attributeIndex();
    public static final String ISACTIVE_NAME = EnvironmentTableDef.AttributesEnum.IsActive.name();
    public static final int NAME_INDEX = EnvironmentTableDef.AttributesEnum.Name.attributeIndex();
    public static final String NAME_NAME = EnvironmentTableDef.AttributesEnum.Name.name();
    public static final int SECURITYOVERRIDDEN_INDEX = EnvironmentTableDef.AttributesEnum.SecurityOverridden.attributeIndex();
    public static final String SECURITYOVERRIDDEN_NAME = EnvironmentTableDef.AttributesEnum.SecurityOverridden.name();
    public static final int CREATEDON_INDEX = EnvironmentTableDef.AttributesEnum.CreatedOn.attributeIndex();
    public static final String CREATEDON_NAME = EnvironmentTableDef.AttributesEnum.CreatedOn.name();
    public static final int CREATEDBY_INDEX = EnvironmentTableDef.AttributesEnum.CreatedBy.attributeIndex();
    public static final String CREATEDBY_NAME = EnvironmentTableDef.AttributesEnum.CreatedBy.name();
    public static final int UPDATEDON_INDEX = EnvironmentTableDef.AttributesEnum.UpdatedOn.attributeIndex();
    public static final String UPDATEDON_NAME = EnvironmentTableDef.AttributesEnum.UpdatedOn.name();
    public static final int UPDATEDBY_INDEX = EnvironmentTableDef.AttributesEnum.UpdatedBy.attributeIndex();
    public static final String UPDATEDBY_NAME = EnvironmentTableDef.AttributesEnum.UpdatedBy.name();
    public static final int VERSIONNUMBER_INDEX = EnvironmentTableDef.AttributesEnum.VersionNumber.attributeIndex();
    public static final String VERSIONNUMBER_NAME = EnvironmentTableDef.AttributesEnum.VersionNumber.name();

    /**
     * Binds the singleton definition, so rows created this way share one column layout.
     */
    protected EnvironmentGenDBRow() {
        super(EnvironmentTableDef.singleton());
    }

    /**
     * Accepts any definition typed for EnvironmentDBRow. The accessors still use this class's
     * fixed indexes, so that definition must keep the same attribute order.
     */
    protected EnvironmentGenDBRow(FlexDBTable<EnvironmentDBRow> def) {
        super(def);
    }

    public static EnvironmentTableDef getTableDef() {
        return EnvironmentTableDef.singleton();
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // defaultReadObject runs first and the definition is set after it, so this assignment is
        // the one left in place when deserialization finishes, whichever constructor built the row
        // before it was written.
        this.setDef(EnvironmentTableDef.singleton());
    }

    /**
     * Getters cast without checking. A null value gives null, and a value of another type in the
     * slot throws ClassCastException here.
     */
    public Long getEnvironmentId() {
        return (Long) getAttributeValue(ENVIRONMENTID_INDEX);
    }

    public void setEnvironmentId(Long value) {
        setAttributeValue(ENVIRONMENTID_INDEX, value);
    }

    public String getApplicationType() {
        return (String) getAttributeValue(APPLICATIONTYPE_INDEX);
    }

    public void setApplicationType(String value) {
        setAttributeValue(APPLICATIONTYPE_INDEX, value);
    }

    public String getDescription() {
        return (String) getAttributeValue(DESCRIPTION_INDEX);
    }

    public void setDescription(String value) {
        setAttributeValue(DESCRIPTION_INDEX, value);
    }

    /**
     * IS_ACTIVE is a one-character CHAR column in the definition, so it is held as a String rather
     * than a Boolean. The setter does no conversion or length check of its own.
     */
    public String getIsActive() {
        return (String) getAttributeValue(ISACTIVE_INDEX);
    }

    public void setIsActive(String value) {
        setAttributeValue(ISACTIVE_INDEX, value);
    }

    public String getName() {
        return (String) getAttributeValue(NAME_INDEX);
    }

    public void setName(String value) {
        setAttributeValue(NAME_INDEX, value);
    }

    /**
     * Also a one-character CHAR column held as a String, with no conversion in these accessors.
     */
    public String getSecurityOverridden() {
        return (String) getAttributeValue(SECURITYOVERRIDDEN_INDEX);
    }

    public void setSecurityOverridden(String value) {
        setAttributeValue(SECURITYOVERRIDDEN_INDEX, value);
    }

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
     * VERSION_NUMBER is an Integer column, unlike the Long identifiers. A Long placed in this slot
     * through setAttributeValue would fail this cast.
     */
    public Integer getVersionNumber() {
        return (Integer) getAttributeValue(VERSIONNUMBER_INDEX);
    }

    public void setVersionNumber(Integer value) {
        setAttributeValue(VERSIONNUMBER_INDEX, value);
    }
}
