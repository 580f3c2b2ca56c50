/*
 * Reads and writes preference rows for the user whose internal id is in the FlexContext user
 * profile. Every query filters by that id, so a caller only ever sees or changes the current
 * user's rows. getRow finds a row by user, key and application owner. The save method uses it to
 * insert a new row when none matches and otherwise to update only the stored value.
 */
package jaltenix.core.security.jdbc;

import jaltenix.core.dataaccess.jdbc.FlexDBAccess;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.security.jdbc.entities.FlxUserPreferenceDBRow;
import jaltenix.core.security.pojo.FlxUserPreferenceDataObject;
import jaltenix.ff.common.core.context.FlexContext;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The current user's preferences (FF.FLX_USER_PREFERENCE), one value per key and application.
 */
public class UserPreferenceDBAccess extends FlexDBAccess {

	public UserPreferenceDBAccess(FlexTransaction pFlexTransaction) {
		super(pFlexTransaction);
	}

	/**
	 * Returns null when the current user has no row for this key and application owner.
	 */
	public FlxUserPreferenceDataObject getUserPreferenceByKey(String pKey, String pApplicationOwner) throws SQLException {
		FlxUserPreferenceDBRow row = getRow(pKey, pApplicationOwner);
		return row == null ? null : row.toDataObject();
	}

	/**
	 * Returns an empty list, never null, when the user has no preferences.
	 */
	public List<FlxUserPreferenceDataObject> getUserPreferences() throws SQLException {
		FlexDBQueryCriteria criteria = FlxUserPreferenceDBRow.getTableDef().createQueryCriteria();
		criteria.andEqual(FlxUserPreferenceDBRow.USERID_INDEX, currentUserId());
		List<FlxUserPreferenceDataObject> result = new ArrayList<>();
		for (FlxUserPreferenceDBRow row : FlxUserPreferenceDBRow.getTableDef().selectAll(getTransaction(), criteria)) {
			result.add(row.toDataObject());
		}
		return result;
	}

	/**
	 * Stores the value under the preference's key and application for the current user.
	 */
	public FlxUserPreferenceDataObject saveUserPreference(FlxUserPreferenceDataObject pPojo) throws SQLException {
		// The key and application owner from the pojo decide whether this is an insert or an
		// update.
		FlxUserPreferenceDBRow row = getRow(pPojo.getFdUserPrefKey(), pPojo.getApplicationOwner());
		if (row == null) {
			row = FlxUserPreferenceDBRow.getTableDef().createNewRow(getTransaction());
			row.fromDataObject(pPojo);
			// Set after fromDataObject, so any user id carried by the pojo is replaced with the
			// current user's.
			row.setUserId(currentUserId());
			row.insert(getTransaction());
		} else {
			// On update only the value is copied; every other field in the pojo is ignored.
			row.setFdUserPrefValue(pPojo.getFdUserPrefValue());
			row.update(getTransaction());
		}
		return row.toDataObject();
	}

	private FlxUserPreferenceDBRow getRow(String pKey, String pApplicationOwner) throws SQLException {
		FlexDBQueryCriteria criteria = FlxUserPreferenceDBRow.getTableDef().createQueryCriteria();
		criteria.andEqual(FlxUserPreferenceDBRow.USERID_INDEX, currentUserId());
		criteria.andEqual(FlxUserPreferenceDBRow.FDUSERPREFKEY_INDEX, pKey);
		criteria.andEqual(FlxUserPreferenceDBRow.APPLICATIONOWNER_INDEX, pApplicationOwner);
		return FlxUserPreferenceDBRow.getTableDef().selectOne(getTransaction(), criteria);
	}

	/**
	 * The id is read on each call, so results follow whatever profile the context holds at that
	 * moment.
	 */
	private static Long currentUserId() {
		return FlexContext.singleton().getUserProfile().getUserInternalId();
	}
}
