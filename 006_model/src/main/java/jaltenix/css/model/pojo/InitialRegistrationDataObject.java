/*
 * Mutable holder of the initial registration input. Accessors store and return fields unchecked,
 * and the password field is named for exclusion from the inherited string form.
 */
package jaltenix.css.model.pojo;

import jaltenix.core.dataaccess.pojo.FlexDataObject;

import java.util.List;

/**
 * The first administrator and the server URL given at the initial registration.
 */
public class InitialRegistrationDataObject extends FlexDataObject {

    /**
     * Pinned so that Java serialization does not derive an id from the class shape.
     */
    private static final long serialVersionUID = 1L;

    private String mUserName;
    private String mFirstName;
    private String mLastName;
    private String mEmail;
    private String mPassword;
    private String mServerURL;

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String pUserName) {
        mUserName = pUserName;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public void setFirstName(String pFirstName) {
        mFirstName = pFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public void setLastName(String pLastName) {
        mLastName = pLastName;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String pEmail) {
        mEmail = pEmail;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String pPassword) {
        mPassword = pPassword;
    }

    public String getServerURL() {
        return mServerURL;
    }

    public void setServerURL(String pServerURL) {
        mServerURL = pServerURL;
    }

    /**
     * Names the field by its exact identifier, so renaming mPassword needs this entry renamed too.
     * List.of gives an unmodifiable list.
     */
    @Override
    protected List<String> toStringOmittedAttributes() {
        return List.of("mPassword");
    }
}
