/*
 * Binds the generic CRUD base to the run settings table, keyed by its id, and adds a lookup of
 * every settings row owned by one user.
 */
package jaltenix.css.model.jdbc;

import jaltenix.core.dataaccess.jdbc.FlexCrudDBAccess;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.css.model.jdbc.entities.RunSettingsDBRow;
import jaltenix.css.model.pojo.RunSettingsDataObject;

import java.sql.SQLException;
import java.util.List;

/**
 * Data access for the saved run settings of the users.
 */
public class RunSettingsDBAccess extends FlexCrudDBAccess<RunSettingsDataObject, RunSettingsDBRow, Long> {

    public RunSettingsDBAccess(FlexTransaction pTransaction) {
        super(pTransaction);
    }

    @Override
    protected FlexDBTable<RunSettingsDBRow> getTableDef() {
        return RunSettingsDBRow.getTableDef();
    }

    @Override
    protected Long getId(RunSettingsDataObject pDataObject) {
        // The key the base class uses to find the stored row for a data object.
        return pDataObject.getRunSettingsId();
    }

    public List<RunSettingsDataObject> getRunSettingsByUser(Long pUserId) throws SQLException {
        FlexDBQueryCriteria criteria = getTableDef().createQueryCriteria();
        // Filters only by owner id and asks for no ordering, so the settings come back in whatever
        // order the database returns.
        criteria.andEqual(RunSettingsDBRow.OWNERID_INDEX, pUserId);
        return mapToDataObjects(getTableDef().selectAll(getTransaction(), criteria));
    }
}
