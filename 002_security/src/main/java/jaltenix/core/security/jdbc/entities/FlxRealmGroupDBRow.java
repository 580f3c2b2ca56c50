/*
 * Row of an external realm's group. On creation it takes a fresh id. Its mapping rows are read
 * lazily through a join on realm group id and cached in a transient field. Deleting the group
 * deletes those mappings first.
 */
package jaltenix.core.security.jdbc.entities;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexRowJoinDef;
import jaltenix.core.dataaccess.jdbc.internal.ReadJoinedDBRows;
import jaltenix.core.security.jdbc.generated.entities.FlxRealmGroupGenDBRow;

import java.sql.SQLException;
import java.util.List;

/**
 * Row of FF.FLX_REALM_GROUP: a group of an external realm, mapped to groups of this application
 * through FF.FLX_REALM_GROUP_MAP.
 */
public class FlxRealmGroupDBRow extends FlxRealmGroupGenDBRow {
    private static final long serialVersionUID = 1L;

    /**
     * Null until read or set; transient, so it is not serialized.
     */
    private transient List<FlxRealmGroupMapDBRow> mGroupMapRows;

    @Override
    protected void _initializeCalledFromCreate(FlexTransaction pTxn) throws SQLException {
        super._initializeCalledFromCreate(pTxn);
        this.setRealmGroupId(_nextId());
    }

    /**
     * The mappings go with the group.
     */
    @Override
    public void _beforeDelete(FlexTransaction pTxn) throws SQLException {
        super._beforeDelete(pTxn);
        // Mappings are deleted before the group row. They are read through the current transaction
        // rather than pTxn, and a cached list is reused.
        for (FlxRealmGroupMapDBRow mapRow : getFdRealmGroupMapDBRows()) {
            mapRow.delete(pTxn);
        }
    }

    public FlexRowJoinDef<FlxRealmGroupDBRow, FlxRealmGroupMapDBRow> getFdRealmGroupMapJoinDef() {
        // Joins this group's id to the realm group id column of the mapping rows.
        return new FlexRowJoinDef<FlxRealmGroupDBRow, FlxRealmGroupMapDBRow>("FdRealmGroupMapDBRows")
                .parent(getDef(), REALMGROUPID_INDEX)
                .child(FlxRealmGroupMapDBRow.getTableDef(), FlxRealmGroupMapDBRow.REALMGROUPID_INDEX);
    }

    public void setFdRealmGroupMapDBRows(List<FlxRealmGroupMapDBRow> pRows) {
        mGroupMapRows = pRows;
    }

    public List<FlxRealmGroupMapDBRow> getFdRealmGroupMapDBRows() throws SQLException {
        if (mGroupMapRows == null) {
            // The field is returned after the read, so the rows reach it only through
            // setFdRealmGroupMapDBRows. Once loaded, the list is never reread.
            new ReadJoinedDBRows<FlxRealmGroupDBRow, FlxRealmGroupMapDBRow>(FlexTransaction.getCurrent(), this, getFdRealmGroupMapJoinDef()).readChildRows();
        }
        return mGroupMapRows;
    }
}
