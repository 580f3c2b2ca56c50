package jaltenix.core.services.security;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.shiro.authz.Permission;

/**
 * All permissions of one group: per object type and action, the permitted object ids, or every
 * object when the group holds the global permission.
 */
public class FlexShiroConsolidatedPermissions implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The object id permission rows carry for a global permission. */
    private static final long GLOBAL_OBJECT_ID = -1L;

    /**
     * Keyed by "type:action", e.g. "REPORT:READ", to the ids granted one by one.
     */
    private final Map<String, Set<Long>> mObjectIds = new HashMap<>();
    /**
     * Keys granted for every object; checked before the per-id sets.
     */
    private final Set<String> mAllPermitted = new HashSet<>();

    /**
     * Adds one permission of the group; a null or global object id permits every object.
     */
    public void addPermission(String pObjectType, String pActionType, Long pObjectId) {
        String key = pObjectType + ":" + pActionType;
        // Null is tested first, because comparing a null Long with a long would unbox it and throw
        // NullPointerException.
        if (pObjectId == null || pObjectId == GLOBAL_OBJECT_ID) {
            mAllPermitted.add(key);
        } else {
            mObjectIds.computeIfAbsent(key, k -> new HashSet<>()).add(pObjectId);
        }
    }

    public boolean isPermitted(String pObjectType, String pActionType, Long pObjectId) {
        String key = pObjectType + ":" + pActionType;
        // A global grant permits any id, including null.
        if (mAllPermitted.contains(key)) {
            return true;
        }
        Set<Long> ids = mObjectIds.get(key);
        // A null id never matches a per-object grant, so it is permitted only by a global one.
        return ids != null && ids.contains(pObjectId);
    }

    /**
     * Implies an object permission, i.e. one with getObjectType, getActionType and getObjectId
     * (the Shiro object permission); any other permission is not implied.
     */
    public boolean implies(Permission pPermission) {
        // The getters are found by name through reflection, so any permission class that has them
        // is understood.
        Object type = read(pPermission, "getObjectType");
        Object action = read(pPermission, "getActionType");
        Object id = read(pPermission, "getObjectId");
        // A missing getter, a non-String type or action, or an id that is not a Long, such as an
        // Integer, means not implied.
        return type instanceof String && action instanceof String && (id == null || id instanceof Long)
            && isPermitted((String) type, (String) action, (Long) id);
    }

    private static Object read(Permission pPermission, String pGetter) {
        try {
            return pPermission.getClass().getMethod(pGetter).invoke(pPermission);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
