/*
 * A typed record of FF.FLX_USER_GROUP that stores each column in an inherited attribute slot
 * chosen by FlxUserGroupTableDef.AttributesEnum. The shared FlxUserGroupTableDef instance is
 * attached when a row is built with the no-arg constructor and again whenever a row is
 * deserialized. Getters cast the slot value to their declared type, so slots must hold Long,
 * Timestamp or String as declared.
 */
package jaltenix.core.security.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.core.security.jdbc.entities.FlxUserGroupDBRow;
import jaltenix.core.security.jdbc.framework.FlexCoreSecurityServicesDBRow;
import jaltenix.core.security.pojo.FlxUserGroupDataObject;

import java.io.IOException;

/**
 * Base class of a record of the table FF.FLX_USER_GROUP (generated).
 */
public class FlxUserGroupGenDBRow extends FlexCoreSecurityServicesDBRow<FlxUserGroupDataObject, FlxUserGroupDBRow> {

    private static final long serialVersionUID = 1L;
    /**
     * Zero-based slot numbers taken from the enum: USERGROUPID_INDEX 0, GROUPID_INDEX 1,
     * USERID_INDEX 2, CREATEDON_INDEX 3, CREATEDBY_INDEX 4. The _NAME strings are the same names
     * the table definition gives each column.
     */
    public static final int USERGROUPID_INDEX = FlxUserGroupTableDef.AttributesEnum.UserGroupId.attributeIndex();
    public static final String USERGROUPID_NAME = FlxUserGroupTableDef.AttributesEnum.UserGroupId.name();
    public static final int GROUPID_INDEX = FlxUserGroupTableDef.AttributesEnum.GroupId.attributeIndex();
    public static final String GROUPID_NAME = FlxUserGroupTableDef.AttributesEnum.GroupId.name();
    public static final int USERID_INDEX = FlxUserGroupTableDef.AttributesEnum.UserId.attributeIndex();
    public static final String USERID_NAME = FlxUserGroupTableDef.AttributesEnum.UserId.name();
    public static final int CREATEDON_INDEX = FlxUserGroupTableDef.AttributesEnum.CreatedOn.attributeIndex();
    public static final String CREATEDON_NAME = FlxUserGroupTableDef.AttributesEnum.CreatedOn.name();
    public static final int CREATEDBY_INDEX = FlxUserGroupTableDef.AttributesEnum.CreatedBy.attributeIndex();
    public static final String CREATEDBY_NAME = FlxUserGroupTableDef.AttributesEnum.CreatedBy.name();

    /**
     * Attaches the shared FlxUserGroupTableDef instance.
     */
    protected FlxUserGroupGenDBRow() {
        super(FlxUserGroupTableDef.singleton());
    }

    /**
     * Takes a caller-supplied definition; deserialization later replaces it with the singleton.
     */
    protected FlxUserGroupGenDBRow(FlexDBTable<FlxUserGroupDBRow> pDef) {
        super(pDef);
    }

    public static FlxUserGroupTableDef getTableDef() {
        return FlxUserGroupTableDef.singleton();
    }

    /**
     * Restores the fields with default deserialization, then sets the shared definition, so
     * restored rows never keep a different one.
     */
    private void readObject(final java.io.ObjectInputStream pIn) throws IOException, ClassNotFoundException {
        pIn.defaultReadObject();
        setDef(FlxUserGroupTableDef.singleton());
    }

    public Long getUserGroupId() {
        return (Long) getAttributeValue(USERGROUPID_INDEX);
    }

    public void setUserGroupId(final Long pUserGroupId) {
        setAttributeValue(USERGROUPID_INDEX, pUserGroupId);
    }

    /**
     * GroupId and UserId are both Long slots; a non-Long value in either makes its getter throw
     * ClassCastException.
     */
    public Long getGroupId() {
        return (Long) getAttributeValue(GROUPID_INDEX);
    }

    public void setGroupId(final Long pGroupId) {
        setAttributeValue(GROUPID_INDEX, pGroupId);
    }

    public Long getUserId() {
        return (Long) getAttributeValue(USERID_INDEX);
    }

    public void setUserId(final Long pUserId) {
        setAttributeValue(USERID_INDEX, pUserId);
    }

    public java.sql.Timestamp getCreatedOn() {
        return (java.sql.Timestamp) getAttributeValue(CREATEDON_INDEX);
    }

    public void setCreatedOn(final java.sql.Timestamp pCreatedOn) {
        setAttributeValue(CREATEDON_INDEX, pCreatedOn);
    }

    /**
     * A String slot at index 4, the last attribute of this row.
     */
    public String getCreatedBy() {
        return (String) getAttributeValue(CREATEDBY_INDEX);
    }

    public void setCreatedBy(final String pCreatedBy) {
        setAttributeValue(CREATEDBY_INDEX, pCreatedBy);
    }
}
