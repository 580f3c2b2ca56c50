/*
 * Describes table FF.FLX_USER_PASSWORD_HISTORY through one shared instance, supplying the schema,
 * table name, logger, five columns and new FlxUserPasswordHistoryDBRow objects. AttributesEnum
 * fixes every column's position, and FlxUserPasswordHistoryGenDBRow reads the same constants for
 * its slots. Reordering the enum therefore moves columns and row slots together, but initStructure
 * must be kept in the same order by hand.
 */
package jaltenix.core.security.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexLongDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexStringDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexTimestampDBColumn;
import jaltenix.core.security.jdbc.entities.FlxUserPasswordHistoryDBRow;
import jaltenix.core.security.jdbc.framework.FlexCoreSecurityServicesDBTable;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Table definition of FF.FLX_USER_PASSWORD_HISTORY (generated).
 */
public class FlxUserPasswordHistoryTableDef extends FlexCoreSecurityServicesDBTable<FlxUserPasswordHistoryDBRow> {

    private static final String CLZ_NAM = FlxUserPasswordHistoryTableDef.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);
    /**
     * Comes after LOG so the logger is assigned before this instance is built; static
     * initialization runs in textual order.
     */
    private static final FlxUserPasswordHistoryTableDef singleton = new FlxUserPasswordHistoryTableDef();

    private FlxUserPasswordHistoryTableDef() {
    }

    public static FlxUserPasswordHistoryTableDef singleton() {
        return singleton;
    }

    /**
     * Password has ordinal 1, so it is JDBC column 2 and row slot 1. The same offset of one
     * applies to every constant.
     */
    public enum AttributesEnum {
        PasswordHistoryId,
        Password,
        UserId,
        CreatedOn,
        CreatedBy;

        public int columnIndex() {
            return 1 + this.ordinal();
        }

        public int attributeIndex() {
            return this.ordinal();
        }
    }

    /**
     * Builds columns in enum order so list position equals attributeIndex. Only
     * PASSWORD_HISTORY_ID has the first flag set, and every column has the second flag set.
     * PASSWORD is a VARCHAR of width 255, and USER_ID is a long NUMERIC of width 20.
     */
    @Override
    protected List<FlexDBColumn> initStructure() {
        List<FlexDBColumn> columns = new ArrayList<>();
        columns.add(new FlexLongDBColumn(AttributesEnum.PasswordHistoryId.columnIndex(), "PASSWORD_HISTORY_ID", Types.NUMERIC, true, true, 20, AttributesEnum.PasswordHistoryId.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.Password.columnIndex(), "PASSWORD", Types.VARCHAR, false, true, 255, AttributesEnum.Password.name()));
        columns.add(new FlexLongDBColumn(AttributesEnum.UserId.columnIndex(), "USER_ID", Types.NUMERIC, false, true, 20, AttributesEnum.UserId.name()));
        columns.add(new FlexTimestampDBColumn(AttributesEnum.CreatedOn.columnIndex(), "CREATED_ON", Types.TIMESTAMP, false, true, 0, AttributesEnum.CreatedOn.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.CreatedBy.columnIndex(), "CREATED_BY", Types.VARCHAR, false, true, 128, AttributesEnum.CreatedBy.name()));
        return columns;
    }

    @Override
    public String getSchemaName() {
        return "FF";
    }

    @Override
    public String getTableName() {
        return "FLX_USER_PASSWORD_HISTORY";
    }

    @Override
    protected FlexLogger getLogger() {
        return LOG;
    }

    @Override
    public FlxUserPasswordHistoryDBRow createRowInstance() {
        return new FlxUserPasswordHistoryDBRow();
    }
}
