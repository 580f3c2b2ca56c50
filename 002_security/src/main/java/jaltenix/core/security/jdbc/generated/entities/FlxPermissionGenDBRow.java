/*
 * Typed record of FF.FLX_PERMISSION. Each getter and setter reads or writes one slot of the
 * inherited attribute store, addressed by an index taken from
 * FlxPermissionTableDef.AttributesEnum. The row is tied to a table definition, by default the
 * shared FlxPermissionTableDef singleton, and readObject restores that link after deserialization.
 * The *_INDEX and *_NAME constants let other code address attributes by position or by name
 * without going through the enum.
 */
package jaltenix.core.security.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.core.security.jdbc.entities.FlxPermissionDBRow;
import jaltenix.core.security.jdbc.framework.FlexCoreSecurityServicesDBRow;
import jaltenix.core.security.pojo.FlxPermissionDataObject;

import java.io.IOException;

/**
 * Base class of a record of the table FF.FLX_PERMISSION (generated).
 */
public class FlxPermissionGenDBRow extends FlexCoreSecurityServicesDBRow<FlxPermissionDataObject, FlxPermissionDBRow> {

    private static final long serialVersionUID = 1L;
    /**
     * Each index is the zero-based enum ordinal, from PERMISSIONID_INDEX = 0 up to
     * VERSIONNUMBER_INDEX = 8. The initializers are method calls, not constant expressions, so
     * these values are computed when this class initializes and are not copied into callers at
     * compile time.
     */
    public static final int PERMISSIONID_INDEX = FlxPermissionTableDef.AttributesEnum.PermissionId.attributeIndex();
    /**
     * Each *_NAME is the enum constant's own name, which is the same string the table definition
     * passes as the last column argument.
     */
    public static final String PERMISSIONID_NAME = FlxPermissionTableDef.AttributesEnum.PermissionId.name();
    public static final int ACTIONTYPE_INDEX = FlxPermissionTableDef.AttributesEnum.ActionType.attributeIndex();
    public static final String ACTIONTYPE_NAME = FlxPermissionTableDef.AttributesEnum.ActionType.name();
    public static final int OBJECTID_INDEX = FlxPermissionTableDef.AttributesEnum.ObjectId.attributeIndex();
    public static final String OBJECTID_NAME = FlxPermissionTableDef.AttributesEnum.ObjectId.name();
    public static final int OBJECTTYPE_INDEX = FlxPermissionTableDef.AttributesEnum.ObjectType.attributeIndex();
    public static final String OBJECTTYPE_NAME = FlxPermissionTableDef.AttributesEnum.ObjectType.name();
    public static final int CREATEDON_INDEX = FlxPermissionTableDef.AttributesEnum.CreatedOn.attributeIndex();
    public static final String CREATEDON_NAME = FlxPermissionTableDef.AttributesEnum.CreatedOn.name();
    public static final int CREATEDBY_INDEX = FlxPermissionTableDef.AttributesEnum.CreatedBy.attributeIndex();
    public static final String CREATEDBY_NAME = FlxPermissionTableDef.AttributesEnum.CreatedBy.name();
    public static final int UPDATEDON_INDEX = FlxPermissionTableDef.AttributesEnum.UpdatedOn.attributeIndex();
    public static final String UPDATEDON_NAME = FlxPermissionTableDef.AttributesEnum.UpdatedOn.name();
    public static final int UPDATEDBY_INDEX = FlxPermissionTableDef.AttributesEnum.UpdatedBy.attributeIndex();
    public static final String UPDATEDBY_NAME = FlxPermissionTableDef.AttributesEnum.UpdatedBy.name();
    public static final int VERSIONNUMBER_INDEX = FlxPermissionTableDef.AttributesEnum.VersionNumber.attributeIndex();
    public static final String VERSIONNUMBER_NAME = FlxPermissionTableDef.AttributesEnum.VersionNumber.name();

    /**
     * Binds the row to the shared FlxPermissionTableDef singleton, the same object getTableDef
     * returns.
     */
    protected FlxPermissionGenDBRow() {
        super(FlxPermissionTableDef.singleton());
    }

    /**
     * Lets a subclass bind the row to another definition of the same row type instead of the
     * singleton.
     */
    protected FlxPermissionGenDBRow(FlexDBTable<FlxPermissionDBRow> pDef) {
        super(pDef);
    }

    public static FlxPermissionTableDef getTableDef() {
        return FlxPermissionTableDef.singleton();
    }

    /**
     * The default field restore runs first, and then the row is pointed back at the singleton. A
     * deserialized row therefore uses this JVM's shared definition, even if it was first bound
     * through the pDef constructor.
     */
    private void readObject(final java.io.ObjectInputStream pIn) throws IOException, ClassNotFoundException {
        pIn.defaultReadObject();
        setDef(FlxPermissionTableDef.singleton());
    }

    public Long getPermissionId() {
        // The cast expects a Long, which matches the FlexLongDBColumn used for PERMISSION_ID; null
        // passes through, and any other stored type throws ClassCastException.
        return (Long) getAttributeValue(PERMISSIONID_INDEX);
    }

    public void setPermissionId(final Long pPermissionId) {
        // Stores the reference as given; this method checks neither null nor range.
        setAttributeValue(PERMISSIONID_INDEX, pPermissionId);
    }

    public String getActionType() {
        return (String) getAttributeValue(ACTIONTYPE_INDEX);
    }

    public void setActionType(final String pActionType) {
        setAttributeValue(ACTIONTYPE_INDEX, pActionType);
    }

    public Long getObjectId() {
        return (Long) getAttributeValue(OBJECTID_INDEX);
    }

    public void setObjectId(final Long pObjectId) {
        setAttributeValue(OBJECTID_INDEX, pObjectId);
    }

    public String getObjectType() {
        return (String) getAttributeValue(OBJECTTYPE_INDEX);
    }

    public void setObjectType(final String pObjectType) {
        setAttributeValue(OBJECTTYPE_INDEX, pObjectType);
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

    public Integer getVersionNumber() {
        // The Integer cast matches the FlexIntegerDBColumn used for VERSION_NUMBER; a null result
        // must not be unboxed to int.
        return (Integer) getAttributeValue(VERSIONNUMBER_INDEX);
    }

    public void setVersionNumber(final Integer pVersionNumber) {
        setAttributeValue(VERSIONNUMBER_INDEX, pVersionNumber);
    }
}
