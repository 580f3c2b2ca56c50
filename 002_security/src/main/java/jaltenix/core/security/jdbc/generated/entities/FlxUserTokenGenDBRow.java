/*
 * Typed access to one row of the FF.FLX_USER_TOKEN table, built on the generic attribute storage
 * of FlexCoreSecurityServicesDBRow. Each of the thirteen properties reads or writes one slot,
 * whose index comes from the ordinal of a constant in FlxUserTokenTableDef.AttributesEnum. Getters
 * cast the stored Object to the property's Java type, and setters pass values through unchanged,
 * so all type checking depends on those casts and the typed setter parameters. A row is bound to
 * the definition singleton at construction and again after deserialization.
 */
package jaltenix.core.security.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.core.security.jdbc.entities.FlxUserTokenDBRow;
import jaltenix.core.security.jdbc.framework.FlexCoreSecurityServicesDBRow;
import jaltenix.core.security.pojo.FlxUserTokenDataObject;

import java.io.IOException;

/**
 * Base class of a record of the table FF.FLX_USER_TOKEN (generated).
 */
public class FlxUserTokenGenDBRow extends FlexCoreSecurityServicesDBRow<FlxUserTokenDataObject, FlxUserTokenDBRow> {

    private static final long serialVersionUID = 1L;
    /**
     * These values come from enum method calls during class initialization, so they are not
     * compile-time constants and cannot serve as switch case labels. The index for each attribute
     * follows the order of the constants in FlxUserTokenTableDef.AttributesEnum.
     */
    public static final int USERTOKENID_INDEX = FlxUserTokenTableDef.AttributesEnum.UserTokenId.attributeIndex();
    /**
     * _NAME is the Java enum constant name, such as "UserTokenId", not a SQL column name.
     */
    public static final String USERTOKENID_NAME = FlxUserTokenTableDef.AttributesEnum.UserTokenId.name();
    public static final int ISACTIVE_INDEX = FlxUserTokenTableDef.AttributesEnum.IsActive.attributeIndex();
    public static final String ISACTIVE_NAME = FlxUserTokenTableDef.AttributesEnum.IsActive.name();
    public static final int LASTACCESSEDON_INDEX = FlxUserTokenTableDef.AttributesEnum.LastAccessedOn.attributeIndex();
    public static final String LASTACCESSEDON_NAME = FlxUserTokenTableDef.AttributesEnum.LastAccessedOn.name();
    public static final int LASTACCESSEDORIGIN_INDEX = FlxUserTokenTableDef.AttributesEnum.LastAccessedOrigin.attributeIndex();
    public static final String LASTACCESSEDORIGIN_NAME = FlxUserTokenTableDef.AttributesEnum.LastAccessedOrigin.name();
    public static final int TOKENEXPIRATIONDATE_INDEX = FlxUserTokenTableDef.AttributesEnum.TokenExpirationDate.attributeIndex();
    public static final String TOKENEXPIRATIONDATE_NAME = FlxUserTokenTableDef.AttributesEnum.TokenExpirationDate.name();
    public static final int TOKENHASH_INDEX = FlxUserTokenTableDef.AttributesEnum.TokenHash.attributeIndex();
    public static final String TOKENHASH_NAME = FlxUserTokenTableDef.AttributesEnum.TokenHash.name();
    public static final int TOKENNAME_INDEX = FlxUserTokenTableDef.AttributesEnum.TokenName.attributeIndex();
    public static final String TOKENNAME_NAME = FlxUserTokenTableDef.AttributesEnum.TokenName.name();
    public static final int USERID_INDEX = FlxUserTokenTableDef.AttributesEnum.UserId.attributeIndex();
    public static final String USERID_NAME = FlxUserTokenTableDef.AttributesEnum.UserId.name();
    public static final int CREATEDON_INDEX = FlxUserTokenTableDef.AttributesEnum.CreatedOn.attributeIndex();
    public static final String CREATEDON_NAME = FlxUserTokenTableDef.AttributesEnum.CreatedOn.name();
    public static final int CREATEDBY_INDEX = FlxUserTokenTableDef.AttributesEnum.CreatedBy.attributeIndex();
    public static final String CREATEDBY_NAME = FlxUserTokenTableDef.AttributesEnum.CreatedBy.name();
    public static final int UPDATEDON_INDEX = FlxUserTokenTableDef.AttributesEnum.UpdatedOn.attributeIndex();
    public static final String UPDATEDON_NAME = FlxUserTokenTableDef.AttributesEnum.UpdatedOn.name();
    public static final int UPDATEDBY_INDEX = FlxUserTokenTableDef.AttributesEnum.UpdatedBy.attributeIndex();
    public static final String UPDATEDBY_NAME = FlxUserTokenTableDef.AttributesEnum.UpdatedBy.name();
    public static final int VERSIONNUMBER_INDEX = FlxUserTokenTableDef.AttributesEnum.VersionNumber.attributeIndex();
    public static final String VERSIONNUMBER_NAME = FlxUserTokenTableDef.AttributesEnum.VersionNumber.name();

