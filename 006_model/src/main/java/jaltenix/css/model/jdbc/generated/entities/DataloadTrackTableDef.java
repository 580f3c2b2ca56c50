/*
 * Describes the CSS.DATALOAD_TRACK table as one shared instance. The nested enum fixes the
 * attribute order, initStructure builds one column per enum constant in that order, and
 * createRowInstance supplies the row class the framework fills. The row accessors take their
 * indexes from the same enum, so enum order, column list order and row slots must stay aligned.
 */
package jaltenix.css.model.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexLongDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexStringDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexTimestampDBColumn;
import jaltenix.css.model.jdbc.entities.DataloadTrackDBRow;
import jaltenix.css.model.jdbc.framework.CSSDBTable;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Table definition for the DATALOAD_TRACK table in the CSS schema.
 */
public class DataloadTrackTableDef extends CSSDBTable<DataloadTrackDBRow> {

    public enum AttributesEnum {
        DataloadTrackId, FileHash, FileName, CreatedOn, CreatedBy;

        /**
         * JDBC columns count from 1 and attribute slots from 0. So CreatedOn, ordinal 3, is column
         * 4 and attribute 3.
         */
        public int columnIndex() { return 1 + ordinal(); }

        public int attributeIndex() { return ordinal(); }
    }

    private static final String CLZ_NAM = DataloadTrackTableDef.class.getName();

    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    /**
     * Static fields initialize in textual order, so LOG is assigned before this instance is built.
     * Moving this line above LOG would leave LOG null during construction.
     */
    private static final DataloadTrackTableDef singleton = new DataloadTrackTableDef();

    private DataloadTrackTableDef() {
    }

    public static DataloadTrackTableDef singleton() {
        return singleton;
    }

    @Override
    protected List<FlexDBColumn> initStructure() {
        // Columns are added in enum order, so each column's list position equals its
        // attributeIndex.
        List<FlexDBColumn> columns = new ArrayList<>();
        columns.add(new FlexLongDBColumn(AttributesEnum.DataloadTrackId.columnIndex(), "DATALOAD_TRACK_ID", Types.NUMERIC, true, true, 20, AttributesEnum.DataloadTrackId.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.FileHash.columnIndex(), "FILE_HASH", Types.VARCHAR, false, true, 128, AttributesEnum.FileHash.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.FileName.columnIndex(), "FILE_NAME", Types.VARCHAR, false, true, 255, AttributesEnum.FileName.name()));
        columns.add(new FlexTimestampDBColumn(AttributesEnum.CreatedOn.columnIndex(), "CREATED_ON", Types.TIMESTAMP, false, true, 11, AttributesEnum.CreatedOn.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.CreatedBy.columnIndex(), "CREATED_BY", Types.VARCHAR, false, true, 128, AttributesEnum.CreatedBy.name()));
        return columns;
    }

    @Override
    public DataloadTrackDBRow createRowInstance() { return new DataloadTrackDBRow(); }

    @Override
    public String getSchemaName() { return "CSS"; }

    @Override
    public String getTableName() { return "DATALOAD_TRACK"; }

    @Override
    protected FlexLogger getLogger() { return LOG; }
}
