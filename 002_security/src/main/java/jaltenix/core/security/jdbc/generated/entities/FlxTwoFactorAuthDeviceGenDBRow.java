/*
 * Gives typed access to one two-factor device record over the framework's generic row. The values
 * live in the superclass at attribute indexes. The static constants take those indexes and names
 * from the device table definition's enum, and every getter and setter goes through one of them.
 * The constructors attach either the shared definition or a supplied one, and readObject
 * reattaches the shared one after deserialization. The two-factor device rows share definition,
 * column order and indexes through the singleton.
 */
package jaltenix.core.security.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.core.security.jdbc.entities.FlxTwoFactorAuthDeviceDBRow;
import jaltenix.core.security.jdbc.framework.FlexCoreSecurityServicesDBRow;
import jaltenix.core.security.pojo.FlxTwoFactorAuthDeviceDataObject;

import java.io.IOException;

/**
 * Base class of a record of the table FF.FLX_TWO_FACTOR_AUTH_DEVICE (generated).
 */
public class FlxTwoFactorAuthDeviceGenDBRow extends FlexCoreSecurityServicesDBRow<FlxTwoFactorAuthDeviceDataObject, FlxTwoFactorAuthDeviceDBRow> {

    /**
     * The serialization version stays 1 for stored or transmitted rows.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Indexes follow the definition enum's order, so DEVICEID_INDEX is 0, REMEMBEREDUNTIL_INDEX is
     * 3 and USERID_INDEX is 4. Reordering the enum changes these without any edit here.
     */
    public static final int DEVICEID_INDEX = FlxTwoFactorAuthDeviceTableDef.AttributesEnum.DeviceId.attributeIndex();
    public static final String DEVICEID_NAME = FlxTwoFactorAuthDeviceTableDef.AttributesEnum.DeviceId.name();
    public static final int DEVICEIDENTIFICATION_INDEX = FlxTwoFactorAuthDeviceTableDef.AttributesEnum.DeviceIdentification.attributeIndex();
    public static final String DEVICEIDENTIFICATION_NAME = FlxTwoFactorAuthDeviceTableDef.AttributesEnum.DeviceIdentification.name();
    public static final int FINGERPRINT_INDEX = FlxTwoFactorAuthDeviceTableDef.AttributesEnum.Fingerprint.attributeIndex();
    public static final String FINGERPRINT_NAME = FlxTwoFactorAuthDeviceTableDef.AttributesEnum.Fingerprint.name();
    public static final int REMEMBEREDUNTIL_INDEX = FlxTwoFactorAuthDeviceTableDef.AttributesEnum.RememberedUntil.attributeIndex();
    public static final String REMEMBEREDUNTIL_NAME = FlxTwoFactorAuthDeviceTableDef.AttributesEnum.RememberedUntil.name();
    public static final int USERID_INDEX = FlxTwoFactorAuthDeviceTableDef.AttributesEnum.UserId.attributeIndex();
    public static final String USERID_NAME = FlxTwoFactorAuthDeviceTableDef.AttributesEnum.UserId.name();
    public static final int CREATEDON_INDEX = FlxTwoFactorAuthDeviceTableDef.AttributesEnum.CreatedOn.attributeIndex();
    public static final String CREATEDON_NAME = FlxTwoFactorAuthDeviceTableDef.AttributesEnum.CreatedOn.name();
    public static final int CREATEDBY_INDEX = FlxTwoFactorAuthDeviceTableDef.AttributesEnum.CreatedBy.attributeIndex();
    public static final String CREATEDBY_NAME = FlxTwoFactorAuthDeviceTableDef.AttributesEnum.CreatedBy.name();

    /**
     * Binds the row to the single shared device table definition.
     */
    protected FlxTwoFactorAuthDeviceGenDBRow() {
        super(FlxTwoFactorAuthDeviceTableDef.singleton());
    }

    /**
     * Lets a caller supply another definition typed on the concrete device row. It is handed to
     * the superclass as is.
     */
    protected FlxTwoFactorAuthDeviceGenDBRow(FlexDBTable<FlxTwoFactorAuthDeviceDBRow> pDef) {
        super(pDef);
    }

    /**
     * Static access to the same singleton used by the constructors and by deserialization.
     */
    public static FlxTwoFactorAuthDeviceTableDef getTableDef() {
        return FlxTwoFactorAuthDeviceTableDef.singleton();
    }

    /**
     * Called by Java serialization. After restoring the fields by default, it points the row back
     * at the shared definition.
     */
    private void readObject(final java.io.ObjectInputStream pIn) throws IOException, ClassNotFoundException {
        pIn.defaultReadObject();
        setDef(FlxTwoFactorAuthDeviceTableDef.singleton());
    }

    /**
     * The cast to Long mirrors the long column class of DEVICE_ID. A null stored value returns
     * null.
     */
    public Long getDeviceId() {
        return (Long) getAttributeValue(DEVICEID_INDEX);
    }

    public void setDeviceId(final Long pDeviceId) {
        setAttributeValue(DEVICEID_INDEX, pDeviceId);
    }

    public String getDeviceIdentification() {
        return (String) getAttributeValue(DEVICEIDENTIFICATION_INDEX);
    }

    public void setDeviceIdentification(final String pDeviceIdentification) {
        setAttributeValue(DEVICEIDENTIFICATION_INDEX, pDeviceIdentification);
    }

    public String getFingerprint() {
        return (String) getAttributeValue(FINGERPRINT_INDEX);
    }

    public void setFingerprint(final String pFingerprint) {
        setAttributeValue(FINGERPRINT_INDEX, pFingerprint);
    }

    /**
     * Returns the Timestamp stored for REMEMBERED_UNTIL, cast to match its timestamp column class.
     */
    public java.sql.Timestamp getRememberedUntil() {
        return (java.sql.Timestamp) getAttributeValue(REMEMBEREDUNTIL_INDEX);
    }

    public void setRememberedUntil(final java.sql.Timestamp pRememberedUntil) {
        setAttributeValue(REMEMBEREDUNTIL_INDEX, pRememberedUntil);
    }

    /**
     * USER_ID is a long column like DEVICE_ID, so its value is also cast to Long.
     */
    public Long getUserId() {
        return (Long) getAttributeValue(USERID_INDEX);
    }

    /**
     * Setters store the value at the attribute index without checking its type. A wrong type only
     * fails later, when a getter's cast throws ClassCastException.
     */
    public void setUserId(final Long pUserId) {
        setAttributeValue(USERID_INDEX, pUserId);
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

    /**
     * CREATED_BY is stored as a String, consistent with its string column class.
     */
    public void setCreatedBy(final String pCreatedBy) {
        setAttributeValue(CREATEDBY_INDEX, pCreatedBy);
    }
}
