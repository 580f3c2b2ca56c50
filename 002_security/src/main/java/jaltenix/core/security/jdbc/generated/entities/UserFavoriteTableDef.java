/*
 * Defines the FF.FLX_USER_FAVORITE table for the data-access framework through one shared
 * instance: schema and table names, six column descriptors built in enum order, and creation of
 * empty UserFavoriteDBRow objects. AttributesEnum fixes each column's 1-based columnIndex and
 * 0-based attributeIndex, and UserFavoriteGenDBRow reads these into its slot constants, so the
 * enum order, the column list and the row accessors must stay aligned.
 */
package jaltenix.core.security.jdbc.generated.entities;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexLongDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexStringDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexTimestampDBColumn;
import jaltenix.core.security.jdbc.entities.UserFavoriteDBRow;
import jaltenix.core.security.jdbc.framework.FlexCoreSecurityServicesDBTable;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Table definition of FF.FLX_USER_FAVORITE (generated).
 */
public class UserFavoriteTableDef extends FlexCoreSecurityServicesDBTable<UserFavoriteDBRow> {

    private static final String CLZ_NAM = UserFavoriteTableDef.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);
    /**
     * Built during class initialization after LOG; it is the instance singleton() hands out and
     * the one UserFavoriteGenDBRow binds its rows to.
     */
    private static final UserFavoriteTableDef singleton = new UserFavoriteTableDef();

    private UserFavoriteTableDef() {
    }

    public static UserFavoriteTableDef singleton() {
        return singleton;
    }

    /**
     * A new constant needs a matching add in initStructure at the same position, or later columns'
     * list positions stop matching their attributeIndex.
     */
    public enum AttributesEnum {
        UserFavoriteId,
        ObjectId,
        ObjectType,
        UserId,
        CreatedOn,
        CreatedBy;

        /**
         * ObjectType, ordinal 2, yields column index 3 and attribute index 2.
         */
        public int columnIndex() {
            return 1 + this.ordinal();
        }

        public int attributeIndex() {
            return this.ordinal();
        }
    }

    @Override
    protected List<FlexDBColumn> initStructure() {
        // Only USER_FAVORITE_ID passes true as the first boolean; the table has creation columns
        // but no update or version columns.
        List<FlexDBColumn> columns = new ArrayList<>();
        columns.add(new FlexLongDBColumn(AttributesEnum.UserFavoriteId.columnIndex(), "USER_FAVORITE_ID", Types.NUMERIC, true, true, 20, AttributesEnum.UserFavoriteId.name()));
        columns.add(new FlexLongDBColumn(AttributesEnum.ObjectId.columnIndex(), "OBJECT_ID", Types.NUMERIC, false, true, 20, AttributesEnum.ObjectId.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.ObjectType.columnIndex(), "OBJECT_TYPE", Types.VARCHAR, false, true, 50, AttributesEnum.ObjectType.name()));
        columns.add(new FlexLongDBColumn(AttributesEnum.UserId.columnIndex(), "USER_ID", Types.NUMERIC, false, true, 20, AttributesEnum.UserId.name()));
        columns.add(new FlexTimestampDBColumn(AttributesEnum.CreatedOn.columnIndex(), "CREATED_ON", Types.TIMESTAMP, false, true, 0, AttributesEnum.CreatedOn.name()));
        columns.add(new FlexStringDBColumn(AttributesEnum.CreatedBy.columnIndex(), "CREATED_BY", Types.VARCHAR, false, true, 128, AttributesEnum.CreatedBy.name()));
        return columns;
    }

    @Override
    public String getSchemaName() {
        return "FF";
    }

    @Override
    public String getTableName() {
        return "FLX_USER_FAVORITE";
    }

    @Override
    protected FlexLogger getLogger() {
        return LOG;
    }

    @Override
    public UserFavoriteDBRow createRowInstance() {
        return new UserFavoriteDBRow();
    }
}
