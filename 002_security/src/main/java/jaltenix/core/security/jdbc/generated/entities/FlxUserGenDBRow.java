/*
 * A typed record of FF.FLX_USER, with one getter and setter pair per column. Each pair casts or
 * stores a value in an inherited attribute slot. Slot numbers and attribute names come from
 * FlxUserTableDef.AttributesEnum, and rows are bound to that class's shared definition at
 * construction and again after deserialization. Getters cast without checking, so a slot holding a
 * value of another type fails with ClassCastException when read. The flag-like columns IsActive
 * and LocalUser are plain Strings.
 */
package jaltenix.core.security.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.core.security.jdbc.entities.FlxUserDBRow;
import jaltenix.core.security.jdbc.framework.FlexCoreSecurityServicesDBRow;
import jaltenix.core.security.pojo.FlxUserDataObject;

import java.io.IOException;

/**
 * Base class of a record of the table FF.FLX_USER (generated).
 */
public class FlxUserGenDBRow extends FlexCoreSecurityServicesDBRow<FlxUserDataObject, FlxUserDBRow> {

    private static final long serialVersionUID = 1L;
    /**
     * Each _INDEX is attributeIndex() of the like-named constant in
     * FlxUserTableDef.AttributesEnum, and each _NAME is that constant's name(). The values
     * therefore follow that enum's order, not the order these fields are declared in. They are
     * computed when this class initializes, not inlined at compile time.
     */
    public static final int USERID_INDEX = FlxUserTableDef.AttributesEnum.UserId.attributeIndex();
    public static final String USERID_NAME = FlxUserTableDef.AttributesEnum.UserId.name();
    public static final int EMAIL_INDEX = FlxUserTableDef.AttributesEnum.Email.attributeIndex();
    public static final String EMAIL_NAME = FlxUserTableDef.AttributesEnum.Email.name();
    public static final int FIRSTNAME_INDEX = FlxUserTableDef.AttributesEnum.FirstName.attributeIndex();
    public static final String FIRSTNAME_NAME = FlxUserTableDef.AttributesEnum.FirstName.name();
    public static final int ISACTIVE_INDEX = FlxUserTableDef.AttributesEnum.IsActive.attributeIndex();
    public static final String ISACTIVE_NAME = FlxUserTableDef.AttributesEnum.IsActive.name();
    public static final int LASTLOGINFAILEDON_INDEX = FlxUserTableDef.AttributesEnum.LastLoginFailedOn.attributeIndex();
    public static final String LASTLOGINFAILEDON_NAME = FlxUserTableDef.AttributesEnum.LastLoginFailedOn.name();
    public static final int LASTLOGINON_INDEX = FlxUserTableDef.AttributesEnum.LastLoginOn.attributeIndex();
    public static final String LASTLOGINON_NAME = FlxUserTableDef.AttributesEnum.LastLoginOn.name();
    public static final int LASTNAME_INDEX = FlxUserTableDef.AttributesEnum.LastName.attributeIndex();
    public static final String LASTNAME_NAME = FlxUserTableDef.AttributesEnum.LastName.name();
    public static final int LOCALUSER_INDEX = FlxUserTableDef.AttributesEnum.LocalUser.attributeIndex();
    public static final String LOCALUSER_NAME = FlxUserTableDef.AttributesEnum.LocalUser.name();
    public static final int LOGINFAILEDATTEMPTS_INDEX = FlxUserTableDef.AttributesEnum.LoginFailedAttempts.attributeIndex();
    public static final String LOGINFAILEDATTEMPTS_NAME = FlxUserTableDef.AttributesEnum.LoginFailedAttempts.name();
    public static final int PASSWORD_INDEX = FlxUserTableDef.AttributesEnum.Password.attributeIndex();
    public static final String PASSWORD_NAME = FlxUserTableDef.AttributesEnum.Password.name();
    public static final int PASSWORDUPDATEDON_INDEX = FlxUserTableDef.AttributesEnum.PasswordUpdatedOn.attributeIndex();
    public static final String PASSWORDUPDATEDON_NAME = FlxUserTableDef.AttributesEnum.PasswordUpdatedOn.name();
    public static final int RECOVERYCODE_INDEX = FlxUserTableDef.AttributesEnum.RecoveryCode.attributeIndex();
    public static final String RECOVERYCODE_NAME = FlxUserTableDef.AttributesEnum.RecoveryCode.name();
    public static final int TWOFACTORAUTHSECRET_INDEX = FlxUserTableDef.AttributesEnum.TwoFactorAuthSecret.attributeIndex();
    public static final String TWOFACTORAUTHSECRET_NAME = FlxUserTableDef.AttributesEnum.TwoFactorAuthSecret.name();
    public static final int USERNAME_INDEX = FlxUserTableDef.AttributesEnum.UserName.attributeIndex();
    public static final String USERNAME_NAME = FlxUserTableDef.AttributesEnum.UserName.name();
    public static final int CREATEDON_INDEX = FlxUserTableDef.AttributesEnum.CreatedOn.attributeIndex();
    public static final String CREATEDON_NAME = FlxUserTableDef.AttributesEnum.CreatedOn.name();
    public static final int CREATEDBY_INDEX = FlxUserTableDef.AttributesEnum.CreatedBy.attributeIndex();
    public static final String CREATEDBY_NAME = FlxUserTableDef.AttributesEnum.CreatedBy.name();
    public static final int UPDATEDON_INDEX = FlxUserTableDef.AttributesEnum.UpdatedOn.attributeIndex();
    public static final String UPDATEDON_NAME = FlxUserTableDef.AttributesEnum.UpdatedOn.name();
    public static final int UPDATEDBY_INDEX = FlxUserTableDef.AttributesEnum.UpdatedBy.attributeIndex();
    public static final String UPDATEDBY_NAME = FlxUserTableDef.AttributesEnum.UpdatedBy.name();
    public static final int VERSIONNUMBER_INDEX = FlxUserTableDef.AttributesEnum.VersionNumber.attributeIndex();
    public static final String VERSIONNUMBER_NAME = FlxUserTableDef.AttributesEnum.VersionNumber.name();

