/*
 * Reads and saves the current user's preferences through UserPreferenceDBAccess. Each public
 * method opens its own named transaction with try-with-resources and closes it when the method
 * ends. Any exception is passed to handleException, and what that returns is thrown.
 */
package jaltenix.core.security.api;

import jaltenix.core.security.jdbc.UserPreferenceDBAccess;
import jaltenix.core.security.pojo.FlxUserPreferenceDataObject;

import java.util.List;

/**
 * The current user's preferences.
 */
public class UserPreferenceAPI extends FlexCoreSecurityServicesAPI {

	public FlxUserPreferenceDataObject getUserPreferenceByKey(String pKey, String pApplicationOwner) {
		try (FlexCoreSecurityServicesTransaction transaction = initiateTransaction("getUserPreferenceByKey")) {
			return new UserPreferenceDBAccess(transaction).getUserPreferenceByKey(pKey, pApplicationOwner);
		} catch (Exception e) {
			throw handleException(e);
		}
	}

	public List<FlxUserPreferenceDataObject> getUserPreferences() {
		try (FlexCoreSecurityServicesTransaction transaction = initiateTransaction("getUserPreferences")) {
			return new UserPreferenceDBAccess(transaction).getUserPreferences();
		} catch (Exception e) {
			throw handleException(e);
		}
	}

	public FlxUserPreferenceDataObject saveUserPreference(FlxUserPreferenceDataObject pPojo) {
		try (FlexCoreSecurityServicesTransaction transaction = initiateTransaction("saveUserPreference")) {
			FlxUserPreferenceDataObject result = new UserPreferenceDBAccess(transaction).saveUserPreference(pPojo);
			// Only the save commits, and only after saveUserPreference has returned. An exception
			// thrown by the save jumps to the catch and skips the commit. The two reads never
			// commit.
			transaction.commit();
			return result;
		} catch (Exception e) {
			throw handleException(e);
		}
	}
}
