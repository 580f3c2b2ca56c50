/*
 * A typed record of FF.FLX_USER_EXT_GROUP, where each getter and setter reads or writes one slot
 * of the inherited attribute storage. The slot number comes from
 * FlxUserExtGroupTableDef.AttributesEnum. Rows made with the no-arg constructor, and rows restored
 * by deserialization, are bound to the shared FlxUserExtGroupTableDef instance. The other
 * constructor lets a subclass pass any definition for the same row type. Getters cast the stored
 * value to their declared type, so each slot must hold a value of that type.
 */
package jaltenix.core.security.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.core.security.jdbc.entities.FlxUserExtGroupDBRow;
import jaltenix.core.security.jdbc.framework.FlexCoreSecurityServicesDBRow;
import jaltenix.core.security.pojo.FlxUserExtGroupDataObject;

import java.io.IOException;

/**
 * Base class of a record of the table FF.FLX_USER_EXT_GROUP (generated).
 */
public class FlxUserExtGroupGenDBRow extends FlexCoreSecurityServicesDBRow<FlxUserExtGroupDataObject, FlxUserExtGroupDBRow> {

    private static final long serialVersionUID = 1L;
    /**
     * Each _INDEX is a zero-based attributeIndex: USEREXTGROUPID_INDEX is 0, GROUPID_INDEX 1,
     * USERID_INDEX 2, CREATEDON_INDEX 3 and CREATEDBY_INDEX 4. Each _NAME is the enum constant's
     * name, the same string the table definition passes as each column's attribute name.
     */
    public static final int USEREXTGROUPID_INDEX = FlxUserExtGroupTableDef.AttributesEnum.UserExtGroupId.attributeIndex();
    public static final String USEREXTGROUPID_NAME = FlxUserExtGroupTableDef.AttributesEnum.UserExtGroupId.name();
    public static final int GROUPID_INDEX = FlxUserExtGroupTableDef.AttributesEnum.GroupId.attributeIndex();
    public static final String GROUPID_NAME = FlxUserExtGroupTableDef.AttributesEnum.GroupId.name();
    public static final int USERID_INDEX = FlxUserExtGroupTableDef.AttributesEnum.UserId.attributeIndex();
    public static final String USERID_NAME = FlxUserExtGroupTableDef.AttributesEnum.UserId.name();
    public static final int CREATEDON_INDEX = FlxUserExtGroupTableDef.AttributesEnum.CreatedOn.attributeIndex();
    public static final String CREATEDON_NAME = FlxUserExtGroupTableDef.AttributesEnum.CreatedOn.name();
    public static final int CREATEDBY_INDEX = FlxUserExtGroupTableDef.AttributesEnum.CreatedBy.attributeIndex();
    public static final String CREATEDBY_NAME = FlxUserExtGroupTableDef.AttributesEnum.CreatedBy.name();

    /**
     * Binds the new row to the shared table definition, the same instance getTableDef returns.
     */
    protected FlxUserExtGroupGenDBRow() {
        super(FlxUserExtGroupTableDef.singleton());
    }

    /**
     * Lets a subclass supply its own definition. After a serialization round trip, readObject
     * replaces it with the shared singleton.
     */
    protected FlxUserExtGroupGenDBRow(FlexDBTable<FlxUserExtGroupDBRow> pDef) {
        super(pDef);
    }

    public static FlxUserExtGroupTableDef getTableDef() {
        return FlxUserExtGroupTableDef.singleton();
    }

    /**
     * Deserialization hook. It first restores fields by default, then reattaches the shared
     * definition, so a restored row always ends up on the singleton whichever definition it was
     * built with.
     */
    private void readObject(final java.io.ObjectInputStream pIn) throws IOException, ClassNotFoundException {
        pIn.defaultReadObject();
        setDef(FlxUserExtGroupTableDef.singleton());
    }

    /**
     * The cast throws ClassCastException if slot 0 holds anything other than a Long.
     */
    public Long getUserExtGroupId() {
        return (Long) getAttributeValue(USEREXTGROUPID_INDEX);
    }

    public void setUserExtGroupId(final Long pUserExtGroupId) {
        setAttributeValue(USEREXTGROUPID_INDEX, pUserExtGroupId);
    }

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

    /**
     * The slot holds a java.sql.Timestamp, matching the timestamp column the definition builds at
     * position 4.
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
}
