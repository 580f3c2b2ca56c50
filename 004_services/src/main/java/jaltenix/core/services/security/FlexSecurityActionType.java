package jaltenix.core.services.security;

import java.io.Serializable;

/**
 * An action on a secured object. The code is what permissions are stored under, the name is shown
 * in messages. The description is not kept.
 */
public class FlexSecurityActionType implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String mCode;
    private final String mName;

    /**
     * The description is accepted but dropped. No equals or hashCode, so instances compare by
     * identity; compare getCode() instead.
     */
    public FlexSecurityActionType(String pCode, String pName, String pDescription) {
        mCode = pCode;
        mName = pName;
    }

    public String getCode() {
        return mCode;
    }

    public String getName() {
        return mName;
    }

    @Override
    public String toString() {
        // The code, so logs and messages built from the object show the code, not the name.
        return mCode;
    }
}
