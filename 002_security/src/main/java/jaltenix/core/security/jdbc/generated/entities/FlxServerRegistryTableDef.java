/*
 * Describes the server-registry table to the data-access framework through one eagerly created
 * shared instance. The instance reports the schema and table names, builds seven column
 * descriptors, and creates empty server-registry rows. The nested enum fixes the column order, and
 * initStructure follows it. The row class reads its attribute index constants from this enum, so
 * both sides agree as long as the enum order and the descriptor order match.
 */
package jaltenix.core.security.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexLongDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexStringDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexTimestampDBColumn;
import jaltenix.core.security.jdbc.entities.FlxServerRegistryDBRow;
import jaltenix.core.security.jdbc.framework.FlexCoreSecurityServicesDBTable;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Table definition of FF.FLX_SERVER_REGISTRY (generated).
 */
public class FlxServerRegistryTableDef extends FlexCoreSecurityServicesDBTable<FlxServerRegistryDBRow> {

    private static final String CLZ_NAM = FlxServerRegistryTableDef.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);
    /**
     * Declared after LOG so that, by textual static initialization order, the logger is assigned
     * before this instance exists.
     */
    private static final FlxServerRegistryTableDef singleton = new FlxServerRegistryTableDef();

    private FlxServerRegistryTableDef() {
    }

    public static FlxServerRegistryTableDef singleton() {
        return singleton;
    }

    /**
     * columnIndex is the ordinal plus one, and attributeIndex is the ordinal. For example,
     * LastHeartbeatOn has ordinal 4, so its column is 5 and its attribute index is 4, and the
     * row's LASTHEARTBEATON_INDEX is 4. Reordering constants changes those row constants too.
     */
    public enum AttributesEnum {
        ServerRegistryId,
        ApplicationOwner,
        BaseUrl,
        HostName,
        LastHeartbeatOn,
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
        // Descriptors are added in enum order, so list position i corresponds to attributeIndex i.
        List<FlexDBColumn> columns = new ArrayList<>();
        // Only this id column passes true as the first boolean. Every descriptor here passes true
        // as the second.
        columns.add(new FlexLongDBColumn(AttributesEnum.ServerRegistryId.columnIndex(), "SERVER_REGISTRY_ID", Types.NUMERIC, true, true, 20, AttributesEnum.ServerRegistryId.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.ApplicationOwner.columnIndex(), "APPLICATION_OWNER", Types.VARCHAR, false, true, 50, AttributesEnum.ApplicationOwner.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.BaseUrl.columnIndex(), "BASE_URL", Types.VARCHAR, false, true, 1000, AttributesEnum.BaseUrl.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.HostName.columnIndex(), "HOST_NAME", Types.VARCHAR, false, true, 255, AttributesEnum.HostName.name()));
        // LAST_HEARTBEAT_ON passes 11 as its numeric argument, while CREATED_ON passes 0, though
        // both are TIMESTAMP columns.
        columns.add(new FlexTimestampDBColumn(AttributesEnum.LastHeartbeatOn.columnIndex(), "LAST_HEARTBEAT_ON", Types.TIMESTAMP, false, true, 11, AttributesEnum.LastHeartbeatOn.name()));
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
        return "FLX_SERVER_REGISTRY";
    }

    @Override
    protected FlexLogger getLogger() {
        return LOG;
    }

    @Override
    public FlxServerRegistryDBRow createRowInstance() {
        return new FlxServerRegistryDBRow();
    }
}
