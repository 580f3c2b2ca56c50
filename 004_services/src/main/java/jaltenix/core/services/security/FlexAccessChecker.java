/*
 * Maps each check method to one action constant and passes the object type code, action code and
 * optional object id to the registered security manager; a denial raises
 * FlexSecurityViolationException carrying the action name, type name and id. Type-level checks
 * pass a null id.
 */
package jaltenix.core.services.security;

import jaltenix.core.dataaccess.exceptions.FlexMessages;
import jaltenix.core.dataaccess.exceptions.FlexSecurityViolationException;
import jaltenix.core.services.FlexCoreServicesConstants;

/**
 * Checks the current user's permission for an action on an object type through the registered
 * security manager, and throws {@link FlexSecurityViolationException} when it is not granted.
 * Applications extend it with their own actions.
 */
public class FlexAccessChecker {

    /**
     * The codes are the action names permissions are stored under; create-or-update is stored as
     * UPDATE.
     */
    public static final FlexSecurityActionType READ_ACTION_TYPE = new FlexSecurityActionType("READ", "Read", "");
    public static final FlexSecurityActionType CREATE_ACTION_TYPE = new FlexSecurityActionType("CREATE", "Create", "");
    public static final FlexSecurityActionType CREATEUPDATE_ACTION_TYPE = new FlexSecurityActionType("UPDATE", "Create/Update", "");
    public static final FlexSecurityActionType DELETE_ACTION_TYPE = new FlexSecurityActionType("DELETE", "Delete", "");
    /**
     * EXECUTE and GRANTPERMISSIONS have no check method in this class.
     */
    public static final FlexSecurityActionType EXECUTE_ACTION_TYPE = new FlexSecurityActionType("EXECUTE", "Execute", "");
    public static final FlexSecurityActionType GRANTPERMISSIONS_ACTION_TYPE = new FlexSecurityActionType("GRANTPERMISSIONS", "Grant Permissions", "");

    static {
        // Runs when the class loads, before any violation message is built from this bundle.
        FlexMessages.registerMessagesBundle(FlexCoreServicesConstants.MESSAGES_BUNDLE);
    }

    /**
     * Protected, not private, so applications can extend the class; the checks themselves are
     * static.
     */
    protected FlexAccessChecker() {
    }

    public static void checkReadAccess(FlexSecurityObjectType pObjectType) {
        checkAccess(pObjectType, READ_ACTION_TYPE, null);
    }

    public static void checkReadAccess(FlexSecurityObjectType pObjectType, Long pObjectId) {
        checkAccess(pObjectType, READ_ACTION_TYPE, pObjectId);
    }

    public static void checkCreateAccess(FlexSecurityObjectType pObjectType) {
        checkAccess(pObjectType, CREATE_ACTION_TYPE, null);
    }

    public static void checkCreateUpdateAccess(FlexSecurityObjectType pObjectType) {
        checkAccess(pObjectType, CREATEUPDATE_ACTION_TYPE, null);
    }

    public static void checkCreateUpdateAccess(FlexSecurityObjectType pObjectType, Long pObjectId) {
        checkAccess(pObjectType, CREATEUPDATE_ACTION_TYPE, pObjectId);
    }

    /**
     * Delete has only a per-object form; no type-level delete check is offered.
     */
    public static void checkDeleteAccess(FlexSecurityObjectType pObjectType, Long pObjectId) {
        checkAccess(pObjectType, DELETE_ACTION_TYPE, pObjectId);
    }

    /**
     * Throws FlexRuntimeException from FlexSecurityManagerFactory when no manager is registered,
     * before any permission is consulted; a null object type fails on getCode.
     */
    private static void checkAccess(FlexSecurityObjectType pObjectType, FlexSecurityActionType pActionType, Long pObjectId) {
        if (!FlexSecurityManagerFactory.getInstance().isActionPermitted(pObjectType.getCode(), pActionType.getCode(), pObjectId)) {
            // The id goes into the message arguments as given, null for type-level checks.
            throw new FlexSecurityViolationException(FlexCoreServicesConstants.EXC_ACCESS_VIOLATION, new Object[]{pActionType.getName(), pObjectType.getName(), pObjectId});
        }
    }
}
