/*
 * Gives typed access to one user-attribute-definition record over the framework's generic row.
 * Values are held in the superclass by attribute index. Each static constant copies an index and a
 * name from the definition enum of FlxUserAttrDefTableDef. Every getter casts the value stored at
 * its index, and every setter writes to that index. The constructors bind the row to the shared
 * table definition or to a supplied one, and readObject rebinds the shared one after
 * deserialization.
 */
package jaltenix.core.security.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.core.security.jdbc.entities.FlxUserAttrDefDBRow;
import jaltenix.core.security.jdbc.framework.FlexCoreSecurityServicesDBRow;
import jaltenix.core.security.pojo.FlxUserAttrDefDataObject;

import java.io.IOException;

/**
 * Base class of a record of the table FF.FLX_USER_ATTR_DEF (generated).
 */
public class FlxUserAttrDefGenDBRow extends FlexCoreSecurityServicesDBRow<FlxUserAttrDefDataObject, FlxUserAttrDefDBRow> {

    /**
     * The serialization version is fixed at 1 for rows written to and read from streams.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Index and name constants come from the table definition's enum, so they change with its
     * order rather than being written as literals here. Rows hold eight attributes, from the id to
     * VersionNumber.
     */
    public static final int USERATTRDEFID_INDEX = FlxUserAttrDefTableDef.AttributesEnum.UserAttrDefId.attributeIndex();
    public static final String USERATTRDEFID_NAME = FlxUserAttrDefTableDef.AttributesEnum.UserAttrDefId.name();
    public static final int ATTRNAME_INDEX = FlxUserAttrDefTableDef.AttributesEnum.AttrName.attributeIndex();
    public static final String ATTRNAME_NAME = FlxUserAttrDefTableDef.AttributesEnum.AttrName.name();
    public static final int DESCRIPTION_INDEX = FlxUserAttrDefTableDef.AttributesEnum.Description.attributeIndex();
    public static final String DESCRIPTION_NAME = FlxUserAttrDefTableDef.AttributesEnum.Description.name();
    public static final int CREATEDON_INDEX = FlxUserAttrDefTableDef.AttributesEnum.CreatedOn.attributeIndex();
    public static final String CREATEDON_NAME = FlxUserAttrDefTableDef.AttributesEnum.CreatedOn.name();
    public static final int CREATEDBY_INDEX = FlxUserAttrDefTableDef.AttributesEnum.CreatedBy.attributeIndex();
    public static final String CREATEDBY_NAME = FlxUserAttrDefTableDef.AttributesEnum.CreatedBy.name();
    public static final int UPDATEDON_INDEX = FlxUserAttrDefTableDef.AttributesEnum.UpdatedOn.attributeIndex();
    public static final String UPDATEDON_NAME = FlxUserAttrDefTableDef.AttributesEnum.UpdatedOn.name();
    public static final int UPDATEDBY_INDEX = FlxUserAttrDefTableDef.AttributesEnum.UpdatedBy.attributeIndex();
    public static final String UPDATEDBY_NAME = FlxUserAttrDefTableDef.AttributesEnum.UpdatedBy.name();
    public static final int VERSIONNUMBER_INDEX = FlxUserAttrDefTableDef.AttributesEnum.VersionNumber.attributeIndex();
    public static final String VERSIONNUMBER_NAME = FlxUserAttrDefTableDef.AttributesEnum.VersionNumber.name();

    /**
     * The default constructor attaches the shared definition returned by
     * FlxUserAttrDefTableDef.singleton().
     */
    protected FlxUserAttrDefGenDBRow() {
        super(FlxUserAttrDefTableDef.singleton());
    }

    /**
     * Takes a definition typed on the concrete user-attribute-definition row and passes it to the
     * superclass without checks.
     */
    protected FlxUserAttrDefGenDBRow(FlexDBTable<FlxUserAttrDefDBRow> pDef) {
        super(pDef);
    }

    /**
     * Static shortcut returning the same shared definition the default constructor and readObject
     * use.
     */
    public static FlxUserAttrDefTableDef getTableDef() {
        return FlxUserAttrDefTableDef.singleton();
    }

    /**
     * Java serialization invokes this hook. It restores the fields by default and then points the
     * row back at the shared definition.
     */
    private void readObject(final java.io.ObjectInputStream pIn) throws IOException, ClassNotFoundException {
        pIn.defaultReadObject();
        setDef(FlxUserAttrDefTableDef.singleton());
    }

    /**
     * The stored value is cast to Long. Null passes through the cast unchanged.
     */
    public Long getUserAttrDefId() {
        return (Long) getAttributeValue(USERATTRDEFID_INDEX);
    }

    public void setUserAttrDefId(final Long pUserAttrDefId) {
        setAttributeValue(USERATTRDEFID_INDEX, pUserAttrDefId);
    }

    public String getAttrName() {
        return (String) getAttributeValue(ATTRNAME_INDEX);
    }

    public void setAttrName(final String pAttrName) {
        setAttributeValue(ATTRNAME_INDEX, pAttrName);
    }

    public String getDescription() {
        return (String) getAttributeValue(DESCRIPTION_INDEX);
    }

    public void setDescription(final String pDescription) {
        setAttributeValue(DESCRIPTION_INDEX, pDescription);
    }

    /**
     * CreatedOn and UpdatedOn are read back as java.sql.Timestamp values.
     */
    public java.sql.Timestamp getCreatedOn() {
        return (java.sql.Timestamp) getAttributeValue(CREATEDON_INDEX);
    }

    public void setCreatedOn(final java.sql.Timestamp pCreatedOn) {
        setAttributeValue(CREATEDON_INDEX, pCreatedOn);
    }

    public String getCreatedBy() {
        return (String) getAttributeValue(CREATEDBY_INDEX);
    }

    public void setCreatedBy(final String pCreatedBy) {
        setAttributeValue(CREATEDBY_INDEX, pCreatedBy);
    }

    /**
     * UpdatedOn and UpdatedBy have their own indexes, separate from the creation pair, so writing
     * one pair leaves the other untouched.
     */
    public java.sql.Timestamp getUpdatedOn() {
        return (java.sql.Timestamp) getAttributeValue(UPDATEDON_INDEX);
    }

    public void setUpdatedOn(final java.sql.Timestamp pUpdatedOn) {
        setAttributeValue(UPDATEDON_INDEX, pUpdatedOn);
    }

    public String getUpdatedBy() {
        return (String) getAttributeValue(UPDATEDBY_INDEX);
    }

    public void setUpdatedBy(final String pUpdatedBy) {
        setAttributeValue(UPDATEDBY_INDEX, pUpdatedBy);
    }

    /**
     * VersionNumber is cast to Integer rather than Long. A stored value of any other type makes
     * this cast throw ClassCastException.
     */
    public Integer getVersionNumber() {
        return (Integer) getAttributeValue(VERSIONNUMBER_INDEX);
    }

    /**
     * Setters write the given object at its index without type checks. A wrong type only shows up
     * when the matching getter casts it.
     */
    public void setVersionNumber(final Integer pVersionNumber) {
        setAttributeValue(VERSIONNUMBER_INDEX, pVersionNumber);
    }
}