    /**
     * Binds the row to the shared FlxUserTableDef instance that getTableDef also returns.
     */
    protected FlxUserGenDBRow() {
        super(FlxUserTableDef.singleton());
    }

    /**
     * Accepts any definition typed for FlxUserDBRow. A row built this way keeps that definition
     * only until it is deserialized, when readObject swaps in the singleton.
     */
    protected FlxUserGenDBRow(FlexDBTable<FlxUserDBRow> pDef) {
        super(pDef);
    }

    /**
     * A static way to reach the shared definition without a row instance.
     */
    public static FlxUserTableDef getTableDef() {
        return FlxUserTableDef.singleton();
    }

    /**
     * Runs during Java deserialization. Fields are restored first, then the shared definition is
     * set, so every restored row refers to the singleton.
     */
    private void readObject(final java.io.ObjectInputStream pIn) throws IOException, ClassNotFoundException {
        pIn.defaultReadObject();
        setDef(FlxUserTableDef.singleton());
    }

    /**
     * Returns the value in USERID_INDEX cast to Long; any other type in that slot throws
     * ClassCastException.
     */
    public Long getUserId() {
        return (Long) getAttributeValue(USERID_INDEX);
    }

    public void setUserId(final Long pUserId) {
        setAttributeValue(USERID_INDEX, pUserId);
    }

    public String getEmail() {
        return (String) getAttributeValue(EMAIL_INDEX);
    }

    public void setEmail(final String pEmail) {
        setAttributeValue(EMAIL_INDEX, pEmail);
    }

    public String getFirstName() {
        return (String) getAttributeValue(FIRSTNAME_INDEX);
    }

    public void setFirstName(final String pFirstName) {
        setAttributeValue(FIRSTNAME_INDEX, pFirstName);
    }

    /**
     * The active flag is kept as a String, not a Boolean. Whatever String the setter stores is
     * returned unchanged, and nothing in this class checks or normalizes its value.
     */
    public String getIsActive() {
        return (String) getAttributeValue(ISACTIVE_INDEX);
    }

    public void setIsActive(final String pIsActive) {
        setAttributeValue(ISACTIVE_INDEX, pIsActive);
    }

