/*
 * Holds a user name and a password as a serializable bean with plain getters and setters. Both
 * values stay null until they are set.
 */
package jaltenix.ffi.auth;

import java.io.Serializable;

/**
 * User name and password for HTTP Basic authentication.
 */
public class BasicAuthInput implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mUsername;
    private String mPassword;

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String pUsername) {
        mUsername = pUsername;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String pPassword) {
        mPassword = pPassword;
    }
}
