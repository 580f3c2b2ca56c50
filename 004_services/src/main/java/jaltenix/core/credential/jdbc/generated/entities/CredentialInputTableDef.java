/*
 * The table definition of FF.FLX_CREDENTIAL_INPUT, shared as one eagerly created singleton that
 * every CredentialInputDBRow is bound to. AttributesEnum fixes the attribute order: its ordinal is
 * the zero-based index that rows use to store values, and the ordinal plus one is the JDBC column
 * position. initStructure builds the column list in that same order, and createRowInstance
 * supplies empty rows of this table.
 */
package jaltenix.core.credential.jdbc.generated.entities;

import jaltenix.core.credential.jdbc.entities.CredentialInputDBRow;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexIntegerDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexLongDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexStringDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexTimestampDBColumn;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Table definition of [FF].[FLX_CREDENTIAL_INPUT], rows {@link CredentialInputDBRow}.
 */
public class CredentialInputTableDef extends FlexDBTable<CredentialInputDBRow> {

    private static final String CLZ_NAM = CredentialInputTableDef.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);
    /**
     * Created when the class loads; the private constructor leaves this as the only instance.
     */
    private static final CredentialInputTableDef singleton = new CredentialInputTableDef();

    private CredentialInputTableDef() {
    }

    public static CredentialInputTableDef singleton() {
        return singleton;
    }

    /**
     * The attributes in column order; the ordinal is the attribute index.
     */
    public enum AttributesEnum {
        /**
         * The order of these entries is the column order. Putting a new entry in the middle shifts
         * the index of every entry after it, both here and in the index constants of
         * CredentialInputDBRow.
         */
        CredentialInputId,
        CredentialId,
        InputName,
        InputValue,
        CreatedOn,
        CreatedBy,
        UpdatedOn,
        UpdatedBy,
        VersionNumber;

        /**
         * JDBC positions are one-based, so CredentialInputId is 1 and VersionNumber, ordinal 8, is
         * 9.
         */
        public int columnIndex() {
            return 1 + this.ordinal();
        }

        /**
         * The zero-based index that FlexDBRow stores values by.
         */
        public int attributeIndex() {
            return this.ordinal();
        }
    }

    @Override
    protected List<FlexDBColumn> initStructure() {
        List<FlexDBColumn> columns = new ArrayList<>();
        // Columns are added in enum order, so a column's place in this list matches its attribute
        // index. Each entry gives the position, column name, SQL type, two flags, size and
        // attribute name; only CREDENTIAL_INPUT_ID has both flags set.
        columns.add(new FlexLongDBColumn(AttributesEnum.CredentialInputId.columnIndex(), "CREDENTIAL_INPUT_ID", Types.NUMERIC, true, true, 20, AttributesEnum.CredentialInputId.name()));
        columns.add(new FlexLongDBColumn(AttributesEnum.CredentialId.columnIndex(), "CREDENTIAL_ID", Types.NUMERIC, false, true, 20, AttributesEnum.CredentialId.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.InputName.columnIndex(), "INPUT_NAME", Types.VARCHAR, false, true, 128, AttributesEnum.InputName.name()));
        // INPUT_VALUE is the widest column, at 4000 characters, and the only VARCHAR with both
        // flags false.
        columns.add(new FlexStringDBColumn(AttributesEnum.InputValue.columnIndex(), "INPUT_VALUE", Types.VARCHAR, false, false, 4000, AttributesEnum.InputValue.name()));
        columns.add(new FlexTimestampDBColumn(AttributesEnum.CreatedOn.columnIndex(), "CREATED_ON", Types.TIMESTAMP, false, true, 11, AttributesEnum.CreatedOn.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.CreatedBy.columnIndex(), "CREATED_BY", Types.VARCHAR, false, true, 128, AttributesEnum.CreatedBy.name()));
        columns.add(new FlexTimestampDBColumn(AttributesEnum.UpdatedOn.columnIndex(), "UPDATED_ON", Types.TIMESTAMP, false, true, 11, AttributesEnum.UpdatedOn.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.UpdatedBy.columnIndex(), "UPDATED_BY", Types.VARCHAR, false, true, 128, AttributesEnum.UpdatedBy.name()));
        // The version number is the one integer column, eight digits wide, with both flags false.
        columns.add(new FlexIntegerDBColumn(AttributesEnum.VersionNumber.columnIndex(), "VERSION_NUMBER", Types.NUMERIC, false, false, 8, AttributesEnum.VersionNumber.name()));
        return columns;
    }

    @Override
    public String getSchemaName() {
        // Together with the table name below this gives FF.FLX_CREDENTIAL_INPUT, the name the SQL
        // in this document uses.
        return "FF";
    }

    @Override
    public String getTableName() {
        return "FLX_CREDENTIAL_INPUT";
    }

    @Override
    protected FlexLogger getLogger() {
        return LOG;
    }

    @Override
    public CredentialInputDBRow createRowInstance() {
        // A fresh row, bound to this definition by the CredentialInputDBRow constructor.
        return new CredentialInputDBRow();
    }
}
