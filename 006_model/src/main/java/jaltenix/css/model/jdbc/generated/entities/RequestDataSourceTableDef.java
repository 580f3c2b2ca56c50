/*
 * Describes the CSS.REQUEST_DATA_SOURCE table to the JDBC framework. One shared instance lists its
 * seven columns in AttributesEnum order, names the schema and table, and makes empty
 * RequestDataSourceDBRow objects. Column positions and attribute slots both come from the enum, so
 * they stay in step with it.
 */
package jaltenix.css.model.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexIntegerDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexLongDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexStringDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexTimestampDBColumn;
import jaltenix.css.model.jdbc.entities.RequestDataSourceDBRow;
import jaltenix.css.model.jdbc.framework.CSSDBTable;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Table definition for the REQUEST_DATA_SOURCE table in the CSS schema.
 */
public class RequestDataSourceTableDef extends CSSDBTable<RequestDataSourceDBRow> {

    /**
     * Each constant's ordinal fixes its position. Moving a constant shifts the indexes of that
     * constant and of every constant after it.
     */
    public enum AttributesEnum {
        RequestDataSourceId, RequestId, SortNumber, SourceId, SourceType, CreatedOn, CreatedBy;

        /**
         * One-based position. For example, SortNumber has ordinal 2, so its columnIndex is 3.
         */
        public int columnIndex() { return 1 + ordinal(); }

        /**
         * Zero-based slot for the same attribute. SortNumber gives 2, one less than its
         * columnIndex.
         */
        public int attributeIndex() { return ordinal(); }
    }

    private static final String CLZ_NAM = RequestDataSourceTableDef.class.getName();

    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    /**
     * Built eagerly when the class initializes. Static fields initialize in textual order, so
     * CLZ_NAM and LOG are already set when this instance is created.
     */
    private static final RequestDataSourceTableDef singleton = new RequestDataSourceTableDef();

    /**
     * Private, so singleton() is the only way to reach an instance.
     */
    private RequestDataSourceTableDef() {
    }

    public static RequestDataSourceTableDef singleton() {
        return singleton;
    }

    @Override
    protected List<FlexDBColumn> initStructure() {
        // Columns are appended in enum order, so a column's place in this list equals its
        // attributeIndex.
        List<FlexDBColumn> columns = new ArrayList<>();
        // Only this id column passes true as the first flag.
        columns.add(new FlexLongDBColumn(AttributesEnum.RequestDataSourceId.columnIndex(), "REQUEST_DATA_SOURCE_ID", Types.NUMERIC, true, true, 20, AttributesEnum.RequestDataSourceId.name()));
        columns.add(new FlexLongDBColumn(AttributesEnum.RequestId.columnIndex(), "REQUEST_ID", Types.NUMERIC, false, true, 20, AttributesEnum.RequestId.name()));
        // SortNumber is the only column here whose second flag is false. It is also the only
        // Integer column, with size 8 where the Long columns use 20.
        columns.add(new FlexIntegerDBColumn(AttributesEnum.SortNumber.columnIndex(), "SORT_NUMBER", Types.NUMERIC, false, false, 8, AttributesEnum.SortNumber.name()));
        columns.add(new FlexLongDBColumn(AttributesEnum.SourceId.columnIndex(), "SOURCE_ID", Types.NUMERIC, false, true, 20, AttributesEnum.SourceId.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.SourceType.columnIndex(), "SOURCE_TYPE", Types.VARCHAR, false, true, 50, AttributesEnum.SourceType.name()));
        columns.add(new FlexTimestampDBColumn(AttributesEnum.CreatedOn.columnIndex(), "CREATED_ON", Types.TIMESTAMP, false, true, 11, AttributesEnum.CreatedOn.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.CreatedBy.columnIndex(), "CREATED_BY", Types.VARCHAR, false, true, 128, AttributesEnum.CreatedBy.name()));
        return columns;
    }

    /**
     * Returns a new empty row on each call.
     */
    @Override
    public RequestDataSourceDBRow createRowInstance() { return new RequestDataSourceDBRow(); }

    @Override
    public String getSchemaName() { return "CSS"; }

    @Override
    public String getTableName() { return "REQUEST_DATA_SOURCE"; }

    @Override
    protected FlexLogger getLogger() { return LOG; }
}
