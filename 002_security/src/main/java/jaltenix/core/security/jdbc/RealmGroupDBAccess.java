package jaltenix.core.security.jdbc;

import jaltenix.core.dataaccess.jdbc.FlexDBAccess;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.security.jdbc.entities.FlxRealmGroupDBRow;
import jaltenix.core.security.jdbc.entities.FlxRealmGroupMapDBRow;
import jaltenix.core.security.pojo.FlxRealmGroupDataObject;
import jaltenix.core.security.pojo.FlxRealmGroupMapDataObject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The mappings of an external realm group to groups of the application (FF.FLX_REALM_GROUP_MAP).
 */
public class RealmGroupDBAccess extends FlexDBAccess {

	public RealmGroupDBAccess(FlexTransaction pFlexTransaction) {
		super(pFlexTransaction);
	}

	/**
	 * Maps the realm group to exactly the groups of the data object's mappings; a data object without
	 * mappings leaves them as they are.
	 *
	 * @return whether a mapping was added or removed
	 */
	public boolean manageRealmGroupMapRows(FlxRealmGroupDBRow pRow, FlxRealmGroupDataObject pPojo) throws SQLException {
		// A null list leaves the mappings untouched, but an empty list removes them all.
		if (pPojo.getRealmGroupMappings() == null) {
			return false;
		}
		// "missing" starts as the wanted group ids. Each existing row takes its id out of it, rows
		// whose id is not wanted are deleted, and the ids left over are inserted. Example: wanted
		// [1, 2] with rows for 2 and 3 deletes 3, inserts 1 and returns true.
		List<Long> missing = new ArrayList<>();
		for (FlxRealmGroupMapDataObject mapping : pPojo.getRealmGroupMappings()) {
			missing.add(mapping.getFdGroupId());
		}
		boolean changed = false;
		for (FlxRealmGroupMapDBRow mapRow : pRow.getFdRealmGroupMapDBRows()) {
			// remove takes out one occurrence only. If an id is given twice with one existing row,
			// the second copy is left and inserted again.
			if (!missing.remove(mapRow.getFdGroupId())) {
				mapRow.delete(getTransaction());
				changed = true;
			}
		}
		for (Long groupId : missing) {
			FlxRealmGroupMapDBRow mapRow = FlxRealmGroupMapDBRow.getTableDef().createNewRow(getTransaction());
			mapRow.setRealmGroupId(pRow.getRealmGroupId());
			mapRow.setFdGroupId(groupId);
			mapRow.insert(getTransaction());
			changed = true;
		}
		return changed;
	}
}
