/*
 * Creates shared secrets, builds the otpauth URI that carries a secret, and computes and checks
 * codes. isValidCode calls getCode once per time step. getCode turns the Base32 secret back into
 * key bytes through decode, the inverse of the encoding in generateSecret. The algorithm, digit
 * count and period all come from the constants class, so the URI and the check use the same
 * settings.
 */
package jaltenix.core.security.twofactorauth;

import jaltenix.core.security.FlexCoreSecurityServicesConstants;
import jaltenix.core.security.twofactorauth.qr.HashingAlgorithm;

import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Time-based one-time passcodes (RFC 6238) with the defaults of FlexCoreSecurityServicesConstants:
 * shared secrets in Base32 as authenticator apps read them.
 */
public final class FlexTotp {
	private static final String BASE32 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";
	private static final SecureRandom RANDOM = new SecureRandom();

	private FlexTotp() {
	}

	/**
	 * A new random shared secret of 160 bits, Base32.
	 */
	public static String generateSecret() {
		// 20 bytes are 160 bits, which is exactly 32 Base32 characters, so no bits are left over
		// and no padding is needed.
		byte[] bytes = new byte[20];
		RANDOM.nextBytes(bytes);
		StringBuilder sb = new StringBuilder();
		int buffer = 0;
		int bits = 0;
		for (byte b : bytes) {
			buffer = (buffer << 8) | (b & 0xff);
			bits += 8;
			while (bits >= 5) {
				// This takes the top 5 of the bits not yet written. Bits above them in buffer are
				// stale and are cut off by & 31.
				sb.append(BASE32.charAt((buffer >> (bits - 5)) & 31));
				bits -= 5;
			}
		}
		return sb.toString();
	}

	/**
	 * The otpauth URI an authenticator app reads (from a QR code) to add the account.
	 */
	public static String getUri(String pIssuer, String pAccount, String pSecret) {
		// URLEncoder writes a space as +, which is a literal plus in a URI path, so each + becomes
		// %20. The colon between issuer and account is encoded too.
		String label = URLEncoder.encode(pIssuer + ":" + pAccount, StandardCharsets.UTF_8).replace("+", "%20");
		return "otpauth://totp/" + label + "?secret=" + pSecret + "&issuer=" + URLEncoder.encode(pIssuer, StandardCharsets.UTF_8).replace("+", "%20")
				+ "&algorithm=" + FlexCoreSecurityServicesConstants.DEFAULT_TWO_FACTOR_AUTH_HASHING_ALGORITHM.getFriendlyName()
				+ "&digits=" + FlexCoreSecurityServicesConstants.DEFAULT_TWO_FACTOR_AUTH_DIGITS
				+ "&period=" + FlexCoreSecurityServicesConstants.DEFAULT_TWO_FACTOR_AUTH_PERIOD;
	}

	/**
	 * The code for the secret at the given time.
	 */
	public static String getCode(String pSecret, long pEpochSeconds) {
		HashingAlgorithm algorithm = FlexCoreSecurityServicesConstants.DEFAULT_TWO_FACTOR_AUTH_HASHING_ALGORITHM;
		int digits = FlexCoreSecurityServicesConstants.DEFAULT_TWO_FACTOR_AUTH_DIGITS;
		// This is integer division. With a 30 second period, seconds 0 to 29 give counter 0 and
		// seconds 30 to 59 give counter 1.
		long counter = pEpochSeconds / FlexCoreSecurityServicesConstants.DEFAULT_TWO_FACTOR_AUTH_PERIOD;
		try {
			Mac mac = Mac.getInstance(algorithm.getHmacAlgorithm());
			mac.init(new SecretKeySpec(decode(pSecret), "RAW"));
			byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(counter).array());
			// The low 4 bits of the last byte pick an offset from 0 to 15, so the four bytes read
			// end at index 18 at most, inside even a 20 byte SHA-1 hash. The & 0x7f that follows
			// keeps the result non-negative.
			int offset = hash[hash.length - 1] & 0xf;
			int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16) | ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
			// Example for 6 digits: 1234567890 % 1000000 is 567890, and a result of 42 is padded
			// to 000042.
			return String.format("%0" + digits + "d", binary % (int) Math.pow(10, digits));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Whether the code is the secret's for now or for the period just before or after (clock skew).
	 */
	public static boolean isValidCode(String pSecret, String pCode) {
		long now = System.currentTimeMillis() / 1000;
		int period = FlexCoreSecurityServicesConstants.DEFAULT_TWO_FACTOR_AUTH_PERIOD;
		// This tries one period before now, now itself, and one period after, so a code is
		// accepted across three consecutive steps.
		for (int i = -1; i <= 1; i++) {
			if (getCode(pSecret, now + (long) i * period).equals(pCode)) {
				return true;
			}
		}
		return false;
	}

	private static byte[] decode(String pSecret) {
		String secret = pSecret.replace("=", "").replace(" ", "").toUpperCase();
		// Each character holds 5 bits, so 32 characters give 160 / 8 = 20 bytes. Trailing bits
		// that do not fill a byte are dropped.
		ByteBuffer out = ByteBuffer.allocate(secret.length() * 5 / 8);
		int buffer = 0;
		int bits = 0;
		for (char c : secret.toCharArray()) {
			int value = BASE32.indexOf(c);
			if (value < 0) {
				throw new IllegalArgumentException("Invalid Base32 secret");
			}
			buffer = (buffer << 5) | value;
			bits += 5;
			if (bits >= 8) {
				out.put((byte) (buffer >> (bits - 8)));
				bits -= 8;
			}
		}
		return out.array();
	}
}
