package jaltenix.css.model.security;

import java.io.Serializable;

/**
 * One action of an object type's security policy, with its display text and whether it can be
 * granted for single objects as well as globally.
 */
public class ActionSecurityPolicy implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String mActionType;
    private final String mActionDisplayName;
    private final String mDescription;
    /**
     * False means the action can only be granted globally.
     */
    private final boolean mObjectLevelPermissionSupported;

    public ActionSecurityPolicy(String pActionType, String pActionDisplayName, String pDescription) {
        // The action can be granted only globally, not on single objects.
        this(pActionType, pActionDisplayName, pDescription, false);
    }

    public ActionSecurityPolicy(String pActionType, String pActionDisplayName, String pDescription, boolean pObjectLevelPermissionSupported) {
        mActionType = pActionType;
        mActionDisplayName = pActionDisplayName;
        mDescription = pDescription;
        mObjectLevelPermissionSupported = pObjectLevelPermissionSupported;
    }

    public String getActionType() {
        return mActionType;
    }

    public String getActionDisplayName() {
        return mActionDisplayName;
    }

    public String getDescription() {
        return mDescription;
    }

    public boolean isObjectLevelPermissionSupported() {
        return mObjectLevelPermissionSupported;
    }
}
