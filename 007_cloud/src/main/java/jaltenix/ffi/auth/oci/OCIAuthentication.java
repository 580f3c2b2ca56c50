package jaltenix.ffi.auth.oci;

import jaltenix.ffi.auth.BasicAuthInput;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Authentication for calls to the Oracle Cloud instance at the given URL, built from basic
 * credentials.
 */
public class OCIAuthentication {

    private final BasicAuthInput mBasicAuth;

    public OCIAuthentication(String pUrl, BasicAuthInput pBasicAuth) {
        mBasicAuth = pBasicAuth;
    }

    /**
     * The value of the Authorization header: "Basic " and the Base64 of "user:password".
     */
    public String getAuthorizationHeader() {
        // Credentials are read at each call, so later changes to the BasicAuthInput take effect.
        // For example, "u:p" gives "Basic dTpw".
        String credentials = mBasicAuth.getUsername() + ":" + mBasicAuth.getPassword();
        return "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8));
    }
}
