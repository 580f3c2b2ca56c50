/*
 * Describes the FF.FLX_USER table to the JDBC framework: its schema and table names, its nineteen
 * typed columns, and a factory for empty user rows. Only one instance exists, returned by
 * singleton(). The nested enum assigns each attribute a zero-based slot and a one-based column
 * position, and initStructure builds its column list in that same order. The enum, the column list
 * and any row accessors that read these indexes must therefore stay in step.
 */
package jaltenix.core.security.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexIntegerDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexLongDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexStringDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexTimestampDBColumn;
import jaltenix.core.security.jdbc.entities.FlxUserDBRow;
import jaltenix.core.security.jdbc.framework.FlexCoreSecurityServicesDBTable;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Table definition of FF.FLX_USER (generated).
 */
public class FlxUserTableDef extends FlexCoreSecurityServicesDBTable<FlxUserDBRow> {

    private static final String CLZ_NAM = FlxUserTableDef.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);
    /**
     * Static fields are initialized in textual order, so CLZ_NAM and LOG already hold values when
     * this instance is created.
     */
    private static final FlxUserTableDef singleton = new FlxUserTableDef();

    /**
     * The constructor is private, so singleton() is the only source of this definition.
     */
    private FlxUserTableDef() {
    }

    public static FlxUserTableDef singleton() {
        return singleton;
    }

    /**
     * Each constant's ordinal becomes its attribute slot, and ordinal plus one becomes its column
     * position. For example, VersionNumber is last with ordinal 18, giving attributeIndex 18 and
     * columnIndex 19. Inserting a constant shifts every later index.
     */
    public enum AttributesEnum {
        UserId,
        Email,
        FirstName,
        IsActive,
        LastLoginFailedOn,
        LastLoginOn,
        LastName,
        LocalUser,
        LoginFailedAttempts,
        Password,
        PasswordUpdatedOn,
        RecoveryCode,
        TwoFactorAuthSecret,
        UserName,
        CreatedOn,
        CreatedBy,
        UpdatedOn,
        UpdatedBy,
        VersionNumber;

        /**
         * Returns ordinal plus one: UserId gives 1 and Email gives 2.
         */
        public int columnIndex() {
            return 1 + this.ordinal();
        }

        public int attributeIndex() {
            return this.ordinal();
        }
    }

    @Override
    protected List<FlexDBColumn> initStructure() {
        // Columns are added in enum order, so the list position of each column equals its
        // attributeIndex, from 0 for USER_ID to 18 for VERSION_NUMBER.
        List<FlexDBColumn> columns = new ArrayList<>();
        // USER_ID is the only column in this table that passes true for the first boolean flag.
        // The second flag is true only for USER_ID, IS_ACTIVE, LOCAL_USER, USER_NAME and the four
        // CREATED_ and UPDATED_ columns.
        columns.add(new FlexLongDBColumn(AttributesEnum.UserId.columnIndex(), "USER_ID", Types.NUMERIC, true, true, 20, AttributesEnum.UserId.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.Email.columnIndex(), "EMAIL", Types.VARCHAR, false, false, 255, AttributesEnum.Email.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.FirstName.columnIndex(), "FIRST_NAME", Types.VARCHAR, false, false, 255, AttributesEnum.FirstName.name()));
        // IS_ACTIVE and LOCAL_USER are single-character CHAR columns mapped with
        // FlexStringDBColumn, so their values are Strings, not booleans.
        columns.add(new FlexStringDBColumn(AttributesEnum.IsActive.columnIndex(), "IS_ACTIVE", Types.CHAR, false, true, 1, AttributesEnum.IsActive.name()));
        columns.add(new FlexTimestampDBColumn(AttributesEnum.LastLoginFailedOn.columnIndex(), "LAST_LOGIN_FAILED_ON", Types.TIMESTAMP, false, false, 11, AttributesEnum.LastLoginFailedOn.name()));
        columns.add(new FlexTimestampDBColumn(AttributesEnum.LastLoginOn.columnIndex(), "LAST_LOGIN_ON", Types.TIMESTAMP, false, false, 11, AttributesEnum.LastLoginOn.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.LastName.columnIndex(), "LAST_NAME", Types.VARCHAR, false, false, 255, AttributesEnum.LastName.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.LocalUser.columnIndex(), "LOCAL_USER", Types.CHAR, false, true, 1, AttributesEnum.LocalUser.name()));
        // LOGIN_FAILED_ATTEMPTS has SQL type NUMERIC but uses FlexIntegerDBColumn, as
        // VERSION_NUMBER does.
        columns.add(new FlexIntegerDBColumn(AttributesEnum.LoginFailedAttempts.columnIndex(), "LOGIN_FAILED_ATTEMPTS", Types.NUMERIC, false, false, 8, AttributesEnum.LoginFailedAttempts.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.Password.columnIndex(), "PASSWORD", Types.VARCHAR, false, false, 255, AttributesEnum.Password.name()));
        columns.add(new FlexTimestampDBColumn(AttributesEnum.PasswordUpdatedOn.columnIndex(), "PASSWORD_UPDATED_ON", Types.TIMESTAMP, false, false, 11, AttributesEnum.PasswordUpdatedOn.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.RecoveryCode.columnIndex(), "RECOVERY_CODE", Types.VARCHAR, false, false, 255, AttributesEnum.RecoveryCode.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.TwoFactorAuthSecret.columnIndex(), "TWO_FACTOR_AUTH_SECRET", Types.VARCHAR, false, false, 255, AttributesEnum.TwoFactorAuthSecret.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.UserName.columnIndex(), "USER_NAME", Types.VARCHAR, false, true, 128, AttributesEnum.UserName.name()));
        columns.add(new FlexTimestampDBColumn(AttributesEnum.CreatedOn.columnIndex(), "CREATED_ON", Types.TIMESTAMP, false, true, 0, AttributesEnum.CreatedOn.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.CreatedBy.columnIndex(), "CREATED_BY", Types.VARCHAR, false, true, 128, AttributesEnum.CreatedBy.name()));
        columns.add(new FlexTimestampDBColumn(AttributesEnum.UpdatedOn.columnIndex(), "UPDATED_ON", Types.TIMESTAMP, false, true, 0, AttributesEnum.UpdatedOn.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.UpdatedBy.columnIndex(), "UPDATED_BY", Types.VARCHAR, false, true, 128, AttributesEnum.UpdatedBy.name()));
        columns.add(new FlexIntegerDBColumn(AttributesEnum.VersionNumber.columnIndex(), "VERSION_NUMBER", Types.NUMERIC, false, false, 0, AttributesEnum.VersionNumber.name()));
        return columns;
    }

    @Override
    public String getSchemaName() {
        return "FF";
    }

    @Override
    public String getTableName() {
        return "FLX_USER";
    }

    @Override
    protected FlexLogger getLogger() {
        return LOG;
    }

    @Override
    public FlxUserDBRow createRowInstance() {
        return new FlxUserDBRow();
    }
}
