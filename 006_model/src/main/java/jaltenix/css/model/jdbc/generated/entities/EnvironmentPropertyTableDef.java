/*
 * Describes the CSS.ENVIRONMENT_PROPERTY table as one shared instance. The nested enum sets the
 * attribute order, and initStructure turns each constant into a typed column at the matching
 * position. The schema and table names, together with createRowInstance, tell the framework where
 * the rows live and which row class to build. EnvironmentPropertyGenDBRow takes its indexes from
 * the same enum.
 */
package jaltenix.css.model.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexIntegerDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexLongDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexStringDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexTimestampDBColumn;
import jaltenix.css.model.jdbc.entities.EnvironmentPropertyDBRow;
import jaltenix.css.model.jdbc.framework.CSSDBTable;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Table definition for the ENVIRONMENT_PROPERTY table in the CSS schema.
 */
public class EnvironmentPropertyTableDef extends CSSDBTable<EnvironmentPropertyDBRow> {

    public enum AttributesEnum {
        EnvironmentPropertyId, CredentialId, EnvironmentId, PropertyCode, PropertyValue, CreatedOn, CreatedBy, UpdatedOn, UpdatedBy, VersionNumber;

        /**
         * For the same constant, column numbers count from 1 and attribute slots from 0.
         * PropertyCode has ordinal 3, so it is column 4 and slot 3.
         */
        public int columnIndex() { return 1 + ordinal(); }

        public int attributeIndex() { return ordinal(); }
    }

    private static final String CLZ_NAM = EnvironmentPropertyTableDef.class.getName();

    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    /**
     * Static fields initialize top to bottom, so CLZ_NAM and LOG are set before this instance is
     * constructed. The private constructor keeps it the only instance.
     */
    private static final EnvironmentPropertyTableDef singleton = new EnvironmentPropertyTableDef();

    private EnvironmentPropertyTableDef() {
    }

    public static EnvironmentPropertyTableDef singleton() {
        return singleton;
    }

    @Override
    protected List<FlexDBColumn> initStructure() {
        // Columns are added in enum order, so position i in the list holds the column numbered i +
        // 1. Each column class's Java type matches the cast in the row's accessor: Long for the
        // identifiers and Integer for VERSION_NUMBER.
        List<FlexDBColumn> columns = new ArrayList<>();
        columns.add(new FlexLongDBColumn(AttributesEnum.EnvironmentPropertyId.columnIndex(), "ENVIRONMENT_PROPERTY_ID", Types.NUMERIC, true, true, 20, AttributesEnum.EnvironmentPropertyId.name()));
        columns.add(new FlexLongDBColumn(AttributesEnum.CredentialId.columnIndex(), "CREDENTIAL_ID", Types.NUMERIC, false, false, 20, AttributesEnum.CredentialId.name()));
        columns.add(new FlexLongDBColumn(AttributesEnum.EnvironmentId.columnIndex(), "ENVIRONMENT_ID", Types.NUMERIC, false, true, 20, AttributesEnum.EnvironmentId.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.PropertyCode.columnIndex(), "PROPERTY_CODE", Types.VARCHAR, false, true, 255, AttributesEnum.PropertyCode.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.PropertyValue.columnIndex(), "PROPERTY_VALUE", Types.VARCHAR, false, false, 4000, AttributesEnum.PropertyValue.name()));
        columns.add(new FlexTimestampDBColumn(AttributesEnum.CreatedOn.columnIndex(), "CREATED_ON", Types.TIMESTAMP, false, true, 11, AttributesEnum.CreatedOn.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.CreatedBy.columnIndex(), "CREATED_BY", Types.VARCHAR, false, true, 128, AttributesEnum.CreatedBy.name()));
        columns.add(new FlexTimestampDBColumn(AttributesEnum.UpdatedOn.columnIndex(), "UPDATED_ON", Types.TIMESTAMP, false, true, 11, AttributesEnum.UpdatedOn.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.UpdatedBy.columnIndex(), "UPDATED_BY", Types.VARCHAR, false, true, 128, AttributesEnum.UpdatedBy.name()));
        // VERSION_NUMBER is a FlexIntegerDBColumn with NUMERIC type and 8 declared, while the
        // identifiers use FlexLongDBColumn with 20.
        columns.add(new FlexIntegerDBColumn(AttributesEnum.VersionNumber.columnIndex(), "VERSION_NUMBER", Types.NUMERIC, false, false, 8, AttributesEnum.VersionNumber.name()));
        return columns;
    }

    @Override
    public EnvironmentPropertyDBRow createRowInstance() { return new EnvironmentPropertyDBRow(); }

    @Override
    public String getSchemaName() { return "CSS"; }

    @Override
    public String getTableName() { return "ENVIRONMENT_PROPERTY"; }

    @Override
    protected FlexLogger getLogger() { return LOG; }
}
