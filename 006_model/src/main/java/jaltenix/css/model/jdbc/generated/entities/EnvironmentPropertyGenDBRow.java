/*
 * Gives typed get and set access to the ten attributes of an environment property row, bound by
 * default to the singleton EnvironmentPropertyTableDef. Each index constant is the ordinal of the
 * matching AttributesEnum constant. Every accessor reads or writes the row slot at that index,
 * casting to the column's Java type. Deserialization re-attaches the singleton definition.
 */
package jaltenix.css.model.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.css.model.jdbc.entities.EnvironmentPropertyDBRow;
import jaltenix.css.model.jdbc.framework.CSSDBRow;
import jaltenix.css.model.pojo.EnvironmentPropertyDataObject;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.sql.Timestamp;

/**
 * Typed accessors for CSS.ENVIRONMENT_PROPERTY rows.
 */
public class EnvironmentPropertyGenDBRow extends CSSDBRow<EnvironmentPropertyDataObject, EnvironmentPropertyDBRow> {
    private static final long serialVersionUID = 1L;

    /**
     * Constants follow enum order, so EnvironmentPropertyId is 0, CredentialId 1, EnvironmentId 2
     * and VersionNumber 9. Inserting a constant in the enum renumbers every later index here.
     */
    public static final int ENVIRONMENTPROPERTYID_INDEX = EnvironmentPropertyTableDef.AttributesEnum.EnvironmentPropertyId.attributeIndex();
    public static final String ENVIRONMENTPROPERTYID_NAME = EnvironmentPropertyTableDef.AttributesEnum.EnvironmentPropertyId.name();
    public static final int CREDENTIALID_INDEX = EnvironmentPropertyTableDef.AttributesEnum.CredentialId.attributeIndex();
    public static final String CREDENTIALID_NAME = EnvironmentPropertyTableDef.AttributesEnum.CredentialId.name();
    public static final int ENVIRONMENTID_INDEX = EnvironmentPropertyTableDef.AttributesEnum.EnvironmentId.attributeIndex();
    public static final String ENVIRONMENTID_NAME = EnvironmentPropertyTableDef.AttributesEnum.EnvironmentId.name();
    public static final int PROPERTYCODE_INDEX = EnvironmentPropertyTableDef.AttributesEnum.PropertyCode.attributeIndex();
    public static final String PROPERTYCODE_NAME = EnvironmentPropertyTableDef.AttributesEnum.PropertyCode.name();
    public static final int PROPERTYVALUE_INDEX = EnvironmentPropertyTableDef.AttributesEnum.PropertyValue.attributeIndex();
    public static final String PROPERTYVALUE_NAME = EnvironmentPropertyTableDef.AttributesEnum.PropertyValue.name();
    public static final int CREATEDON_INDEX = EnvironmentPropertyTableDef.AttributesEnum.CreatedOn.attributeIndex();
    public static final String CREATEDON_NAME = EnvironmentPropertyTableDef.AttributesEnum.CreatedOn.name();
    public static final int CREATEDBY_INDEX = EnvironmentPropertyTableDef.AttributesEnum.CreatedBy.attributeIndex();
    public static final String CREATEDBY_NAME = EnvironmentPropertyTableDef.AttributesEnum.CreatedBy.name();
    public static final int UPDATEDON_INDEX = EnvironmentPropertyTableDef.AttributesEnum.UpdatedOn.attributeIndex();
    public static final String UPDATEDON_NAME = EnvironmentPropertyTableDef.AttributesEnum.UpdatedOn.name();
    public static final int UPDATEDBY_INDEX = EnvironmentPropertyTableDef.AttributesEnum.UpdatedBy.attributeIndex();
    public static final String UPDATEDBY_NAME = EnvironmentPropertyTableDef.AttributesEnum.UpdatedBy.name();
    public static final int VERSIONNUMBER_INDEX = EnvironmentPropertyTableDef.AttributesEnum.VersionNumber.attributeIndex();
    public static final String VERSIONNUMBER_NAME = EnvironmentPropertyTableDef.AttributesEnum.VersionNumber.name();

    protected EnvironmentPropertyGenDBRow() {
        super(EnvironmentPropertyTableDef.singleton());
    }

    /**
     * Lets a subclass supply another definition. These accessors keep using the fixed indexes
     * above, so that definition must keep the same attribute order.
     */
    protected EnvironmentPropertyGenDBRow(FlexDBTable<EnvironmentPropertyDBRow> def) {
        super(def);
    }

    public static EnvironmentPropertyTableDef getTableDef() {
        return EnvironmentPropertyTableDef.singleton();
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // The definition is set only after defaultReadObject has filled the other fields, so a
        // deserialized row ends up using this JVM's singleton.
        this.setDef(EnvironmentPropertyTableDef.singleton());
    }

    public Long getEnvironmentPropertyId() {
        return (Long) getAttributeValue(ENVIRONMENTPROPERTYID_INDEX);
    }

    public void setEnvironmentPropertyId(Long value) {
        setAttributeValue(ENVIRONMENTPROPERTYID_INDEX, value);
    }

    /**
     * Held as Long, matching the FlexLongDBColumn in the definition. A null value is returned as
     * null by the cast.
     */
    public Long getCredentialId() {
        return (Long) getAttributeValue(CREDENTIALID_INDEX);
    }

    public void setCredentialId(Long value) {
        setAttributeValue(CREDENTIALID_INDEX, value);
    }

    public Long getEnvironmentId() {
        return (Long) getAttributeValue(ENVIRONMENTID_INDEX);
    }

    public void setEnvironmentId(Long value) {
        setAttributeValue(ENVIRONMENTID_INDEX, value);
    }

    /**
     * The definition declares 255 for PROPERTY_CODE. The setter passes the value on unchanged,
     * with no length check here.
     */
    public String getPropertyCode() {
        return (String) getAttributeValue(PROPERTYCODE_INDEX);
    }

    public void setPropertyCode(String value) {
        setAttributeValue(PROPERTYCODE_INDEX, value);
    }

    /**
     * The definition declares 4000 for PROPERTY_VALUE against 255 for PROPERTY_CODE. This getter
     * returns whatever String is stored, unchanged.
     */
    public String getPropertyValue() {
        return (String) getAttributeValue(PROPERTYVALUE_INDEX);
    }

    public void setPropertyValue(String value) {
        setAttributeValue(PROPERTYVALUE_INDEX, value);
    }

    /**
     * The audit accessors follow the same pattern as in the other generated rows: Timestamp for
     * the dates and String for the users.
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
     * Integer, not Long, matching the FlexIntegerDBColumn in the definition. A value of another
     * type in this slot throws ClassCastException on this cast.
     */
    public Integer getVersionNumber() {
        return (Integer) getAttributeValue(VERSIONNUMBER_INDEX);
    }

    public void setVersionNumber(Integer value) {
        setAttributeValue(VERSIONNUMBER_INDEX, value);
    }
}
