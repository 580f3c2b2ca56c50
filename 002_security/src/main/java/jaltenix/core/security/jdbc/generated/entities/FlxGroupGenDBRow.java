/*
 * Gives typed access to a FF.FLX_GROUP row through the generic attribute store of FlexDBRow. Each
 * column has an index and a name constant read from the AttributesEnum of FlxGroupTableDef, and
 * each getter or setter reads or writes the value at that index, with a cast on reading. A row is
 * bound to the single FlxGroupTableDef instance when it is constructed and again after
 * deserialisation.
 */
package jaltenix.core.security.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.core.security.jdbc.entities.FlxGroupDBRow;
import jaltenix.core.security.jdbc.framework.FlexCoreSecurityServicesDBRow;
import jaltenix.core.security.pojo.FlxGroupDataObject;

import java.io.IOException;

/**
 * Base class of a record of the table FF.FLX_GROUP (generated).
 */
public class FlxGroupGenDBRow extends FlexCoreSecurityServicesDBRow<FlxGroupDataObject, FlxGroupDBRow> {

    private static final long serialVersionUID = 1L;
    /**
     * Index constants are what getters, setters and query criteria use, as applyNewPassword does
     * with the history table's indexes; name constants hold the enum constant name of the same
     * column. Both are fixed when the class loads, so reordering the enum changes them too.
     */
    public static final int GROUPID_INDEX = FlxGroupTableDef.AttributesEnum.GroupId.attributeIndex();
    public static final String GROUPID_NAME = FlxGroupTableDef.AttributesEnum.GroupId.name();
    public static final int APPLICATIONOWNER_INDEX = FlxGroupTableDef.AttributesEnum.ApplicationOwner.attributeIndex();
    public static final String APPLICATIONOWNER_NAME = FlxGroupTableDef.AttributesEnum.ApplicationOwner.name();
    public static final int DESCRIPTION_INDEX = FlxGroupTableDef.AttributesEnum.Description.attributeIndex();
    public static final String DESCRIPTION_NAME = FlxGroupTableDef.AttributesEnum.Description.name();
    public static final int GROUPNAME_INDEX = FlxGroupTableDef.AttributesEnum.GroupName.attributeIndex();
    public static final String GROUPNAME_NAME = FlxGroupTableDef.AttributesEnum.GroupName.name();
    public static final int ISACTIVE_INDEX = FlxGroupTableDef.AttributesEnum.IsActive.attributeIndex();
    public static final String ISACTIVE_NAME = FlxGroupTableDef.AttributesEnum.IsActive.name();
    public static final int ISADMIN_INDEX = FlxGroupTableDef.AttributesEnum.IsAdmin.attributeIndex();
    public static final String ISADMIN_NAME = FlxGroupTableDef.AttributesEnum.IsAdmin.name();
    public static final int CREATEDON_INDEX = FlxGroupTableDef.AttributesEnum.CreatedOn.attributeIndex();
    public static final String CREATEDON_NAME = FlxGroupTableDef.AttributesEnum.CreatedOn.name();
    public static final int CREATEDBY_INDEX = FlxGroupTableDef.AttributesEnum.CreatedBy.attributeIndex();
    public static final String CREATEDBY_NAME = FlxGroupTableDef.AttributesEnum.CreatedBy.name();
    public static final int UPDATEDON_INDEX = FlxGroupTableDef.AttributesEnum.UpdatedOn.attributeIndex();
    public static final String UPDATEDON_NAME = FlxGroupTableDef.AttributesEnum.UpdatedOn.name();
    public static final int UPDATEDBY_INDEX = FlxGroupTableDef.AttributesEnum.UpdatedBy.attributeIndex();
    public static final String UPDATEDBY_NAME = FlxGroupTableDef.AttributesEnum.UpdatedBy.name();
    public static final int VERSIONNUMBER_INDEX = FlxGroupTableDef.AttributesEnum.VersionNumber.attributeIndex();
    public static final String VERSIONNUMBER_NAME = FlxGroupTableDef.AttributesEnum.VersionNumber.name();

    /**
     * Binds the row to the shared table definition; protected, so only subclasses and this package
     * can create rows directly.
     */
    protected FlxGroupGenDBRow() {
        super(FlxGroupTableDef.singleton());
    }

    /**
     * Lets a subclass bind the row to another definition of the same row type.
     */
    protected FlxGroupGenDBRow(FlexDBTable<FlxGroupDBRow> pDef) {
        super(pDef);
    }

    /**
     * Static access to the same singleton the constructor uses, for building criteria and new
     * rows, as FlxUserDBRow does with other tables.
     */
    public static FlxGroupTableDef getTableDef() {
        return FlxGroupTableDef.singleton();
    }

    /**
     * After the fields are read back, the definition is set again from the singleton, so a
     * deserialised row points at this JVM's shared definition.
     */
    private void readObject(final java.io.ObjectInputStream pIn) throws IOException, ClassNotFoundException {
        pIn.defaultReadObject();
        setDef(FlxGroupTableDef.singleton());
    }

    /**
     * Getters cast what the store holds: GroupId must hold a Long, and any other type at that
     * index fails here with a ClassCastException; a null value is returned as null.
     */
    public Long getGroupId() {
        return (Long) getAttributeValue(GROUPID_INDEX);
    }

    public void setGroupId(final Long pGroupId) {
        setAttributeValue(GROUPID_INDEX, pGroupId);
    }

    public String getApplicationOwner() {
        return (String) getAttributeValue(APPLICATIONOWNER_INDEX);
    }

    public void setApplicationOwner(final String pApplicationOwner) {
        setAttributeValue(APPLICATIONOWNER_INDEX, pApplicationOwner);
    }

    public String getDescription() {
        return (String) getAttributeValue(DESCRIPTION_INDEX);
    }

    public void setDescription(final String pDescription) {
        setAttributeValue(DESCRIPTION_INDEX, pDescription);
    }

    public String getGroupName() {
        return (String) getAttributeValue(GROUPNAME_INDEX);
    }

    public void setGroupName(final String pGroupName) {
        setAttributeValue(GROUPNAME_INDEX, pGroupName);
    }

    /**
     * Flag columns hold strings; elsewhere in this code a true flag is the string Y.
     */
    public String getIsActive() {
        return (String) getAttributeValue(ISACTIVE_INDEX);
    }

    public void setIsActive(final String pIsActive) {
        setAttributeValue(ISACTIVE_INDEX, pIsActive);
    }

    public String getIsAdmin() {
        return (String) getAttributeValue(ISADMIN_INDEX);
    }

    public void setIsAdmin(final String pIsAdmin) {
        setAttributeValue(ISADMIN_INDEX, pIsAdmin);
    }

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
     * The version number is an Integer; the data object copies in this code set it only when the
     * client sends one.
     */
    public Integer getVersionNumber() {
        return (Integer) getAttributeValue(VERSIONNUMBER_INDEX);
    }

    public void setVersionNumber(final Integer pVersionNumber) {
        setAttributeValue(VERSIONNUMBER_INDEX, pVersionNumber);
    }
}
