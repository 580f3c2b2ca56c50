/*
 * Describes the FF.FLX_USER_TOKEN table to the data-access framework through one shared instance,
 * which holds the schema and table names, builds the ordered list of thirteen column descriptors
 * and creates empty FlxUserTokenDBRow objects. The nested enum sets each column's position: its
 * 1-based columnIndex goes into the column descriptors, and its 0-based attributeIndex addresses
 * values in a row. Columns are added in exactly the enum's order, so each column's position in the
 * list equals its attributeIndex.
 */
package jaltenix.core.security.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexIntegerDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexLongDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexStringDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexTimestampDBColumn;
import jaltenix.core.security.jdbc.entities.FlxUserTokenDBRow;
import jaltenix.core.security.jdbc.framework.FlexCoreSecurityServicesDBTable;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Table definition of FF.FLX_USER_TOKEN (generated).
 */
public class FlxUserTokenTableDef extends FlexCoreSecurityServicesDBTable<FlxUserTokenDBRow> {

    private static final String CLZ_NAM = FlxUserTokenTableDef.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);
    /**
     * Static fields initialize in textual order, so CLZ_NAM and LOG are already assigned when this
     * instance is constructed; moving this line above them would leave LOG null for anything that
     * construction calls.
     */
    private static final FlxUserTokenTableDef singleton = new FlxUserTokenTableDef();

    /**
     * Private, so the instance held in singleton is the only one and callers go through
     * singleton().
     */
    private FlxUserTokenTableDef() {
    }

    public static FlxUserTokenTableDef singleton() {
        return singleton;
    }

    /**
     * Constant order defines column order: inserting or reordering a constant shifts the indexes
     * of every later column and of every accessor built from them.
     */
    public enum AttributesEnum {
        UserTokenId,
        IsActive,
        LastAccessedOn,
        LastAccessedOrigin,
        TokenExpirationDate,
        TokenHash,
        TokenName,
        UserId,
        CreatedOn,
        CreatedBy,
        UpdatedOn,
        UpdatedBy,
        VersionNumber;

        /**
         * 1-based position: TokenHash, ordinal 5, gives 6, while its attributeIndex gives 5.
         */
        public int columnIndex() {
            return 1 + this.ordinal();
        }

        /**
         * 0-based slot used to address a value within a row, always one less than columnIndex.
         */
        public int attributeIndex() {
            return this.ordinal();
        }
    }

    @Override
    protected List<FlexDBColumn> initStructure() {
        // The first boolean argument is true only for USER_TOKEN_ID, and VERSION_NUMBER is the one
        // column built as an Integer column rather than a Long, String or Timestamp one.
        List<FlexDBColumn> columns = new ArrayList<>();
        columns.add(new FlexLongDBColumn(AttributesEnum.UserTokenId.columnIndex(), "USER_TOKEN_ID", Types.NUMERIC, true, true, 20, AttributesEnum.UserTokenId.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.IsActive.columnIndex(), "IS_ACTIVE", Types.CHAR, false, true, 1, AttributesEnum.IsActive.name()));
        columns.add(new FlexTimestampDBColumn(AttributesEnum.LastAccessedOn.columnIndex(), "LAST_ACCESSED_ON", Types.TIMESTAMP, false, false, 11, AttributesEnum.LastAccessedOn.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.LastAccessedOrigin.columnIndex(), "LAST_ACCESSED_ORIGIN", Types.VARCHAR, false, false, 255, AttributesEnum.LastAccessedOrigin.name()));
        columns.add(new FlexTimestampDBColumn(AttributesEnum.TokenExpirationDate.columnIndex(), "TOKEN_EXPIRATION_DATE", Types.TIMESTAMP, false, false, 11, AttributesEnum.TokenExpirationDate.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.TokenHash.columnIndex(), "TOKEN_HASH", Types.VARCHAR, false, true, 128, AttributesEnum.TokenHash.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.TokenName.columnIndex(), "TOKEN_NAME", Types.VARCHAR, false, true, 255, AttributesEnum.TokenName.name()));
        columns.add(new FlexLongDBColumn(AttributesEnum.UserId.columnIndex(), "USER_ID", Types.NUMERIC, false, true, 20, AttributesEnum.UserId.name()));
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
        return "FLX_USER_TOKEN";
    }

    @Override
    protected FlexLogger getLogger() {
        return LOG;
    }

    /**
     * Returns a fresh row object on each call rather than a shared one.
     */
    @Override
    public FlxUserTokenDBRow createRowInstance() {
        return new FlxUserTokenDBRow();
    }
}
