/*
 * Describes the CSS.PROCESS_DEFINITION_SCOPE table: its schema and table name, its nine typed
 * columns, and the row class created for it. AttributesEnum fixes column order, and both
 * initStructure and ProcessDefinitionScopeGenDBRow derive their indexes from it. A single
 * instance, built when the class initializes, is shared through singleton().
 */
package jaltenix.css.model.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexClobDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexIntegerDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexLongDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexStringDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexTimestampDBColumn;
import jaltenix.css.model.jdbc.entities.ProcessDefinitionScopeDBRow;
import jaltenix.css.model.jdbc.framework.CSSDBTable;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Table definition for the PROCESS_DEFINITION_SCOPE table in the CSS schema.
 */
public class ProcessDefinitionScopeTableDef extends CSSDBTable<ProcessDefinitionScopeDBRow> {

    /**
     * Order is significant: columnIndex is 1 + ordinal, a one-based position, and attributeIndex
     * is the ordinal itself, so ScopeData, the fourth constant, has column 4 and attribute 3.
     * Inserting a constant renumbers every later one.
     */
    public enum AttributesEnum {
        ProcessDefinitionScopeId, Code, ProcessDefinitionId, ScopeData, CreatedOn, CreatedBy, UpdatedOn, UpdatedBy, VersionNumber;

        public int columnIndex() { return 1 + ordinal(); }

        public int attributeIndex() { return ordinal(); }
    }

    private static final String CLZ_NAM = ProcessDefinitionScopeTableDef.class.getName();

    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    /**
     * Declared after LOG because static fields initialize in textual order, so a getLogger() call
     * during construction sees the logger already assigned.
     */
    private static final ProcessDefinitionScopeTableDef singleton = new ProcessDefinitionScopeTableDef();

    private ProcessDefinitionScopeTableDef() {
    }

    public static ProcessDefinitionScopeTableDef singleton() {
        return singleton;
    }

    @Override
    protected List<FlexDBColumn> initStructure() {
        // Each column takes its position and attribute name from the enum and is added in enum
        // order, so list position n matches attributeIndex n.
        List<FlexDBColumn> columns = new ArrayList<>();
        columns.add(new FlexLongDBColumn(AttributesEnum.ProcessDefinitionScopeId.columnIndex(), "PROCESS_DEFINITION_SCOPE_ID", Types.NUMERIC, true, true, 20, AttributesEnum.ProcessDefinitionScopeId.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.Code.columnIndex(), "CODE", Types.VARCHAR, false, true, 50, AttributesEnum.Code.name()));
        columns.add(new FlexLongDBColumn(AttributesEnum.ProcessDefinitionId.columnIndex(), "PROCESS_DEFINITION_ID", Types.NUMERIC, false, true, 20, AttributesEnum.ProcessDefinitionId.name()));
        // This is the only column here that uses FlexClobDBColumn and Types.CLOB, and the row
        // class exposes it as a String. Its second boolean is false, as for VERSION_NUMBER, while
        // every other column has true.
        columns.add(new FlexClobDBColumn(AttributesEnum.ScopeData.columnIndex(), "SCOPE_DATA", Types.CLOB, false, false, 4000, AttributesEnum.ScopeData.name()));
        columns.add(new FlexTimestampDBColumn(AttributesEnum.CreatedOn.columnIndex(), "CREATED_ON", Types.TIMESTAMP, false, true, 11, AttributesEnum.CreatedOn.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.CreatedBy.columnIndex(), "CREATED_BY", Types.VARCHAR, false, true, 128, AttributesEnum.CreatedBy.name()));
        columns.add(new FlexTimestampDBColumn(AttributesEnum.UpdatedOn.columnIndex(), "UPDATED_ON", Types.TIMESTAMP, false, true, 11, AttributesEnum.UpdatedOn.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.UpdatedBy.columnIndex(), "UPDATED_BY", Types.VARCHAR, false, true, 128, AttributesEnum.UpdatedBy.name()));
        columns.add(new FlexIntegerDBColumn(AttributesEnum.VersionNumber.columnIndex(), "VERSION_NUMBER", Types.NUMERIC, false, false, 8, AttributesEnum.VersionNumber.name()));
        return columns;
    }

    @Override
    public ProcessDefinitionScopeDBRow createRowInstance() { return new ProcessDefinitionScopeDBRow(); }

    @Override
    public String getSchemaName() { return "CSS"; }

    @Override
    public String getTableName() { return "PROCESS_DEFINITION_SCOPE"; }

    @Override
    protected FlexLogger getLogger() { return LOG; }
}
