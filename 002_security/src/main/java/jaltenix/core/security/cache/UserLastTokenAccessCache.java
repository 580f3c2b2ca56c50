package jaltenix.core.security.cache;

/**
 * API tokens whose last access was recorded within the last hour.
 */
public class UserLastTokenAccessCache extends RecordedRecentlyCache {
	private static final UserLastTokenAccessCache sSingleton = new UserLastTokenAccessCache();

	private UserLastTokenAccessCache() {
	}

	public static UserLastTokenAccessCache singleton() {
		return sSingleton;
	}

	public boolean isUpdatedTokenLastAccessedOn(String pTokenHash) {
		// False only for the first call per token hash within the hour; true for repeats.
		return isRecorded(pTokenHash);
	}
}
