package jaltenix.core.security.cache;

import jaltenix.core.security.api.FlexCoreSecurityServicesTransaction;
import jaltenix.core.security.jdbc.UserDBAccess;
import jaltenix.core.security.pojo.FlxUserDataObject;
import jaltenix.ff.common.core.utils.TimedCache;

import java.sql.SQLException;
import java.time.Duration;

/**
 * The details of users by user name, read without permission checks (logins read them before the
 * user is known) and kept for a minute; a change of a user's row drops the entry.
 */
public class UserDetailsCache {
	private static final UserDetailsCache sSingleton = new UserDetailsCache();

	private final TimedCache<String, FlxUserDataObject> mCache = new TimedCache<>(Duration.ofMinutes(1).toMillis());

	private UserDetailsCache() {
	}

	public static UserDetailsCache singleton() {
		return sSingleton;
	}

	/**
	 * The user's details, or null for an unknown user.
	 */
	public FlxUserDataObject getUserDetails(String pUserName) {
		// A null name returns null without a lookup.
		if (pUserName == null) {
			return null;
		}
		FlxUserDataObject user = mCache.get(pUserName);
		if (user == null) {
			// A transaction of its own that only reads and is never committed.
			try (FlexCoreSecurityServicesTransaction transaction = new FlexCoreSecurityServicesTransaction("UserDetailsCache.getUserDetails")) {
				user = new UserDBAccess(transaction).getUserDataObjectByName(pUserName);
			} catch (SQLException e) {
				// SQLException is rethrown unchecked, with the cause kept.
				throw new IllegalStateException(e);
			}
			// Unknown users are not cached, so a user created later is found on the next call.
			if (user != null) {
				mCache.put(pUserName, user);
			}
		}
		return user;
	}

	/**
	 * Drops the entry so the next read goes to the database. A null name is ignored.
	 */
	public void remove(String pUserName) {
		if (pUserName != null) {
			mCache.remove(pUserName);
		}
	}
}
