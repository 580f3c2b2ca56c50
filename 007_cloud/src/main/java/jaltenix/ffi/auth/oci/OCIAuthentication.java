package jaltenix.ffi.auth.oci;

import jaltenix.ffi.auth.BasicAuthInput;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Authentication for calls to an Oracle Cloud instance, built from basic credentials.
 */
public class OCIAuthentication {

    private final String mUrl;
    private final BasicAuthInput mBasicAuth;

    public OCIAuthentication(String pUrl, BasicAuthInput pBasicAuth) {
        mUrl = pUrl;
        mBasicAuth = pBasicAuth;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * The value of the Authorization header: "Basic " and the Base64 of "user:password".
     */
    public String getAuthorizationHeader() {
        String credentials = mBasicAuth.getUsername() + ":" + mBasicAuth.getPassword();
        return "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8));
    }
}
