/*
 * Describes the FF.FLX_DB_PROPERTIES table to the data-access framework through one shared
 * instance. AttributesEnum fixes the attribute order, and initStructure builds one column per
 * constant in that same order, giving each its 1-based JDBC column index from columnIndex() and
 * the constant's name as attribute name. createRowInstance supplies the row type used for this
 * table.
 */
package jaltenix.core.services.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexIntegerDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexLongDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexStringDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexTimestampDBColumn;
import jaltenix.core.services.jdbc.entities.DbPropertiesDBRow;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Table definition of [FF].[FLX_DB_PROPERTIES], rows {@link DbPropertiesDBRow}.
 */
public class DbPropertiesTableDef extends FlexDBTable<DbPropertiesDBRow> {

    private static final String CLZ_NAM = DbPropertiesTableDef.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);
    /**
     * Created eagerly during class initialization; declared after LOG, so LOG is already set while
     * the constructor runs and any getLogger call during construction sees it.
     */
    private static final DbPropertiesTableDef singleton = new DbPropertiesTableDef();

    /**
     * Private so that singleton() is the only way to obtain the definition.
     */
    private DbPropertiesTableDef() {
    }

    public static DbPropertiesTableDef singleton() {
        return singleton;
    }

    /**
     * The attributes in column order; the ordinal is the attribute index.
     */
    public enum AttributesEnum {
        /**
         * Constant order is the column contract: inserting or reordering a constant shifts the
         * index of every later attribute, and initStructure must follow the same order.
         */
        DbPropertiesId,
        DbPropertiesName,
        DbPropertiesKey,
        DbPropertiesValue,
        SequenceNumber,
        Description,
        IsActive,
        IsRequired,
        IsEncrypted,
        DataType,
        ValidationScript,
        ValidationMessage,
        MinValue,
        MaxValue,
        DisplayRows,
        DisplayColumns,
        ListData,
        IsListDataExpression,
        DisplayName,
        CredentialId,
        CreatedOn,
        CreatedBy,
        UpdatedOn,
        UpdatedBy,
        VersionNumber;

        /**
         * JDBC positions count from 1, so the first constant gets 1; e.g. DbPropertiesValue,
         * ordinal 3, maps to column 4.
         */
        public int columnIndex() {
            return 1 + this.ordinal();
        }

        /**
         * Zero-based counterpart of columnIndex(), always one less.
         */
        public int attributeIndex() {
            return this.ordinal();
        }
    }

    @Override
    protected List<FlexDBColumn> initStructure() {
        // Columns are added in enum order, so list position i holds the column whose attribute
        // index is i.
        List<FlexDBColumn> columns = new ArrayList<>();
        // The arguments are column index, database column name, java.sql.Types code, two flags,
        // size and attribute name; the first flag is true only on this id column.
        columns.add(new FlexLongDBColumn(AttributesEnum.DbPropertiesId.columnIndex(), "DB_PROPERTIES_ID", Types.NUMERIC, true, true, 20, AttributesEnum.DbPropertiesId.name()));
        // The second flag is true on the id, this column, DB_PROPERTIES_KEY, IS_ACTIVE and the
        // four created/updated columns, and false on all others.
        columns.add(new FlexStringDBColumn(AttributesEnum.DbPropertiesName.columnIndex(), "DB_PROPERTIES_NAME", Types.VARCHAR, false, true, 128, AttributesEnum.DbPropertiesName.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.DbPropertiesKey.columnIndex(), "DB_PROPERTIES_KEY", Types.VARCHAR, false, true, 128, AttributesEnum.DbPropertiesKey.name()));
        // Property values are held as strings of size 4000 whatever the row's DATA_TYPE says.
        columns.add(new FlexStringDBColumn(AttributesEnum.DbPropertiesValue.columnIndex(), "DB_PROPERTIES_VALUE", Types.VARCHAR, false, false, 4000, AttributesEnum.DbPropertiesValue.name()));
        columns.add(new FlexIntegerDBColumn(AttributesEnum.SequenceNumber.columnIndex(), "SEQUENCE_NUMBER", Types.NUMERIC, false, false, 8, AttributesEnum.SequenceNumber.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.Description.columnIndex(), "DESCRIPTION", Types.VARCHAR, false, false, 4000, AttributesEnum.Description.name()));
        // Flag columns such as IS_ACTIVE are one-character CHAR columns read as String, not as
        // boolean.
        columns.add(new FlexStringDBColumn(AttributesEnum.IsActive.columnIndex(), "IS_ACTIVE", Types.CHAR, false, true, 1, AttributesEnum.IsActive.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.IsRequired.columnIndex(), "IS_REQUIRED", Types.CHAR, false, false, 1, AttributesEnum.IsRequired.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.IsEncrypted.columnIndex(), "IS_ENCRYPTED", Types.CHAR, false, false, 1, AttributesEnum.IsEncrypted.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.DataType.columnIndex(), "DATA_TYPE", Types.VARCHAR, false, false, 50, AttributesEnum.DataType.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.ValidationScript.columnIndex(), "VALIDATION_SCRIPT", Types.VARCHAR, false, false, 4000, AttributesEnum.ValidationScript.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.ValidationMessage.columnIndex(), "VALIDATION_MESSAGE", Types.VARCHAR, false, false, 4000, AttributesEnum.ValidationMessage.name()));
        // MIN_VALUE and MAX_VALUE map to Long, not to a decimal type.
        columns.add(new FlexLongDBColumn(AttributesEnum.MinValue.columnIndex(), "MIN_VALUE", Types.NUMERIC, false, false, 20, AttributesEnum.MinValue.name()));
        columns.add(new FlexLongDBColumn(AttributesEnum.MaxValue.columnIndex(), "MAX_VALUE", Types.NUMERIC, false, false, 20, AttributesEnum.MaxValue.name()));
        columns.add(new FlexIntegerDBColumn(AttributesEnum.DisplayRows.columnIndex(), "DISPLAY_ROWS", Types.NUMERIC, false, false, 8, AttributesEnum.DisplayRows.name()));
        columns.add(new FlexIntegerDBColumn(AttributesEnum.DisplayColumns.columnIndex(), "DISPLAY_COLUMNS", Types.NUMERIC, false, false, 8, AttributesEnum.DisplayColumns.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.ListData.columnIndex(), "LIST_DATA", Types.VARCHAR, false, false, 4000, AttributesEnum.ListData.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.IsListDataExpression.columnIndex(), "IS_LIST_DATA_EXPRESSION", Types.CHAR, false, false, 1, AttributesEnum.IsListDataExpression.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.DisplayName.columnIndex(), "DISPLAY_NAME", Types.VARCHAR, false, false, 255, AttributesEnum.DisplayName.name()));
        // Declared like DB_PROPERTIES_ID (Long, NUMERIC, size 20) but with both flags false.
        columns.add(new FlexLongDBColumn(AttributesEnum.CredentialId.columnIndex(), "CREDENTIAL_ID", Types.NUMERIC, false, false, 20, AttributesEnum.CredentialId.name()));
        // Both timestamp columns use Types.TIMESTAMP with size 11.
        columns.add(new FlexTimestampDBColumn(AttributesEnum.CreatedOn.columnIndex(), "CREATED_ON", Types.TIMESTAMP, false, true, 11, AttributesEnum.CreatedOn.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.CreatedBy.columnIndex(), "CREATED_BY", Types.VARCHAR, false, true, 128, AttributesEnum.CreatedBy.name()));
        columns.add(new FlexTimestampDBColumn(AttributesEnum.UpdatedOn.columnIndex(), "UPDATED_ON", Types.TIMESTAMP, false, true, 11, AttributesEnum.UpdatedOn.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.UpdatedBy.columnIndex(), "UPDATED_BY", Types.VARCHAR, false, true, 128, AttributesEnum.UpdatedBy.name()));
        // VERSION_NUMBER is an Integer column with both flags false, unlike the four audit columns
        // before it.
        columns.add(new FlexIntegerDBColumn(AttributesEnum.VersionNumber.columnIndex(), "VERSION_NUMBER", Types.NUMERIC, false, false, 8, AttributesEnum.VersionNumber.name()));
        // A new list is built on each call; nothing here caches it.
        return columns;
    }

    @Override
    public String getSchemaName() {
        // Together with getTableName this gives FF.FLX_DB_PROPERTIES.
        return "FF";
    }

    @Override
    public String getTableName() {
        return "FLX_DB_PROPERTIES";
    }

    @Override
    protected FlexLogger getLogger() {
        return LOG;
    }

    @Override
    public DbPropertiesDBRow createRowInstance() {
        // A new DbPropertiesDBRow on each call, so callers never share a row object.
        return new DbPropertiesDBRow();
    }
}