    public java.sql.Timestamp getLastLoginFailedOn() {
        return (java.sql.Timestamp) getAttributeValue(LASTLOGINFAILEDON_INDEX);
    }

    public void setLastLoginFailedOn(final java.sql.Timestamp pLastLoginFailedOn) {
        setAttributeValue(LASTLOGINFAILEDON_INDEX, pLastLoginFailedOn);
    }

    public java.sql.Timestamp getLastLoginOn() {
        return (java.sql.Timestamp) getAttributeValue(LASTLOGINON_INDEX);
    }

    public void setLastLoginOn(final java.sql.Timestamp pLastLoginOn) {
        setAttributeValue(LASTLOGINON_INDEX, pLastLoginOn);
    }

    public String getLastName() {
        return (String) getAttributeValue(LASTNAME_INDEX);
    }

    public void setLastName(final String pLastName) {
        setAttributeValue(LASTNAME_INDEX, pLastName);
    }

    /**
     * Like IsActive, this is a String-valued flag with no conversion in this class.
     */
    public String getLocalUser() {
        return (String) getAttributeValue(LOCALUSER_INDEX);
    }

    public void setLocalUser(final String pLocalUser) {
        setAttributeValue(LOCALUSER_INDEX, pLocalUser);
    }

    /**
     * Failed login attempts are held as an Integer. This class only stores and returns the count;
     * it never increments it or compares it to a limit.
     */
    public Integer getLoginFailedAttempts() {
        return (Integer) getAttributeValue(LOGINFAILEDATTEMPTS_INDEX);
    }

    public void setLoginFailedAttempts(final Integer pLoginFailedAttempts) {
        setAttributeValue(LOGINFAILEDATTEMPTS_INDEX, pLoginFailedAttempts);
    }

    /**
     * Returns the String stored in PASSWORD_INDEX. The setter stores its argument exactly as
     * given, and no encoding or comparison takes place in this class.
     */
    public String getPassword() {
        return (String) getAttributeValue(PASSWORD_INDEX);
    }

    public void setPassword(final String pPassword) {
        setAttributeValue(PASSWORD_INDEX, pPassword);
    }

    /**
     * A Timestamp slot like LastLoginOn and LastLoginFailedOn. Setting it has no effect on the
     * Password slot.
     */
    public java.sql.Timestamp getPasswordUpdatedOn() {
        return (java.sql.Timestamp) getAttributeValue(PASSWORDUPDATEDON_INDEX);
    }

    public void setPasswordUpdatedOn(final java.sql.Timestamp pPasswordUpdatedOn) {
        setAttributeValue(PASSWORDUPDATEDON_INDEX, pPasswordUpdatedOn);
    }

    /**
     * A String slot, passed through unchanged like the other String columns.
     */
    public String getRecoveryCode() {
        return (String) getAttributeValue(RECOVERYCODE_INDEX);
    }

    public void setRecoveryCode(final String pRecoveryCode) {
        setAttributeValue(RECOVERYCODE_INDEX, pRecoveryCode);
    }

    /**
     * A String slot for the two-factor value, stored and returned as given.
     */
    public String getTwoFactorAuthSecret() {
        return (String) getAttributeValue(TWOFACTORAUTHSECRET_INDEX);
    }

    public void setTwoFactorAuthSecret(final String pTwoFactorAuthSecret) {
        setAttributeValue(TWOFACTORAUTHSECRET_INDEX, pTwoFactorAuthSecret);
    }

    public String getUserName() {
        return (String) getAttributeValue(USERNAME_INDEX);
    }

    public void setUserName(final String pUserName) {
        setAttributeValue(USERNAME_INDEX, pUserName);
    }

    /**
     * The four audit columns CreatedOn, CreatedBy, UpdatedOn and UpdatedBy are plain slots. This
     * class fills none of them by itself, so callers set them.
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
     * Integer-typed, unlike the Long id. The slot is read and written as given, with no increment
     * here.
     */
    public Integer getVersionNumber() {
        return (Integer) getAttributeValue(VERSIONNUMBER_INDEX);
    }

    public void setVersionNumber(final Integer pVersionNumber) {
        setAttributeValue(VERSIONNUMBER_INDEX, pVersionNumber);
    }
}
