/*
 * Mutable holder of the current user's name, internal id, personal details and roles, filled
 * through setters and read through getters, with a toString listing every field.
 */
package jaltenix.ff.common.core.userprofile;

import java.util.Collection;

/** The current user's details, held per thread by FlexContext. */
public class FlexUserProfile {

    private String mUserName;
    /**
     * A Long, so it can stay null until set.
     */
    private Long mUserInternalId;
    private String mFirstName;
    private String mLastName;
    private String mEmail;
    /**
     * Stored by reference: setRoles keeps the caller's collection itself, so later changes to it
     * show through getRoles, and null is accepted.
     */
    private Collection<String> mRoles;

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String pUserName) {
        mUserName = pUserName;
    }

    public Long getUserInternalId() {
        return mUserInternalId;
    }

    public void setUserInternalId(Long pUserInternalId) {
        mUserInternalId = pUserInternalId;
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

    /** The roles, or null until set. */
    public Collection<String> getRoles() {
        return mRoles;
    }

    public void setRoles(Collection<String> pRoles) {
        mRoles = pRoles;
    }

    @Override
    public String toString() {
        // Fields print with String.valueOf semantics, so unset ones appear as "null"; roles use
        // the collection's own toString.
        return "FlexUserProfile[userName=" + mUserName + ", userInternalId=" + mUserInternalId + ", firstName=" + mFirstName
                + ", lastName=" + mLastName + ", email=" + mEmail + ", roles=" + mRoles + "]";
    }
}
