/*
 * Gives typed access to a FF.FLX_GROUP_PERMISSION row, which links a group id to a permission id,
 * through the attribute store of FlexDBRow. Index and name constants come from the AttributesEnum
 * of FlxGroupPermissionTableDef, and the row binds to that definition's singleton on construction
 * and after deserialisation. Only creation audit columns exist; there is no update stamp or
 * version number.
 */
package jaltenix.core.security.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.core.security.jdbc.entities.FlxGroupPermissionDBRow;
import jaltenix.core.security.jdbc.framework.FlexCoreSecurityServicesDBRow;
import jaltenix.core.security.pojo.FlxGroupPermissionDataObject;

import java.io.IOException;

/**
 * Base class of a record of the table FF.FLX_GROUP_PERMISSION (generated).
 */
public class FlxGroupPermissionGenDBRow extends FlexCoreSecurityServicesDBRow<FlxGroupPermissionDataObject, FlxGroupPermissionDBRow> {

    private static final long serialVersionUID = 1L;
    /**
     * Indexes are the enum ordinals: GroupPermissionId 0, GroupId 1, PermissionId 2, CreatedOn 3,
     * CreatedBy 4.
     */
    public static final int GROUPPERMISSIONID_INDEX = FlxGroupPermissionTableDef.AttributesEnum.GroupPermissionId.attributeIndex();
    public static final String GROUPPERMISSIONID_NAME = FlxGroupPermissionTableDef.AttributesEnum.GroupPermissionId.name();
    public static final int GROUPID_INDEX = FlxGroupPermissionTableDef.AttributesEnum.GroupId.attributeIndex();
    public static final String GROUPID_NAME = FlxGroupPermissionTableDef.AttributesEnum.GroupId.name();
    public static final int PERMISSIONID_INDEX = FlxGroupPermissionTableDef.AttributesEnum.PermissionId.attributeIndex();
    public static final String PERMISSIONID_NAME = FlxGroupPermissionTableDef.AttributesEnum.PermissionId.name();
    public static final int CREATEDON_INDEX = FlxGroupPermissionTableDef.AttributesEnum.CreatedOn.attributeIndex();
    public static final String CREATEDON_NAME = FlxGroupPermissionTableDef.AttributesEnum.CreatedOn.name();
    public static final int CREATEDBY_INDEX = FlxGroupPermissionTableDef.AttributesEnum.CreatedBy.attributeIndex();
    public static final String CREATEDBY_NAME = FlxGroupPermissionTableDef.AttributesEnum.CreatedBy.name();

    /**
     * Protected like the group row constructors; one singleton definition is shared by every row.
     */
    protected FlxGroupPermissionGenDBRow() {
        super(FlxGroupPermissionTableDef.singleton());
    }

    protected FlxGroupPermissionGenDBRow(FlexDBTable<FlxGroupPermissionDBRow> pDef) {
        super(pDef);
    }

    public static FlxGroupPermissionTableDef getTableDef() {
        return FlxGroupPermissionTableDef.singleton();
    }

    /**
     * Rebinds the deserialised row to this JVM's singleton definition after the default field
     * read.
     */
    private void readObject(final java.io.ObjectInputStream pIn) throws IOException, ClassNotFoundException {
        pIn.defaultReadObject();
        setDef(FlxGroupPermissionTableDef.singleton());
    }

    /**
     * Each getter casts the stored value, so the id slots must hold a Long and CreatedOn a
     * java.sql.Timestamp; a null slot returns null.
     */
    public Long getGroupPermissionId() {
        return (Long) getAttributeValue(GROUPPERMISSIONID_INDEX);
    }

    public void setGroupPermissionId(final Long pGroupPermissionId) {
        setAttributeValue(GROUPPERMISSIONID_INDEX, pGroupPermissionId);
    }

    public Long getGroupId() {
        return (Long) getAttributeValue(GROUPID_INDEX);
    }

    public void setGroupId(final Long pGroupId) {
        setAttributeValue(GROUPID_INDEX, pGroupId);
    }

    /**
     * PermissionId sits at attribute index 2 and maps to column 3, PERMISSION_ID, of the table
     * definition.
     */
    public Long getPermissionId() {
        return (Long) getAttributeValue(PERMISSIONID_INDEX);
    }

    public void setPermissionId(final Long pPermissionId) {
        setAttributeValue(PERMISSIONID_INDEX, pPermissionId);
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
}
