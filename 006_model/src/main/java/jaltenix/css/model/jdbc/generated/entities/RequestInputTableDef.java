/*
 * Describes the CSS.REQUEST_INPUT table. One shared instance returns its nine column descriptions
 * in AttributesEnum order, names the schema and table, and creates empty RequestInputDBRow
 * objects. RequestInputGenDBRow derives its attribute indexes from the same enum, so the enum
 * order ties this column list to the row accessors.
 */
package jaltenix.css.model.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexClobDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexIntegerDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexLongDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexStringDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexTimestampDBColumn;
import jaltenix.css.model.jdbc.entities.RequestInputDBRow;
import jaltenix.css.model.jdbc.framework.CSSDBTable;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Table definition for the REQUEST_INPUT table in the CSS schema.
 */
public class RequestInputTableDef extends CSSDBTable<RequestInputDBRow> {

    /**
     * Constant order is the contract. For example, InputData is ordinal 2, so its column position
     * is 3 and its row slot is 2.
     */
    public enum AttributesEnum {
        RequestInputId, Code, InputData, RequestId, CreatedOn, CreatedBy, UpdatedOn, UpdatedBy, VersionNumber;

        /**
         * One-based position: the ordinal plus one.
         */
        public int columnIndex() { return 1 + ordinal(); }

        /**
         * Zero-based slot, equal to the ordinal.
         */
        public int attributeIndex() { return ordinal(); }
    }

    private static final String CLZ_NAM = RequestInputTableDef.class.getName();

    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    /**
     * Created once at class initialization. Static fields initialize in textual order, so LOG is
     * already set when this instance is built.
     */
    private static final RequestInputTableDef singleton = new RequestInputTableDef();

    private RequestInputTableDef() {
    }

    /**
     * Returns the same instance on every call.
     */
    public static RequestInputTableDef singleton() {
        return singleton;
    }

    @Override
    protected List<FlexDBColumn> initStructure() {
        // Because columns are appended in enum order, list position i holds the column whose
        // attributeIndex is i.
        List<FlexDBColumn> columns = new ArrayList<>();
        // Only this id column passes true as the first flag.
        columns.add(new FlexLongDBColumn(AttributesEnum.RequestInputId.columnIndex(), "REQUEST_INPUT_ID", Types.NUMERIC, true, true, 20, AttributesEnum.RequestInputId.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.Code.columnIndex(), "CODE", Types.VARCHAR, false, true, 50, AttributesEnum.Code.name()));
        // Declared as a CLOB with size 4000 and its second flag false. The row class reads this
        // value back as a String.
        columns.add(new FlexClobDBColumn(AttributesEnum.InputData.columnIndex(), "INPUT_DATA", Types.CLOB, false, false, 4000, AttributesEnum.InputData.name()));
        columns.add(new FlexLongDBColumn(AttributesEnum.RequestId.columnIndex(), "REQUEST_ID", Types.NUMERIC, false, true, 20, AttributesEnum.RequestId.name()));
        columns.add(new FlexTimestampDBColumn(AttributesEnum.CreatedOn.columnIndex(), "CREATED_ON", Types.TIMESTAMP, false, true, 11, AttributesEnum.CreatedOn.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.CreatedBy.columnIndex(), "CREATED_BY", Types.VARCHAR, false, true, 128, AttributesEnum.CreatedBy.name()));
        columns.add(new FlexTimestampDBColumn(AttributesEnum.UpdatedOn.columnIndex(), "UPDATED_ON", Types.TIMESTAMP, false, true, 11, AttributesEnum.UpdatedOn.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.UpdatedBy.columnIndex(), "UPDATED_BY", Types.VARCHAR, false, true, 128, AttributesEnum.UpdatedBy.name()));
        // VERSION_NUMBER is the only Integer column. It is one of two columns, with INPUT_DATA,
        // whose second flag is false.
        columns.add(new FlexIntegerDBColumn(AttributesEnum.VersionNumber.columnIndex(), "VERSION_NUMBER", Types.NUMERIC, false, false, 8, AttributesEnum.VersionNumber.name()));
        return columns;
    }

    /**
     * Each call yields a new empty row.
     */
    @Override
    public RequestInputDBRow createRowInstance() { return new RequestInputDBRow(); }

    @Override
    public String getSchemaName() { return "CSS"; }

    @Override
    public String getTableName() { return "REQUEST_INPUT"; }

    @Override
    protected FlexLogger getLogger() { return LOG; }
}
