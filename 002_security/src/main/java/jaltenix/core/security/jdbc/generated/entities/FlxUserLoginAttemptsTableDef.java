package jaltenix.core.security.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.impl.FlexLongDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexStringDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexTimestampDBColumn;
import jaltenix.core.security.jdbc.entities.FlxUserLoginAttemptsDBRow;

import java.util.ArrayList;
import java.util.List;

/**
 * Base-Class representing a table-definition of the Table FLX_USER_LOGIN_ATTEMPTS.<br>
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
 * <tr><th align="left">Name</th><th align="left">Java-Name</th><th align="left">RDBMS Type</th><th align="left">Length</th></tr>
 * </thead>
 * <tbody>
 * <tr><td>APPLICATION_OWNER</td><td>applicationOwner</td><td>AttributeTypeEnum&lt;java.lang.String&gt;</td><td>50</td></tr>
 * <tr><td>ATTEMPTED_ON</td><td>attemptedOn</td><td>AttributeTypeEnum&lt;java.sql.Timestamp&gt;</td><td></td></tr>
 * <tr><td>FINGERPRINT</td><td>fingerprint</td><td>AttributeTypeEnum&lt;java.lang.String&gt;</td><td>255</td></tr>
 * <tr><td>IP_ADDRESS</td><td>ipAddress</td><td>AttributeTypeEnum&lt;java.lang.String&gt;</td><td>128</td></tr>
 * <tr><td>LOGIN_SOURCE</td><td>loginSource</td><td>AttributeTypeEnum&lt;java.lang.String&gt;</td><td>50</td></tr>
 * <tr><td>REALM_ID</td><td>realmId</td><td>AttributeTypeEnum&lt;java.lang.Long&gt;</td><td>20</td></tr>
 * <tr><td>SESSION_ID</td><td>sessionId</td><td>AttributeTypeEnum&lt;java.lang.String&gt;</td><td>36</td></tr>
 * <tr><td>STATUS</td><td>status</td><td>AttributeTypeEnum&lt;java.lang.String&gt;</td><td>50</td></tr>
 * <tr><td>TWO_FACTOR_AUTH</td><td>twoFactorAuth</td><td>AttributeTypeEnum&lt;java.lang.String&gt;</td><td>50</td></tr>
 * <tr><td>USER_NAME</td><td>userName</td><td>AttributeTypeEnum&lt;java.lang.String&gt;</td><td>128</td></tr>
 * </tbody>
 * </table>
 */
public class FlxUserLoginAttemptsTableDef extends jaltenix.core.security.jdbc.framework.FlexCoreSecurityServicesDBTable<FlxUserLoginAttemptsDBRow>  {

    private static final String CLZ_NAM = FlxUserLoginAttemptsTableDef.class.getName();
    private static final jaltenix.ff.common.core.logging.FlexLogger LOG = jaltenix.ff.common.core.logging.FlexLogger.getLogger(CLZ_NAM);
    /**
     * Created eagerly during class initialization, so singleton() never returns null and needs no
     * locking.
     */
    private static final FlxUserLoginAttemptsTableDef singleton = new FlxUserLoginAttemptsTableDef();

    /**
     * private Constructor to guarantee the Singleton-Pattern.
     */
    private FlxUserLoginAttemptsTableDef() {
    }

    /**
     * Getter Method returning the Singleton of this TableDef-Object.
     * @return the singleton.
     */
    public static FlxUserLoginAttemptsTableDef singleton() {
        return singleton;
    }

    /**
     * Enum containing all attributes of the Table and their corresponding columnIndex.
     *
     */
    public enum AttributesEnum {
        /**
         * The declaration order here fixes both attributeIndex and columnIndex. Insert new
         * attributes only where initStructure and the row's index constants stay in step, since
         * all three depend on this order.
         */
        ApplicationOwner,
        AttemptedOn,
        Fingerprint,
        IpAddress,
        LoginSource,
        RealmId,
        SessionId,
        Status,
        TwoFactorAuth,
        UserName;

