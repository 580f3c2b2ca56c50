package jaltenix.core.security.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexLongDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexStringDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexTimestampDBColumn;
import jaltenix.core.security.jdbc.entities.FlxTwoFactorAuthDeviceDBRow;
import jaltenix.core.security.jdbc.framework.FlexCoreSecurityServicesDBTable;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Table definition of FF.FLX_TWO_FACTOR_AUTH_DEVICE (generated).
 */
public class FlxTwoFactorAuthDeviceTableDef extends FlexCoreSecurityServicesDBTable<FlxTwoFactorAuthDeviceDBRow> {

    private static final String CLZ_NAM = FlxTwoFactorAuthDeviceTableDef.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);
    /**
     * Declared after LOG, so the logger is already set when the instance is constructed.
     */
    private static final FlxTwoFactorAuthDeviceTableDef singleton = new FlxTwoFactorAuthDeviceTableDef();

    private FlxTwoFactorAuthDeviceTableDef() {
    }

    public static FlxTwoFactorAuthDeviceTableDef singleton() {
        return singleton;
    }

    /**
     * DeviceId, ordinal 0, is JDBC column 1 and attribute 0. RememberedUntil, ordinal 3, is column
     * 4 and attribute 3. Reordering constants renumbers every derived index.
     */
    public enum AttributesEnum {
        DeviceId,
        DeviceIdentification,
        Fingerprint,
        RememberedUntil,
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

    @Override
    protected List<FlexDBColumn> initStructure() {
        // Columns are added in enum order, so list position equals attributeIndex.
        List<FlexDBColumn> columns = new ArrayList<>();
        columns.add(new FlexLongDBColumn(AttributesEnum.DeviceId.columnIndex(), "DEVICE_ID", Types.NUMERIC, true, true, 20, AttributesEnum.DeviceId.name()));
        // DEVICE_IDENTIFICATION and FINGERPRINT are the only columns here with the second flag
        // false.
        columns.add(new FlexStringDBColumn(AttributesEnum.DeviceIdentification.columnIndex(), "DEVICE_IDENTIFICATION", Types.VARCHAR, false, false, 255, AttributesEnum.DeviceIdentification.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.Fingerprint.columnIndex(), "FINGERPRINT", Types.VARCHAR, false, false, 255, AttributesEnum.Fingerprint.name()));
        // REMEMBERED_UNTIL is declared with size 11, unlike CREATED_ON's 0.
        columns.add(new FlexTimestampDBColumn(AttributesEnum.RememberedUntil.columnIndex(), "REMEMBERED_UNTIL", Types.TIMESTAMP, false, true, 11, AttributesEnum.RememberedUntil.name()));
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
        return "FLX_TWO_FACTOR_AUTH_DEVICE";
    }

    @Override
    protected FlexLogger getLogger() {
        return LOG;
    }

    @Override
    public FlxTwoFactorAuthDeviceDBRow createRowInstance() {
        return new FlxTwoFactorAuthDeviceDBRow();
    }
}
