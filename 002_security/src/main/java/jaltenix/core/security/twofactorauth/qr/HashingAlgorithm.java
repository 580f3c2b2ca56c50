package jaltenix.core.security.twofactorauth.qr;

/**
 * HMAC algorithms of time-based one-time passcodes, with the name an authenticator app expects in
 * the otpauth URI.
 */
public enum HashingAlgorithm {
	/**
	 * The first name is the Mac algorithm passed to the JCA. The second is written into the
	 * otpauth URI, so neither can be renamed freely.
	 */
	SHA1("HmacSHA1", "SHA1"),
	SHA256("HmacSHA256", "SHA256"),
	SHA512("HmacSHA512", "SHA512");

	private final String mHmacAlgorithm;
	private final String mFriendlyName;

	HashingAlgorithm(String pHmacAlgorithm, String pFriendlyName) {
		mHmacAlgorithm = pHmacAlgorithm;
		mFriendlyName = pFriendlyName;
	}

	public String getHmacAlgorithm() {
		return mHmacAlgorithm;
	}

	public String getFriendlyName() {
		return mFriendlyName;
	}
}
