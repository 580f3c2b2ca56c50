package jaltenix.core.security.cache;

/**
 * Users whose last login time was recorded within the last hour.
 */
public class UserLastLoginCache extends RecordedRecentlyCache {
	private static final UserLastLoginCache sSingleton = new UserLastLoginCache();

	private UserLastLoginCache() {
	}

	public static UserLastLoginCache singleton() {
		return sSingleton;
	}

	public boolean isUpdatedUserLastLogin(String pUserName) {
		// False only for the first call per user name within the hour; true for repeats.
		return isRecorded(pUserName);
	}
}
