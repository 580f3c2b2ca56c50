package jaltenix.core.security.api;

import jaltenix.core.security.pojo.FlxUserDataObject;
import jaltenix.core.security.pojo.FlxUserPasswordResetTokenDataObject;
import jaltenix.core.security.utils.FlexTokenCipher;

/**
 * The email that sends a user the link to reset the password: the application URL with the reset
 * token, encrypted.
 */
public class PasswordResetEmail {
	private final FlxUserDataObject mUser;
	private final FlxUserPasswordResetTokenDataObject mToken;
	private final String mAppUrl;

	public PasswordResetEmail(FlxUserDataObject pUser, FlxUserPasswordResetTokenDataObject pToken, String pAppUrl) {
		mUser = pUser;
		mToken = pToken;
		mAppUrl = pAppUrl;
	}

	public String getResetLink() {
		return mAppUrl + "/next/#/reset-password?token=" + FlexTokenCipher.encrypt(mToken.getResetToken());
	}

	/**
	 * @return null or empty when sent, else the error text
	 */
	public String send() {
		return FlexEmail.send(mUser.getEmail(), "Password reset",
				"Hello " + mUser.getUserName() + ",\n\nA password reset was requested for your account. Open this link within a day to choose a new password:\n\n"
						+ getResetLink() + "\n\nIf you did not request it, ignore this email.\n");
	}
}
