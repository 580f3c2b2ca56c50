/*
 * Describes the CSS.ENVIRONMENT table as one shared instance. The nested enum fixes the order of
 * the eleven attributes, initStructure builds a typed column for each in that order, and
 * createRowInstance gives the framework an EnvironmentDBRow to fill. EnvironmentGenDBRow reads its
 * slot indexes from the same enum, so any change to the enum must be mirrored in the column list.
 */
package jaltenix.css.model.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexIntegerDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexLongDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexStringDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexTimestampDBColumn;
import jaltenix.css.model.jdbc.entities.EnvironmentDBRow;
import jaltenix.css.model.jdbc.framework.CSSDBTable;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Table definition for the ENVIRONMENT table in the CSS schema.
 */
public class EnvironmentTableDef extends CSSDBTable<EnvironmentDBRow> {

    public enum AttributesEnum {
        EnvironmentId, ApplicationType, Description, IsActive, Name, SecurityOverridden, CreatedOn, CreatedBy, UpdatedOn, UpdatedBy, VersionNumber;

        /**
         * For one constant, the column number is its ordinal plus 1 and the attribute slot is its
         * ordinal. IsActive, ordinal 3, is column 4 and slot 3.
         */
        public int columnIndex() { return 1 + ordinal(); }

        public int attributeIndex() { return ordinal(); }
    }

    private static final String CLZ_NAM = EnvironmentTableDef.class.getName();

    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    /**
     * Created during class initialization after LOG, since static fields run in textual order. The
     * private constructor means every caller of singleton() gets this same object.
     */
    private static final EnvironmentTableDef singleton = new EnvironmentTableDef();

    private EnvironmentTableDef() {
    }

    public static EnvironmentTableDef singleton() {
        return singleton;
    }

    @Override
    protected List<FlexDBColumn> initStructure() {
        // Adding columns in enum order keeps each column's list position equal to its attribute
        // index.
        List<FlexDBColumn> columns = new ArrayList<>();
        columns.add(new FlexLongDBColumn(AttributesEnum.EnvironmentId.columnIndex(), "ENVIRONMENT_ID", Types.NUMERIC, true, true, 20, AttributesEnum.EnvironmentId.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.ApplicationType.columnIndex(), "APPLICATION_TYPE", Types.VARCHAR, false, true, 50, AttributesEnum.ApplicationType.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.Description.columnIndex(), "DESCRIPTION", Types.VARCHAR, false, false, 4000, AttributesEnum.Description.name()));
        // IS_ACTIVE and SECURITY_OVERRIDDEN are CHAR with 1 declared and are held as String by
        // FlexStringDBColumn, so the row exposes them as String values.
        columns.add(new FlexStringDBColumn(AttributesEnum.IsActive.columnIndex(), "IS_ACTIVE", Types.CHAR, false, true, 1, AttributesEnum.IsActive.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.Name.columnIndex(), "NAME", Types.VARCHAR, false, true, 255, AttributesEnum.Name.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.SecurityOverridden.columnIndex(), "SECURITY_OVERRIDDEN", Types.CHAR, false, false, 1, AttributesEnum.SecurityOverridden.name()));
        columns.add(new FlexTimestampDBColumn(AttributesEnum.CreatedOn.columnIndex(), "CREATED_ON", Types.TIMESTAMP, false, true, 11, AttributesEnum.CreatedOn.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.CreatedBy.columnIndex(), "CREATED_BY", Types.VARCHAR, false, true, 128, AttributesEnum.CreatedBy.name()));
        columns.add(new FlexTimestampDBColumn(AttributesEnum.UpdatedOn.columnIndex(), "UPDATED_ON", Types.TIMESTAMP, false, true, 11, AttributesEnum.UpdatedOn.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.UpdatedBy.columnIndex(), "UPDATED_BY", Types.VARCHAR, false, true, 128, AttributesEnum.UpdatedBy.name()));
        // VERSION_NUMBER uses FlexIntegerDBColumn, so the row's getter casts to Integer while the
        // identifier columns cast to Long.
        columns.add(new FlexIntegerDBColumn(AttributesEnum.VersionNumber.columnIndex(), "VERSION_NUMBER", Types.NUMERIC, false, false, 8, AttributesEnum.VersionNumber.name()));
        return columns;
    }

    @Override
    public EnvironmentDBRow createRowInstance() { return new EnvironmentDBRow(); }

    @Override
    public String getSchemaName() { return "CSS"; }

    @Override
    public String getTableName() { return "ENVIRONMENT"; }

    @Override
    protected FlexLogger getLogger() { return LOG; }
}
