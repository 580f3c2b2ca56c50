/*
 * Loads a named resource from a fixed classpath folder of upload data and either parses it into a
 * CSVFile or returns its MD5 digest as lowercase hex. Each public method opens its own stream, so
 * they can be called in any order and more than once.
 */
package jaltenix.core.services.services;

import jaltenix.core.services.pojo.CSVFile;
import jaltenix.ff.common.core.exceptions.FlexCheckedException;
import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.InputStream;
import java.security.MessageDigest;

public class AutoUploadFileLoader {
    /**
     * The leading slash makes Class.getResourceAsStream resolve the path from the classpath root
     * rather than from this class's package.
     */
    public static final String UPLOAD_DATA_PREFIX = "/jaltenix/core/ui/uploaddata/";
    private final String mFileName;

    public AutoUploadFileLoader(String pFileName) {
        mFileName = pFileName;
    }

    public CSVFile getCSVFile() throws FlexCheckedException {
        InputStream is = AutoUploadFileLoader.class.getResourceAsStream(UPLOAD_DATA_PREFIX + mFileName);
        CSVFile csvFile;
        try {
            csvFile = new CSVFile(is);
        } finally {
            FlexCommonUtils.closeInputStream(is);
        }
        return csvFile;
    }

    public String getFileHash() throws Exception {
        try (InputStream is = AutoUploadFileLoader.class.getResourceAsStream(UPLOAD_DATA_PREFIX + mFileName)) {
            return getMD5Checksum(is);
        }
    }

    /**
     * Reads the stream to its end in 1 KB chunks, closes it, then hex-encodes the digest; any
     * failure becomes an unchecked FlexRuntimeException.
     */
    private static String getMD5Checksum(InputStream is) {
        String result = null;
        try {
            byte[] buffer = new byte[1024];
            MessageDigest complete = MessageDigest.getInstance("MD5");
            int numRead;
            do {
                numRead = is.read(buffer);
                if (numRead > 0) {
                    complete.update(buffer, 0, numRead);
                }
            } while (numRead != -1);
            is.close();
            byte[] b = complete.digest();
            // Adding 0x100 turns byte 0x0a into "10a", whose substring(1) is "0a"; the 16 MD5
            // bytes give 32 characters.
            for (byte digestByte : b) {
                if (result == null) {
                    result = "";
                }
                // two lowercase hex digits per byte, keeping the leading zero
                result += Integer.toString((digestByte & 0xff) + 0x100, 16).substring(1);
            }
            return result;
        } catch (Exception pE) {
            throw new FlexRuntimeException("Failed to generate MD5 hash.", pE);
        }
    }
}
