/*
 * Describes the CSS.CSS_LICENSE_INFO table: seven attributes in a fixed enum order, one shared
 * instance that builds the matching column list, and a factory for LicenseInfoDBRow rows.
 * LicenseInfoGenDBRow reads its attribute positions from this enum, so reordering the constants
 * here changes which slot every accessor there uses.
 */
package jaltenix.css.model.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexIntegerDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexLongDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexStringDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexTimestampDBColumn;
import jaltenix.css.model.jdbc.entities.LicenseInfoDBRow;
import jaltenix.css.model.jdbc.framework.CSSDBTable;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Table definition for the CSS_LICENSE_INFO table in the CSS schema.
 */
public class LicenseInfoTableDef extends CSSDBTable<LicenseInfoDBRow> {

    /**
     * The ordinals drive both indexes, for example LicenseKey is attribute 1 and column 2.
     */
    public enum AttributesEnum {
        LicenseInfoId, LicenseKey, CreatedOn, CreatedBy, UpdatedOn, UpdatedBy, VersionNumber;

        public int columnIndex() { return 1 + ordinal(); }

        public int attributeIndex() { return ordinal(); }
    }

    private static final String CLZ_NAM = LicenseInfoTableDef.class.getName();

    /**
     * Set before singleton because static fields are initialized in declaration order.
     */
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    /**
     * An eager single instance; the private constructor prevents any others.
     */
    private static final LicenseInfoTableDef singleton = new LicenseInfoTableDef();

    private LicenseInfoTableDef() {
    }

    public static LicenseInfoTableDef singleton() {
        return singleton;
    }

    @Override
    protected List<FlexDBColumn> initStructure() {
        // Built fresh on each call, with one entry per enum constant in the same order. Ids map to
        // Long and VERSION_NUMBER maps to Integer.
        List<FlexDBColumn> columns = new ArrayList<>();
        // Only this id column has its first boolean flag set to true.
        columns.add(new FlexLongDBColumn(AttributesEnum.LicenseInfoId.columnIndex(), "LICENSE_INFO_ID", Types.NUMERIC, true, true, 20, AttributesEnum.LicenseInfoId.name()));
        // LICENSE_KEY is a VARCHAR whose size argument, 4000, is the largest in this table.
        columns.add(new FlexStringDBColumn(AttributesEnum.LicenseKey.columnIndex(), "LICENSE_KEY", Types.VARCHAR, false, true, 4000, AttributesEnum.LicenseKey.name()));
        columns.add(new FlexTimestampDBColumn(AttributesEnum.CreatedOn.columnIndex(), "CREATED_ON", Types.TIMESTAMP, false, true, 11, AttributesEnum.CreatedOn.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.CreatedBy.columnIndex(), "CREATED_BY", Types.VARCHAR, false, true, 128, AttributesEnum.CreatedBy.name()));
        columns.add(new FlexTimestampDBColumn(AttributesEnum.UpdatedOn.columnIndex(), "UPDATED_ON", Types.TIMESTAMP, false, true, 11, AttributesEnum.UpdatedOn.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.UpdatedBy.columnIndex(), "UPDATED_BY", Types.VARCHAR, false, true, 128, AttributesEnum.UpdatedBy.name()));
        columns.add(new FlexIntegerDBColumn(AttributesEnum.VersionNumber.columnIndex(), "VERSION_NUMBER", Types.NUMERIC, false, false, 8, AttributesEnum.VersionNumber.name()));
        return columns;
    }

    @Override
    public LicenseInfoDBRow createRowInstance() { return new LicenseInfoDBRow(); }

    @Override
    public String getSchemaName() { return "CSS"; }

    /**
     * The table name differs from the class name: it is CSS_LICENSE_INFO, not LICENSE_INFO.
     */
    @Override
    public String getTableName() { return "CSS_LICENSE_INFO"; }

    @Override
    protected FlexLogger getLogger() { return LOG; }
}
