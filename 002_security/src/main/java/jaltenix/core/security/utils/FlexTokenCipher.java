package jaltenix.core.security.utils;

import jaltenix.core.services.settings.FlexSettingsProviderFactory;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Tokens: random values, their stored hashes, and the encrypted form in which a token leaves the
 * server in a link (password reset), AES-GCM under the server's cipher key as URL-safe Base64.
 */
public final class FlexTokenCipher {
	private static final String CLZ_NAM = FlexTokenCipher.class.getName();
	private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);
	private static final SecureRandom RANDOM = new SecureRandom();
	/**
	 * The 12-byte IV is prepended to the ciphertext by encrypt and read back from the first 12
	 * bytes by decrypt.
	 */
	private static final int IV_LENGTH = 12;

	private FlexTokenCipher() {
	}

	/**
	 * A new random token: 32 bytes as URL-safe Base64.
	 */
	public static String newToken() {
		// 32 bytes give 43 unpadded Base64 characters.
		byte[] bytes = new byte[32];
		RANDOM.nextBytes(bytes);
		return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
	}

	/**
	 * The SHA-256 hash of a token as hex; tokens are stored only as this hash.
	 */
	public static String hash(String pToken) {
		try {
			// Produces 64 hex characters. The same token always gives the same hash, so stored
			// hashes can be compared directly.
			return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(pToken.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String encrypt(String pToken) {
		try {
			byte[] iv = new byte[IV_LENGTH];
			// A fresh random IV on every call, since GCM must not reuse an IV under one key.
			RANDOM.nextBytes(iv);
			Cipher cipher = cipher(Cipher.ENCRYPT_MODE, iv);
			byte[] encrypted = cipher.doFinal(pToken.getBytes(StandardCharsets.UTF_8));
			// Output is the IV followed by the ciphertext and its 16-byte tag. A 43-character
			// token gives 71 bytes, encoded as 95 characters.
			return Base64.getUrlEncoder().withoutPadding().encodeToString(ByteBuffer.allocate(IV_LENGTH + encrypted.length).put(iv).put(encrypted).array());
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("Cannot encrypt token", e);
		}
	}

	/**
	 * The plain token, or null when the text is no token encrypted under this server's key.
	 */
	public static String decrypt(String pEncrypted) {
		try {
			byte[] all = Base64.getUrlDecoder().decode(pEncrypted);
			Cipher cipher = cipher(Cipher.DECRYPT_MODE, Arrays.copyOf(all, IV_LENGTH));
			return new String(cipher.doFinal(all, IV_LENGTH, all.length - IV_LENGTH), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | RuntimeException e) {
			LOG.logFine("decrypt", "Token cannot be decrypted: {0}", e.getMessage());
			return null;
		}
	}

	private static Cipher cipher(int pMode, byte[] pIv) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		// The key is read on every call, so once it changes, links encrypted under the old key
		// decrypt to null.
		byte[] key = FlexSettingsProviderFactory.getInstance().getRememberMeCookieCipherKey();
		// The 128-bit tag matches the 16 bytes that encrypt appends.
		cipher.init(pMode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, pIv));
		return cipher;
	}
}
