/*
 * Typed access to one row of the FF.FLX_USER_PREFERENCE table, built on the generic attribute
 * storage of FlexCoreSecurityServicesDBRow. Each of the ten properties maps to one slot by a
 * zero-based index taken from FlxUserPreferenceTableDef.AttributesEnum. Getters cast the stored
 * Object to the property's Java type, and setters store values unchanged. The enum's constant
 * order therefore decides every slot, and a row is bound to the definition singleton when it is
 * constructed and again when it is deserialized.
 */
package jaltenix.core.security.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.core.security.jdbc.entities.FlxUserPreferenceDBRow;
import jaltenix.core.security.jdbc.framework.FlexCoreSecurityServicesDBRow;
import jaltenix.core.security.pojo.FlxUserPreferenceDataObject;

import java.io.IOException;

/**
 * Base class of a record of the table FF.FLX_USER_PREFERENCE (generated).
 */
public class FlxUserPreferenceGenDBRow extends FlexCoreSecurityServicesDBRow<FlxUserPreferenceDataObject, FlxUserPreferenceDBRow> {

    private static final long serialVersionUID = 1L;
    /**
     * Computed from enum methods at class initialization, so these are not compile-time constants
     * and cannot be switch case labels. In the shown enum order, they run from 0 for
     * UserPreferenceId to 9 for VersionNumber. For example, FDUSERPREFVALUE_INDEX is 3.
     */
    public static final int USERPREFERENCEID_INDEX = FlxUserPreferenceTableDef.AttributesEnum.UserPreferenceId.attributeIndex();
    /**
     * _NAME holds the enum constant name, such as "UserPreferenceId", not the SQL column name
     * USER_PREFERENCE_ID.
     */
    public static final String USERPREFERENCEID_NAME = FlxUserPreferenceTableDef.AttributesEnum.UserPreferenceId.name();
    public static final int APPLICATIONOWNER_INDEX = FlxUserPreferenceTableDef.AttributesEnum.ApplicationOwner.attributeIndex();
    public static final String APPLICATIONOWNER_NAME = FlxUserPreferenceTableDef.AttributesEnum.ApplicationOwner.name();
    public static final int FDUSERPREFKEY_INDEX = FlxUserPreferenceTableDef.AttributesEnum.FdUserPrefKey.attributeIndex();
    public static final String FDUSERPREFKEY_NAME = FlxUserPreferenceTableDef.AttributesEnum.FdUserPrefKey.name();
    public static final int FDUSERPREFVALUE_INDEX = FlxUserPreferenceTableDef.AttributesEnum.FdUserPrefValue.attributeIndex();
    public static final String FDUSERPREFVALUE_NAME = FlxUserPreferenceTableDef.AttributesEnum.FdUserPrefValue.name();
    public static final int USERID_INDEX = FlxUserPreferenceTableDef.AttributesEnum.UserId.attributeIndex();
    public static final String USERID_NAME = FlxUserPreferenceTableDef.AttributesEnum.UserId.name();
    public static final int CREATEDON_INDEX = FlxUserPreferenceTableDef.AttributesEnum.CreatedOn.attributeIndex();
    public static final String CREATEDON_NAME = FlxUserPreferenceTableDef.AttributesEnum.CreatedOn.name();
    public static final int CREATEDBY_INDEX = FlxUserPreferenceTableDef.AttributesEnum.CreatedBy.attributeIndex();
    public static final String CREATEDBY_NAME = FlxUserPreferenceTableDef.AttributesEnum.CreatedBy.name();
    public static final int UPDATEDON_INDEX = FlxUserPreferenceTableDef.AttributesEnum.UpdatedOn.attributeIndex();
    public static final String UPDATEDON_NAME = FlxUserPreferenceTableDef.AttributesEnum.UpdatedOn.name();
    public static final int UPDATEDBY_INDEX = FlxUserPreferenceTableDef.AttributesEnum.UpdatedBy.attributeIndex();
    public static final String UPDATEDBY_NAME = FlxUserPreferenceTableDef.AttributesEnum.UpdatedBy.name();
    public static final int VERSIONNUMBER_INDEX = FlxUserPreferenceTableDef.AttributesEnum.VersionNumber.attributeIndex();
    public static final String VERSIONNUMBER_NAME = FlxUserPreferenceTableDef.AttributesEnum.VersionNumber.name();

    /**
     * Binds the row to the shared definition singleton. The protected overload accepts another
     * definition of the same row type.
     */
    protected FlxUserPreferenceGenDBRow() {
        super(FlxUserPreferenceTableDef.singleton());
    }

    protected FlxUserPreferenceGenDBRow(FlexDBTable<FlxUserPreferenceDBRow> pDef) {
        super(pDef);
    }

    public static FlxUserPreferenceTableDef getTableDef() {
        return FlxUserPreferenceTableDef.singleton();
    }

    /**
     * Serialization hook. Default fields are restored first, and then setDef binds the row to this
     * JVM's singleton, so a deserialized row uses the same definition object as rows created
     * locally.
     */
    private void readObject(final java.io.ObjectInputStream pIn) throws IOException, ClassNotFoundException {
        pIn.defaultReadObject();
        setDef(FlxUserPreferenceTableDef.singleton());
    }

    public Long getUserPreferenceId() {
        // An empty slot casts to null without error. A value of another type stored in this slot
        // throws ClassCastException here, on read.
        return (Long) getAttributeValue(USERPREFERENCEID_INDEX);
    }

    public void setUserPreferenceId(final Long pUserPreferenceId) {
        setAttributeValue(USERPREFERENCEID_INDEX, pUserPreferenceId);
    }

    public String getApplicationOwner() {
        return (String) getAttributeValue(APPLICATIONOWNER_INDEX);
    }

    public void setApplicationOwner(final String pApplicationOwner) {
        setAttributeValue(APPLICATIONOWNER_INDEX, pApplicationOwner);
    }

    public String getFdUserPrefKey() {
        return (String) getAttributeValue(FDUSERPREFKEY_INDEX);
    }

    public void setFdUserPrefKey(final String pFdUserPrefKey) {
        setAttributeValue(FDUSERPREFKEY_INDEX, pFdUserPrefKey);
    }

    /**
     * The cast is to String, although the table definition maps this attribute to a CLOB column.
     * Whatever value this slot holds must therefore be a String, or this getter throws
     * ClassCastException.
     */
    public String getFdUserPrefValue() {
        return (String) getAttributeValue(FDUSERPREFVALUE_INDEX);
    }

    public void setFdUserPrefValue(final String pFdUserPrefValue) {
        setAttributeValue(FDUSERPREFVALUE_INDEX, pFdUserPrefValue);
    }

    public Long getUserId() {
        return (Long) getAttributeValue(USERID_INDEX);
    }

    public void setUserId(final Long pUserId) {
        setAttributeValue(USERID_INDEX, pUserId);
    }

    public java.sql.Timestamp getCreatedOn() {
        // Timestamps are exposed as java.sql.Timestamp, not java.time types, so callers convert if
        // they need the newer API.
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
        // The value is read as Integer, matching the FlexIntegerDBColumn in the table definition
        // even though that column's SQL type is NUMERIC.
        return (Integer) getAttributeValue(VERSIONNUMBER_INDEX);
    }

    public void setVersionNumber(final Integer pVersionNumber) {
        // The value is stored as given; this class never increments or checks it.
        setAttributeValue(VERSIONNUMBER_INDEX, pVersionNumber);
    }
}
