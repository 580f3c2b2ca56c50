/*
 * Holds a user's failed-login count and last failure time, and decides from global settings
 * whether the account is locked. It is locked when the count has reached the configured maximum
 * and, if both an auto-unlock duration and a last failure time exist, that many minutes have not
 * yet passed since the last failure.
 */
package jaltenix.core.security.pojo;

import jaltenix.core.services.settings.FlexSettingsProviderFactory;
import jaltenix.ff.common.core.pojos.BasePOJO;

import java.sql.Timestamp;

public class UserAccountStatus extends BasePOJO {
	private static final long serialVersionUID = -5359922295344583234L;

	private final Integer mLoginFailedAttempts;
	private final Timestamp mLastLoginFailedOn;

	public UserAccountStatus(Integer pLoginFailedAttempts, Timestamp pLastLoginFailedOn) {
		mLoginFailedAttempts = pLoginFailedAttempts;
		mLastLoginFailedOn = pLastLoginFailedOn;
	}

	public boolean isLocked() {
		int maxFailedLoginAttempts = FlexSettingsProviderFactory.getInstance().getFailedLoginAttemptsBeforeAccountLock();
		Integer autoUnlockDuration = FlexSettingsProviderFactory.getInstance().getUserAutoUnlockDuration();
		// Starts true so that without a duration or a timestamp the lock never ends by time alone.
		boolean isWithinLockedWindow = true;

		if ((autoUnlockDuration != null) && (mLastLoginFailedOn != null)) {
			// Minutes to milliseconds, for example 30 gives 1,800,000.
			long autoUnlockDurationMillis = autoUnlockDuration * 60 * 1000L;
			long lockedWindowEndTime = mLastLoginFailedOn.getTime() + autoUnlockDurationMillis;

			isWithinLockedWindow = (lockedWindowEndTime > System.currentTimeMillis());
		}

		// A null count never counts as locked.
		return (mLoginFailedAttempts != null) && (mLoginFailedAttempts >= maxFailedLoginAttempts) &&
			isWithinLockedWindow;
	}
}
