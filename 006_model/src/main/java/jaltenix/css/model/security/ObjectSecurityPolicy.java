package jaltenix.css.model.security;

import java.io.Serializable;
import java.util.List;

/**
 * The actions that can be granted on one object type.
 */
public class ObjectSecurityPolicy implements Serializable {

    private static final long serialVersionUID = 1L;

    private final CSSSecurityObjectType mObjectType;
    private final List<ActionSecurityPolicy> mActionPolicyList;

    public ObjectSecurityPolicy(CSSSecurityObjectType pObjectType, List<ActionSecurityPolicy> pActionPolicyList) {
        mObjectType = pObjectType;
        mActionPolicyList = pActionPolicyList;
    }

    public String getObjectType() {
        // The enum constant's name, used as the object type key.
        return mObjectType.name();
    }

    public String getObjectDisplayName() {
        // The display name comes from the linked Flex security object type.
        return mObjectType.getFlexSecurityObjectType().getName();
    }

    public List<ActionSecurityPolicy> getActionPolicyList() {
        return mActionPolicyList;
    }

    /**
     * The policy of the action, or null when the object type has no such action.
     */
    public ActionSecurityPolicy getActionType(String pActionType) {
        // Linear search with an exact, case-sensitive match. The first policy with that action
        // type wins.
        for (ActionSecurityPolicy policy : mActionPolicyList) {
            if (policy.getActionType().equals(pActionType)) {
                return policy;
            }
        }
        return null;
    }
}
