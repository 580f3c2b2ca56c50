/*
 * Typed access to one row of the FF.FLX_USER_PASSWORD_RESET_TOKEN table, built on the generic
 * attribute storage of FlexCoreSecurityServicesDBRow. Each getter and setter reads or writes one
 * slot, chosen by a zero-based attribute index taken from
 * FlxUserPasswordResetTokenTableDef.AttributesEnum, so the order of that enum's constants decides
 * where each value lives. A row is bound to that table definition when it is constructed and again
 * after it is deserialized.
 */
package jaltenix.core.security.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.core.security.jdbc.entities.FlxUserPasswordResetTokenDBRow;
import jaltenix.core.security.jdbc.framework.FlexCoreSecurityServicesDBRow;
import jaltenix.core.security.pojo.FlxUserPasswordResetTokenDataObject;

import java.io.IOException;

/**
 * Base class of a record of the table FF.FLX_USER_PASSWORD_RESET_TOKEN (generated).
 */
public class FlxUserPasswordResetTokenGenDBRow extends FlexCoreSecurityServicesDBRow<FlxUserPasswordResetTokenDataObject, FlxUserPasswordResetTokenDBRow> {

    private static final long serialVersionUID = 1L;
    /**
     * These indexes come from enum method calls at class initialization, so they are not
     * compile-time constants and cannot be used as switch case labels. With the enum order shown,
     * they run from 0 for ResetTokenId to 5 for CreatedBy.
     */
    public static final int RESETTOKENID_INDEX = FlxUserPasswordResetTokenTableDef.AttributesEnum.ResetTokenId.attributeIndex();
    /**
     * Each _NAME constant is the Java enum constant name, such as "ResetTokenId", not the SQL
     * column name RESET_TOKEN_ID.
     */
    public static final String RESETTOKENID_NAME = FlxUserPasswordResetTokenTableDef.AttributesEnum.ResetTokenId.name();
    public static final int EXPIRESON_INDEX = FlxUserPasswordResetTokenTableDef.AttributesEnum.ExpiresOn.attributeIndex();
    public static final String EXPIRESON_NAME = FlxUserPasswordResetTokenTableDef.AttributesEnum.ExpiresOn.name();
    public static final int RESETTOKEN_INDEX = FlxUserPasswordResetTokenTableDef.AttributesEnum.ResetToken.attributeIndex();
    public static final String RESETTOKEN_NAME = FlxUserPasswordResetTokenTableDef.AttributesEnum.ResetToken.name();
    public static final int USERID_INDEX = FlxUserPasswordResetTokenTableDef.AttributesEnum.UserId.attributeIndex();
    public static final String USERID_NAME = FlxUserPasswordResetTokenTableDef.AttributesEnum.UserId.name();
    public static final int CREATEDON_INDEX = FlxUserPasswordResetTokenTableDef.AttributesEnum.CreatedOn.attributeIndex();
    public static final String CREATEDON_NAME = FlxUserPasswordResetTokenTableDef.AttributesEnum.CreatedOn.name();
    public static final int CREATEDBY_INDEX = FlxUserPasswordResetTokenTableDef.AttributesEnum.CreatedBy.attributeIndex();
    public static final String CREATEDBY_NAME = FlxUserPasswordResetTokenTableDef.AttributesEnum.CreatedBy.name();

    /**
     * Binds the row to the shared definition singleton. The second constructor lets a subclass
     * pass in another definition for the same row type.
     */
    protected FlxUserPasswordResetTokenGenDBRow() {
        super(FlxUserPasswordResetTokenTableDef.singleton());
    }

    protected FlxUserPasswordResetTokenGenDBRow(FlexDBTable<FlxUserPasswordResetTokenDBRow> pDef) {
        super(pDef);
    }

    public static FlxUserPasswordResetTokenTableDef getTableDef() {
        return FlxUserPasswordResetTokenTableDef.singleton();
    }

    /**
     * Serialization hook. The default fields are restored first, and then setDef binds the
     * deserialized row to this JVM's singleton definition, the same object that locally created
     * rows use.
     */
    private void readObject(final java.io.ObjectInputStream pIn) throws IOException, ClassNotFoundException {
        pIn.defaultReadObject();
        setDef(FlxUserPasswordResetTokenTableDef.singleton());
    }

    public Long getResetTokenId() {
        // The stored Object is cast to Long. An empty slot returns null, and a value of another
        // type throws ClassCastException here on read, not when it was stored.
        return (Long) getAttributeValue(RESETTOKENID_INDEX);
    }

    public void setResetTokenId(final Long pResetTokenId) {
        // The typed parameter is the only type check in this class; the value goes into the slot
        // as given.
        setAttributeValue(RESETTOKENID_INDEX, pResetTokenId);
    }

    public java.sql.Timestamp getExpiresOn() {
        return (java.sql.Timestamp) getAttributeValue(EXPIRESON_INDEX);
    }

    public void setExpiresOn(final java.sql.Timestamp pExpiresOn) {
        setAttributeValue(EXPIRESON_INDEX, pExpiresOn);
    }

    public String getResetToken() {
        return (String) getAttributeValue(RESETTOKEN_INDEX);
    }

    public void setResetToken(final String pResetToken) {
        setAttributeValue(RESETTOKEN_INDEX, pResetToken);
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

    public String getCreatedBy() {
        return (String) getAttributeValue(CREATEDBY_INDEX);
    }

    public void setCreatedBy(final String pCreatedBy) {
        setAttributeValue(CREATEDBY_INDEX, pCreatedBy);
    }
}