    /**
     * Binds the row to the shared FlxUserTokenTableDef singleton. The overload below lets a
     * subclass pass in a definition of its own.
     */
    protected FlxUserTokenGenDBRow() {
        super(FlxUserTokenTableDef.singleton());
    }

    protected FlxUserTokenGenDBRow(FlexDBTable<FlxUserTokenDBRow> pDef) {
        super(pDef);
    }

    /**
     * A static accessor, so callers can reach the table metadata without a row instance.
     */
    public static FlxUserTokenTableDef getTableDef() {
        return FlxUserTokenTableDef.singleton();
    }

    /**
     * Serialization hook. The default fields are read back first, and then setDef binds the row to
     * this JVM's singleton definition, so deserialized and locally created rows use the same
     * definition object.
     */
    private void readObject(final java.io.ObjectInputStream pIn) throws IOException, ClassNotFoundException {
        pIn.defaultReadObject();
        setDef(FlxUserTokenTableDef.singleton());
    }

    public Long getUserTokenId() {
        // An empty slot gives null. A value of another type in this slot fails with
        // ClassCastException on read, not when it was stored.
        return (Long) getAttributeValue(USERTOKENID_INDEX);
    }

    public void setUserTokenId(final Long pUserTokenId) {
        setAttributeValue(USERTOKENID_INDEX, pUserTokenId);
    }

    public String getIsActive() {
        // The active flag is a String, not a Boolean; this class neither checks nor converts its
        // content.
        return (String) getAttributeValue(ISACTIVE_INDEX);
    }

    public void setIsActive(final String pIsActive) {
        setAttributeValue(ISACTIVE_INDEX, pIsActive);
    }

    public java.sql.Timestamp getLastAccessedOn() {
        // Timestamp values are exposed as java.sql.Timestamp; this class performs no time-zone or
        // clock handling.
        return (java.sql.Timestamp) getAttributeValue(LASTACCESSEDON_INDEX);
    }

    public void setLastAccessedOn(final java.sql.Timestamp pLastAccessedOn) {
        setAttributeValue(LASTACCESSEDON_INDEX, pLastAccessedOn);
    }

    public String getLastAccessedOrigin() {
        return (String) getAttributeValue(LASTACCESSEDORIGIN_INDEX);
    }

    public void setLastAccessedOrigin(final String pLastAccessedOrigin) {
        setAttributeValue(LASTACCESSEDORIGIN_INDEX, pLastAccessedOrigin);
    }

    public java.sql.Timestamp getTokenExpirationDate() {
        // Returns the stored timestamp only; this class does not compare it with the current time.
        return (java.sql.Timestamp) getAttributeValue(TOKENEXPIRATIONDATE_INDEX);
    }

    public void setTokenExpirationDate(final java.sql.Timestamp pTokenExpirationDate) {
        setAttributeValue(TOKENEXPIRATIONDATE_INDEX, pTokenExpirationDate);
    }

    public String getTokenHash() {
        // This class stores and returns the string as given and computes no hash itself.
        return (String) getAttributeValue(TOKENHASH_INDEX);
    }

    public void setTokenHash(final String pTokenHash) {
        setAttributeValue(TOKENHASH_INDEX, pTokenHash);
    }

    public String getTokenName() {
        return (String) getAttributeValue(TOKENNAME_INDEX);
    }

    public void setTokenName(final String pTokenName) {
        setAttributeValue(TOKENNAME_INDEX, pTokenName);
    }

    public Long getUserId() {
        // Holds the owning user's id as a Long; this class does not check that the user exists.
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
        // Read as Integer; this class does not change the number when other fields are set.
        return (Integer) getAttributeValue(VERSIONNUMBER_INDEX);
    }

    public void setVersionNumber(final Integer pVersionNumber) {
        setAttributeValue(VERSIONNUMBER_INDEX, pVersionNumber);
    }
}
