package jaltenix.css.oracle.ebs.util;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class BlobTextDecoder {

    /**
     * Decode a byte[] from a BLOB into text.
     * Handles UTF-8, UTF-8 BOM, UTF-16 LE/BE, UTF-16 BOM,
     * and even content where each character is stored as [char][00].
     */
    public static String decode(byte[] bytes) {
        // Null and empty input both give an empty string, never null.
        if (bytes == null || bytes.length == 0) return "";

        // 1. UTF-8 BOM
        if (hasUtf8Bom(bytes)) {
            // BOM checks run first, so a marked encoding always beats the zero-byte guess. The BOM
            // itself is cut off so it does not appear in the text.
            return new String(stripBom(bytes, 3), StandardCharsets.UTF_8);
        }

        // 2. UTF-16 BOMs
        if (hasUtf16BEBom(bytes)) {
            return new String(stripBom(bytes, 2), StandardCharsets.UTF_16BE);
        }
        if (hasUtf16LEBom(bytes)) {
            return new String(stripBom(bytes, 2), StandardCharsets.UTF_16LE);
        }

        // 3. UTF-16 without BOM, byte order taken from where the zero bytes sit
        if (looksLikeUtf16(bytes)) {
            // Plain UTF_16 with no BOM decodes big-endian, so this is the [00][char] case.
            return new String(bytes, looksLikeUtf16LE(bytes) ? StandardCharsets.UTF_16LE : StandardCharsets.UTF_16);
        }

        // 4. Default: UTF-8
        return new String(bytes, StandardCharsets.UTF_8);
    }

    // --------- UTF-8 BOM ---------
    private static boolean hasUtf8Bom(byte[] b) {
        return b.length >= 3
                && (b[0] & 0xFF) == 0xEF
                && (b[1] & 0xFF) == 0xBB
                && (b[2] & 0xFF) == 0xBF;
    }

    // --------- UTF-16BE BOM ---------
    private static boolean hasUtf16BEBom(byte[] b) {
        return b.length >= 2
                && (b[0] & 0xFF) == 0xFE
                && (b[1] & 0xFF) == 0xFF;
    }

    // --------- UTF-16LE BOM ---------
    private static boolean hasUtf16LEBom(byte[] b) {
        return b.length >= 2
                && (b[0] & 0xFF) == 0xFF
                && (b[1] & 0xFF) == 0xFE;
    }

    // --------- Strip a BOM ---------
    private static byte[] stripBom(byte[] b, int bomLength) {
        return Arrays.copyOfRange(b, bomLength, b.length);
    }

    /**
     * Detect UTF-16 data that has no BOM by looking for the [char][00] or [00][char] pattern.
     */
    private static boolean looksLikeUtf16(byte[] b) {
        // Fewer than 4 bytes is too little to judge and falls through to UTF-8.
        if (b.length < 4) return false;

        int zerosAtEven = 0;
        int zerosAtOdd = 0;
        // Caps the scan at 200 bytes. For 10 bytes the sample is 9, so the last byte is not
        // scanned.
        int sample = Math.min(200, b.length - 1); // sample the first ~100 chars

        for (int i = 0; i < sample; i++) {
            if (i % 2 == 0) {
                if (b[i] == 0x00) zerosAtEven++;
            } else {
                if (b[i] == 0x00) zerosAtOdd++;
            }
        }

        // Heuristic: zeros at even or at odd positions make up more than a quarter of the sample
        return zerosAtEven > (sample / 4) || zerosAtOdd > (sample / 4);
    }

    /**
     * Zero bytes mostly at odd positions mean the [char][00] (little-endian) order.
     */
    private static boolean looksLikeUtf16LE(byte[] b) {
        int zerosAtEven = 0;
        int zerosAtOdd = 0;
        int sample = Math.min(200, b.length - 1);

        for (int i = 0; i < sample; i++) {
            if (b[i] == 0x00) {
                if (i % 2 == 0) zerosAtEven++;
                else zerosAtOdd++;
            }
        }

        // A tie, including no zeros at all, chooses big-endian.
        return zerosAtOdd > zerosAtEven;
    }
}
