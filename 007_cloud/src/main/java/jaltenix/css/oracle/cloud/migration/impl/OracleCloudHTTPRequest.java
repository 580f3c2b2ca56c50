package jaltenix.css.oracle.cloud.migration.impl;

import jaltenix.css.oracle.cloud.environment.OracleCloudEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.GZIPInputStream;

/**
 * Base of the HTTP calls to an Oracle Cloud instance: resource URLs, basic authentication and
 * decoding of compressed replies.
 */
public abstract class OracleCloudHTTPRequest {

    private final OracleCloudEnvironment mEnvironment;

    protected OracleCloudHTTPRequest(OracleCloudEnvironment pEnvironment) {
        mEnvironment = pEnvironment;
    }

    /**
     * The instance URL without a trailing slash, then "/" and the resource.
     */
    protected String getFullUrl(String pResource) {
        String baseUrl = mEnvironment.getUrl();
        if (baseUrl.endsWith("/")) {
            baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        }
        return baseUrl + "/" + pResource;
    }

    /**
     * Value of the Authorization header. Credentials are UTF-8 encoded before Base64, so "a:b"
     * gives "Basic YTpi".
     */
    protected String getAuthHeader() {
        String credentials = mEnvironment.getUsername() + ":" + mEnvironment.getPassword();
        return "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A gzip body is unpacked; any other encoding is read as is. A null body gives null.
     */
    protected InputStream getResponseStream(InputStream pBody, String pContentEncoding) throws IOException {
        // The encoding name is compared without case. A null encoding leaves the body as it is.
        if (pBody != null && "gzip".equalsIgnoreCase(pContentEncoding)) {
            return new GZIPInputStream(pBody);
        }
        return pBody;
    }
}
