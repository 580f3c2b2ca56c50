/*
 * Typed row wrapper for one FLX_USER_LOGIN_ATTEMPTS record. Each getter and setter reads or writes
 * one slot of the inherited attribute storage through getAttributeValue and setAttributeValue, at
 * a position taken from FlxUserLoginAttemptsTableDef.AttributesEnum. The row is bound to the
 * table-definition singleton when it is built. readObject binds it again after Java
 * deserialization. Status, login source and two-factor values are kept here as plain Strings and
 * the realm id as a Long. FlxUserLoginAttemptsDataObject, the data object type this row is
 * parameterised with, holds enum types for those first three fields.
 */
package jaltenix.core.security.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.core.security.jdbc.framework.FlexCoreSecurityServicesDBRow;

import java.io.IOException;

/**
 * Base-Class representing a record of the table FLX_USER_LOGIN_ATTEMPTS.<br>
 * <p>
 * <table style="margin: 0px;">
 * <colgroup>
 * <col width="25%">
 * <col width="25%">
 * <col width="25%">
 * </colgroup>
 * <thead>
 * <tr><th colspan="3" align="left">Definition of the Table:</th></tr>
 * </thead>
 * <tbody>
 * <tr><td>Table:</td><td align="left">[FF].[FLX_USER_LOGIN_ATTEMPTS]</td><td></td></tr>
 * <tr><td>Database:</td><td align="left">[FF]</td><td></td></tr>
 * <tr><td>Table-Class-Name:</td><td align="left">[FlxUserLoginAttemptsTableDef]</td><td></td></tr>
 * <tr><td>Row-Class-Name:</td><td align="left">[FlxUserLoginAttemptsDBRow]</td><td></td></tr>
 * </tbody>
 * </table>
 *  
 * <p>
 * <table style="margin: 0px;">
 * <colgroup>
 * <col width="25%">
 * <col width="25%">
 * <col width="25%">
 * </colgroup>
 * <thead>
 * <tr><th colspan="3" align="left">Attributes/Columns of the Table:</th></tr>
 * <tr><th align="left">Name</th><th align="left">Java-Name</th><th align="left">RDBMS Type</th></tr>
 * </thead>
 * <tbody>
 * <tr><td>APPLICATION_OWNER</td><td>applicationOwner</td><td>AttributeTypeEnum&lt;java.lang.String&gt;</td></tr>
 * <tr><td>ATTEMPTED_ON</td><td>attemptedOn</td><td>AttributeTypeEnum&lt;java.sql.Timestamp&gt;</td></tr>
 * <tr><td>FINGERPRINT</td><td>fingerprint</td><td>AttributeTypeEnum&lt;java.lang.String&gt;</td></tr>
 * <tr><td>IP_ADDRESS</td><td>ipAddress</td><td>AttributeTypeEnum&lt;java.lang.String&gt;</td></tr>
 * <tr><td>LOGIN_SOURCE</td><td>loginSource</td><td>AttributeTypeEnum&lt;java.lang.String&gt;</td></tr>
 * <tr><td>REALM_ID</td><td>realmId</td><td>AttributeTypeEnum&lt;java.lang.Long&gt;</td></tr>
 * <tr><td>SESSION_ID</td><td>sessionId</td><td>AttributeTypeEnum&lt;java.lang.String&gt;</td></tr>
 * <tr><td>STATUS</td><td>status</td><td>AttributeTypeEnum&lt;java.lang.String&gt;</td></tr>
 * <tr><td>TWO_FACTOR_AUTH</td><td>twoFactorAuth</td><td>AttributeTypeEnum&lt;java.lang.String&gt;</td></tr>
 * <tr><td>USER_NAME</td><td>userName</td><td>AttributeTypeEnum&lt;java.lang.String&gt;</td></tr>
 * </tbody>
 * </table>
 */
public class FlxUserLoginAttemptsGenDBRow extends FlexCoreSecurityServicesDBRow<jaltenix.core.security.pojo.FlxUserLoginAttemptsDataObject, jaltenix.core.security.jdbc.entities.FlxUserLoginAttemptsDBRow>  {

