/*
 * Describes the CSS.REQUEST_SECURITY table. One shared instance lists its six columns in
 * AttributesEnum order, names the schema and table, and creates empty RequestSecurityDBRow
 * objects. RequestSecurityGenDBRow takes its slot indexes from the same enum.
 */
package jaltenix.css.model.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexLongDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexStringDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexTimestampDBColumn;
import jaltenix.css.model.jdbc.entities.RequestSecurityDBRow;
import jaltenix.css.model.jdbc.framework.CSSDBTable;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Table definition for the REQUEST_SECURITY table in the CSS schema.
 */
public class RequestSecurityTableDef extends CSSDBTable<RequestSecurityDBRow> {

    /**
     * For example, ObjectType is ordinal 2, so its column position is 3 and its row slot is 2.
     */
    public enum AttributesEnum {
        RequestSecurityId, ObjectId, ObjectType, RequestId, CreatedOn, CreatedBy;

        /**
         * One-based position: the ordinal plus one.
         */
        public int columnIndex() { return 1 + ordinal(); }

        /**
         * Zero-based slot, equal to the ordinal.
         */
        public int attributeIndex() { return ordinal(); }
    }

    private static final String CLZ_NAM = RequestSecurityTableDef.class.getName();

    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    /**
     * Built at class initialization, after LOG, because static fields initialize in textual order.
     */
    private static final RequestSecurityTableDef singleton = new RequestSecurityTableDef();

    private RequestSecurityTableDef() {
    }

    /**
     * Returns the same instance on every call.
     */
    public static RequestSecurityTableDef singleton() {
        return singleton;
    }

    @Override
    protected List<FlexDBColumn> initStructure() {
        // Appended in enum order, so list position equals attributeIndex.
        List<FlexDBColumn> columns = new ArrayList<>();
        columns.add(new FlexLongDBColumn(AttributesEnum.RequestSecurityId.columnIndex(), "REQUEST_SECURITY_ID", Types.NUMERIC, true, true, 20, AttributesEnum.RequestSecurityId.name()));
        // OBJECT_ID passes false as its second flag, unlike every other column in this list.
        columns.add(new FlexLongDBColumn(AttributesEnum.ObjectId.columnIndex(), "OBJECT_ID", Types.NUMERIC, false, false, 20, AttributesEnum.ObjectId.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.ObjectType.columnIndex(), "OBJECT_TYPE", Types.VARCHAR, false, true, 50, AttributesEnum.ObjectType.name()));
        columns.add(new FlexLongDBColumn(AttributesEnum.RequestId.columnIndex(), "REQUEST_ID", Types.NUMERIC, false, true, 20, AttributesEnum.RequestId.name()));
        columns.add(new FlexTimestampDBColumn(AttributesEnum.CreatedOn.columnIndex(), "CREATED_ON", Types.TIMESTAMP, false, true, 11, AttributesEnum.CreatedOn.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.CreatedBy.columnIndex(), "CREATED_BY", Types.VARCHAR, false, true, 128, AttributesEnum.CreatedBy.name()));
        return columns;
    }

    /**
     * Returns a new empty row on each call.
     */
    @Override
    public RequestSecurityDBRow createRowInstance() { return new RequestSecurityDBRow(); }

    @Override
    public String getSchemaName() { return "CSS"; }

    @Override
    public String getTableName() { return "REQUEST_SECURITY"; }

    @Override
    protected FlexLogger getLogger() { return LOG; }
}
