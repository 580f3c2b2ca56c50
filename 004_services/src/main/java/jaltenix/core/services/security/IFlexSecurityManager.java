package jaltenix.core.services.security;

/**
 * The security manager an application registers with {@link FlexSecurityManagerFactory}. Type and
 * action are the codes of {@link FlexSecurityObjectType} and {@link FlexSecurityActionType}.
 */
public interface IFlexSecurityManager {

    /**
     * Whether the current user may do the action; a null object id asks for the global permission.
     */
    boolean isActionPermitted(String pObjectType, String pActionType, Long pObjectId);

    /**
     * Whether the current user has administrator rights, asked apart from any object type or
     * action.
     */
    boolean isAdministrator();

    /**
     * The permissions granted to one group, as Shiro checks them for its members.
     */
    FlexShiroConsolidatedPermissions getGroupPermissions(String pGroupName);
}