    private static final long serialVersionUID = 1L;
    /**
     * Each *_INDEX is the enum constant's ordinal, so the values follow declaration order in
     * AttributesEnum: ApplicationOwner is 0, RealmId is 5 and UserName is 9. The table definition
     * registers each column one higher (1 + ordinal), so REALM_ID is JDBC column 6 while its slot
     * here is 5. Reordering the enum constants shifts every index and every column at once.
     */
    public static final int APPLICATIONOWNER_INDEX = FlxUserLoginAttemptsTableDef.AttributesEnum.ApplicationOwner.attributeIndex();
    /**
     * Each *_NAME is the enum constant's name, for example "ApplicationOwner". The table
     * definition passes that same name as the last argument when it builds the matching column. It
     * is not the SQL column name, which is APPLICATION_OWNER.
     */
    public static final String APPLICATIONOWNER_NAME = jaltenix.core.security.jdbc.generated.entities.FlxUserLoginAttemptsTableDef.AttributesEnum.ApplicationOwner.name();
    public static final int ATTEMPTEDON_INDEX = jaltenix.core.security.jdbc.generated.entities.FlxUserLoginAttemptsTableDef.AttributesEnum.AttemptedOn.attributeIndex();
    public static final String ATTEMPTEDON_NAME = jaltenix.core.security.jdbc.generated.entities.FlxUserLoginAttemptsTableDef.AttributesEnum.AttemptedOn.name();
    public static final int FINGERPRINT_INDEX = jaltenix.core.security.jdbc.generated.entities.FlxUserLoginAttemptsTableDef.AttributesEnum.Fingerprint.attributeIndex();
    public static final String FINGERPRINT_NAME = jaltenix.core.security.jdbc.generated.entities.FlxUserLoginAttemptsTableDef.AttributesEnum.Fingerprint.name();
    public static final int IPADDRESS_INDEX = jaltenix.core.security.jdbc.generated.entities.FlxUserLoginAttemptsTableDef.AttributesEnum.IpAddress.attributeIndex();
    public static final String IPADDRESS_NAME = jaltenix.core.security.jdbc.generated.entities.FlxUserLoginAttemptsTableDef.AttributesEnum.IpAddress.name();
    public static final int LOGINSOURCE_INDEX = jaltenix.core.security.jdbc.generated.entities.FlxUserLoginAttemptsTableDef.AttributesEnum.LoginSource.attributeIndex();
    public static final String LOGINSOURCE_NAME = jaltenix.core.security.jdbc.generated.entities.FlxUserLoginAttemptsTableDef.AttributesEnum.LoginSource.name();
    public static final int REALMID_INDEX = jaltenix.core.security.jdbc.generated.entities.FlxUserLoginAttemptsTableDef.AttributesEnum.RealmId.attributeIndex();
    public static final String REALMID_NAME = jaltenix.core.security.jdbc.generated.entities.FlxUserLoginAttemptsTableDef.AttributesEnum.RealmId.name();
    public static final int SESSIONID_INDEX = jaltenix.core.security.jdbc.generated.entities.FlxUserLoginAttemptsTableDef.AttributesEnum.SessionId.attributeIndex();
    public static final String SESSIONID_NAME = jaltenix.core.security.jdbc.generated.entities.FlxUserLoginAttemptsTableDef.AttributesEnum.SessionId.name();
    public static final int STATUS_INDEX = jaltenix.core.security.jdbc.generated.entities.FlxUserLoginAttemptsTableDef.AttributesEnum.Status.attributeIndex();
    public static final String STATUS_NAME = jaltenix.core.security.jdbc.generated.entities.FlxUserLoginAttemptsTableDef.AttributesEnum.Status.name();
    public static final int TWOFACTORAUTH_INDEX = jaltenix.core.security.jdbc.generated.entities.FlxUserLoginAttemptsTableDef.AttributesEnum.TwoFactorAuth.attributeIndex();
    public static final String TWOFACTORAUTH_NAME = jaltenix.core.security.jdbc.generated.entities.FlxUserLoginAttemptsTableDef.AttributesEnum.TwoFactorAuth.name();
    public static final int USERNAME_INDEX = jaltenix.core.security.jdbc.generated.entities.FlxUserLoginAttemptsTableDef.AttributesEnum.UserName.attributeIndex();
    public static final String USERNAME_NAME = jaltenix.core.security.jdbc.generated.entities.FlxUserLoginAttemptsTableDef.AttributesEnum.UserName.name();

    /**
     * Binds the new row to the shared FlxUserLoginAttemptsTableDef singleton, the same instance
     * that getTableDef returns.
     */
    protected FlxUserLoginAttemptsGenDBRow() {
        super(jaltenix.core.security.jdbc.generated.entities.FlxUserLoginAttemptsTableDef.singleton());
    }

    /**
     * Lets a caller supply a different definition typed for FlxUserLoginAttemptsDBRow. The *_INDEX
     * constants still assume the AttributesEnum slot order, so the supplied definition must follow
     * that order.
     */
    protected FlxUserLoginAttemptsGenDBRow(FlexDBTable<jaltenix.core.security.jdbc.entities.FlxUserLoginAttemptsDBRow> pDef) {
        super(pDef);
    }

    /**
     * Static access to the definition singleton, so callers can reach the column layout without a
     * row instance.
     */
    public static jaltenix.core.security.jdbc.generated.entities.FlxUserLoginAttemptsTableDef getTableDef() {
        return jaltenix.core.security.jdbc.generated.entities.FlxUserLoginAttemptsTableDef.singleton();
    }
    
    /** 
     * Method responsible for the deserialization of a instance of this class.<br>
     * 
     * It makes sure that the TableDef is restored within the DB-Row-Object.
     * 
     * @param pIn the Stream to read the Object-Data from
     * @throws IOException if IO Errors occur during reading of the Data-Objects
     * @throws ClassNotFoundException if a Class can't be resolved during the deserialization
     */
    private void readObject(final java.io.ObjectInputStream pIn) throws IOException, ClassNotFoundException {
        // Default deserialization runs first, and then the definition is set to the singleton. A
        // row built with the pDef constructor therefore comes back from a stream bound to the
        // singleton, not to the definition it was created with.
        pIn.defaultReadObject();
        setDef(FlxUserLoginAttemptsTableDef.singleton());
    }
    