        /**
         * Method returning the columnIndex of a specific column.
         * @return The columnIndex
         */
        public int columnIndex() {
            // One-based, as JDBC numbers columns. Example: ApplicationOwner has ordinal 0, so its
            // column index is 1; UserName has ordinal 9, so its column index is 10.
            return 1 + this.ordinal();
        }
        
        /**
         * Method ordinal() returning the attribute-index of a specific column.
         * This Method only exists for a better semantic understanding of the ordinal() function.
         * @return The attributeIndex
         */
        public int attributeIndex() {
            // Zero-based, for the row's internal value storage; always one less than columnIndex.
            return this.ordinal();
        }
    }


    @Override
    protected List<jaltenix.core.dataaccess.jdbc.framework.FlexDBColumn> initStructure() {
        // Columns are added in enum order, so position i in this list matches attributeIndex i.
        List<jaltenix.core.dataaccess.jdbc.framework.FlexDBColumn> columns = new ArrayList<>();
        columns.add(new FlexStringDBColumn(AttributesEnum.ApplicationOwner.columnIndex(), "APPLICATION_OWNER", java.sql.Types.VARCHAR, false, true, 50, AttributesEnum.ApplicationOwner.name()));
        // The column length of 11 is passed unchanged to the timestamp column.
        columns.add(new FlexTimestampDBColumn(AttributesEnum.AttemptedOn.columnIndex(), "ATTEMPTED_ON", java.sql.Types.TIMESTAMP, false, true, 11, AttributesEnum.AttemptedOn.name()));
        // The two boolean flags differ across columns. FINGERPRINT, IP_ADDRESS, REALM_ID and
        // SESSION_ID pass false as the second flag, and these same four are the getters marked
        // nullable in the data object.
        columns.add(new FlexStringDBColumn(AttributesEnum.Fingerprint.columnIndex(), "FINGERPRINT", java.sql.Types.VARCHAR, false, false, 255, AttributesEnum.Fingerprint.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.IpAddress.columnIndex(), "IP_ADDRESS", java.sql.Types.VARCHAR, false, false, 128, AttributesEnum.IpAddress.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.LoginSource.columnIndex(), "LOGIN_SOURCE", java.sql.Types.VARCHAR, false, true, 50, AttributesEnum.LoginSource.name()));
        columns.add(new FlexLongDBColumn(AttributesEnum.RealmId.columnIndex(), "REALM_ID", java.sql.Types.NUMERIC, false, false, 20, AttributesEnum.RealmId.name()));
        // A length of 36 is exactly the length of the canonical textual UUID form.
        columns.add(new FlexStringDBColumn(AttributesEnum.SessionId.columnIndex(), "SESSION_ID", java.sql.Types.VARCHAR, false, false, 36, AttributesEnum.SessionId.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.Status.columnIndex(), "STATUS", java.sql.Types.VARCHAR, false, true, 50, AttributesEnum.Status.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.TwoFactorAuth.columnIndex(), "TWO_FACTOR_AUTH", java.sql.Types.VARCHAR, false, true, 50, AttributesEnum.TwoFactorAuth.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.UserName.columnIndex(), "USER_NAME", java.sql.Types.VARCHAR, false, true, 128, AttributesEnum.UserName.name()));
        return columns;
    }

    

    @Override
    public String getSchemaName() {
        // Schema and table name together give the qualified name FF.FLX_USER_LOGIN_ATTEMPTS.
        return "FF";
    }

    @Override
    public String getTableName() {
        return "FLX_USER_LOGIN_ATTEMPTS";
    }

    @Override
    protected jaltenix.ff.common.core.logging.FlexLogger getLogger() {
        return LOG;
    }
    
    
    @Override
    public FlxUserLoginAttemptsDBRow createRowInstance() {
        // Returns the concrete row subclass, not the generated base class, so framework-created
        // rows carry any behavior that subclass adds.
        return new FlxUserLoginAttemptsDBRow();
    }
    
}
