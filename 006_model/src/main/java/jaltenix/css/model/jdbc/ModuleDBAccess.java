/*
 * Binds the generic CRUD base to the module table and uses a data object's module id as the key;
 * the base supplies the operations themselves.
 */
package jaltenix.css.model.jdbc;

import jaltenix.core.dataaccess.jdbc.FlexCrudDBAccess;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.css.model.jdbc.entities.ModuleDBRow;
import jaltenix.css.model.pojo.ModuleDataObject;

/**
 * Data access for the modules of the installed plugins.
 */
public class ModuleDBAccess extends FlexCrudDBAccess<ModuleDataObject, ModuleDBRow, Long> {

    public ModuleDBAccess(FlexTransaction pTransaction) {
        super(pTransaction);
    }

    @Override
    protected FlexDBTable<ModuleDBRow> getTableDef() {
        return ModuleDBRow.getTableDef();
    }

    @Override
    protected Long getId(ModuleDataObject pDataObject) {
        // The key the base class uses to find the stored row for a data object.
        return pDataObject.getModuleId();
    }
}