    /**
     * @return applicationOwner
     */
    @SuppressWarnings("unchecked")
    public String getApplicationOwner() {
        // The stored Object is cast to String. A null slot passes through the cast as null, and
        // any non-String value in slot 0 throws ClassCastException.
        return (String)getAttributeValue(APPLICATIONOWNER_INDEX);
    }
    
    public void setApplicationOwner(final String pApplicationOwner) {
        // Uses the same APPLICATIONOWNER_INDEX as the getter, so the setter and getter always
        // address slot 0 together.
        setAttributeValue(APPLICATIONOWNER_INDEX, pApplicationOwner);
    }
    
    /**
     * @return attemptedOn
     */
    @SuppressWarnings("unchecked")
    public java.sql.Timestamp getAttemptedOn() {
        // Reads slot 1, which the table definition declares as a java.sql.Types.TIMESTAMP column,
        // ATTEMPTED_ON.
        return (java.sql.Timestamp)getAttributeValue(ATTEMPTEDON_INDEX);
    }
    
    public void setAttemptedOn(final java.sql.Timestamp pAttemptedOn) {
        setAttributeValue(ATTEMPTEDON_INDEX, pAttemptedOn);
    }
    
    /**
     * @return fingerprint
     */
    @SuppressWarnings("unchecked")
    public String getFingerprint() {
        // Reads slot 2; the table definition declares FINGERPRINT as a VARCHAR of length 255.
        return (String)getAttributeValue(FINGERPRINT_INDEX);
    }
    
    public void setFingerprint(final String pFingerprint) {
        setAttributeValue(FINGERPRINT_INDEX, pFingerprint);
    }
    
    /**
     * @return ipAddress
     */
    @SuppressWarnings("unchecked")
    public String getIpAddress() {
        // Reads slot 3; IP_ADDRESS is declared as a VARCHAR of length 128.
        return (String)getAttributeValue(IPADDRESS_INDEX);
    }
    
    public void setIpAddress(final String pIpAddress) {
        setAttributeValue(IPADDRESS_INDEX, pIpAddress);
    }
    
    /**
     * @return loginSource
     */
    @SuppressWarnings("unchecked")
    public String getLoginSource() {
        // The login source is held as a raw String in slot 4, while the data object types it as
        // LoginSourceEnum.
        return (String)getAttributeValue(LOGINSOURCE_INDEX);
    }
    
    public void setLoginSource(final String pLoginSource) {
        setAttributeValue(LOGINSOURCE_INDEX, pLoginSource);
    }
    
    /**
     * @return realmId
     */
    @SuppressWarnings("unchecked")
    public Long getRealmId() {
        // Reads slot 5, declared as NUMERIC with length 20. The getter only casts, so the slot
        // must hold a Long: an Integer or BigDecimal stored there would throw ClassCastException
        // here.
        return (Long)getAttributeValue(REALMID_INDEX);
    }
    
    public void setRealmId(final Long pRealmId) {
        setAttributeValue(REALMID_INDEX, pRealmId);
    }
    
    /**
     * @return sessionId
     */
    @SuppressWarnings("unchecked")
    public String getSessionId() {
        // Reads slot 6; SESSION_ID is declared as a VARCHAR of length 36.
        return (String)getAttributeValue(SESSIONID_INDEX);
    }
    
    public void setSessionId(final String pSessionId) {
        setAttributeValue(SESSIONID_INDEX, pSessionId);
    }
    
    /**
     * @return status
     */
    @SuppressWarnings("unchecked")
    public String getStatus() {
        // The status is kept as a String in slot 7, whereas FlxUserLoginAttemptsDataObject holds
        // it as LoginStatusEnum.
        return (String)getAttributeValue(STATUS_INDEX);
    }
    
    public void setStatus(final String pStatus) {
        setAttributeValue(STATUS_INDEX, pStatus);
    }
    
    /**
     * @return twoFactorAuth
     */
    @SuppressWarnings("unchecked")
    public String getTwoFactorAuth() {
        // The two-factor value is a String in slot 8, whereas the data object types it as
        // LoginTwoFactorTypeEnum.
        return (String)getAttributeValue(TWOFACTORAUTH_INDEX);
    }
    
    public void setTwoFactorAuth(final String pTwoFactorAuth) {
        setAttributeValue(TWOFACTORAUTH_INDEX, pTwoFactorAuth);
    }
    
    /**
     * @return userName
     */
    @SuppressWarnings("unchecked")
    public String getUserName() {
        // Reads slot 9, the last attribute in AttributesEnum order, which maps to USER_NAME as
        // JDBC column 10.
        return (String)getAttributeValue(USERNAME_INDEX);
    }
    
    public void setUserName(final String pUserName) {
        setAttributeValue(USERNAME_INDEX, pUserName);
    }
    

}
