/*
 * Decides whether the current user may perform an action: internal executions and members of an
 * administrator group pass at once; otherwise the action is granted as soon as one of the user's
 * profile roles has group permissions that allow it. Group permissions are built per group through
 * CacheAPI and kept in a static map, while administrator group names are read through
 * GroupDBAccess and kept in a static field; clearGroupPermissions drops one group's entry and
 * always drops the administrator names, so the next check reloads them.
 */
package jaltenix.css.model.security;

import jaltenix.core.dataaccess.utils.FlexCoreContext;
import jaltenix.core.dataaccess.utils.FlexDataAccessUtils;
import jaltenix.core.security.jdbc.GroupDBAccess;
import jaltenix.core.security.jdbc.generated.queries.security.GroupPermissionsQueryResultRow;
import jaltenix.core.security.pojo.FlxGroupDataObject;
import jaltenix.core.services.security.FlexShiroConsolidatedPermissions;
import jaltenix.core.services.security.IFlexSecurityManager;
import jaltenix.css.model.api.CSSAPITransaction;
import jaltenix.css.model.api.CacheAPI;
import jaltenix.ff.common.core.context.FlexContext;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The security manager of CSS. A user holds the permissions of the groups of his profile (its
 * roles); members of an administrator group may do everything, and so may internal executions.
 * The permissions of each group and the administrator group names are cached until cleared.
 */
public class CSSSecurityManager implements IFlexSecurityManager {

    private static final String CLZ_NAM = CSSSecurityManager.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    /**
     * Shared by all instances and threads; computeIfAbsent on this ConcurrentHashMap runs the
     * loader at most once per missing key.
     */
    private static final Map<String, FlexShiroConsolidatedPermissions> sGroupPermissions = new ConcurrentHashMap<>();
    /**
     * volatile so a set built by one thread, or its reset to null, is seen by the others; null
     * means not loaded.
     */
    private static volatile Set<String> sAdminGroupNames;

    @Override
    public boolean isActionPermitted(String pObjectType, String pActionType, Long pObjectId) {
        // Internal execution is tested first, so through short-circuit it skips the user profile
        // and the administrator lookup entirely.
        if (FlexCoreContext.singleton().isInternalExecution() || isAdministrator()) {
            return true;
        }
        // Any one group granting the action is enough; with no roles the loop does nothing and the
        // result is false.
        for (String group : getUserGroups()) {
            if (getGroupPermissions(group).isPermitted(pObjectType, pActionType, pObjectId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isAdministrator() {
        Set<String> adminGroups = getAdminGroupNames();
        for (String group : getUserGroups()) {
            if (adminGroups.contains(group)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public FlexShiroConsolidatedPermissions getGroupPermissions(String pGroupName) {
        return sGroupPermissions.computeIfAbsent(pGroupName, group -> {
            LOG.logInfo("getGroupPermissions", "Load permissions of group {0}", group);
            FlexShiroConsolidatedPermissions permissions = new FlexShiroConsolidatedPermissions();
            for (GroupPermissionsQueryResultRow row : new CacheAPI().getGroupPermissions(group)) {
                permissions.addPermission(row.getObjectType(), row.getActionType(), row.getObjectId());
            }
            return permissions;
        });
    }

    /**
     * Forgets the cached permissions of the group and the administrator group names.
     */
    public static void clearGroupPermissions(String pGroupName) {
        if (pGroupName != null) {
            sGroupPermissions.remove(pGroupName);
        }
        sAdminGroupNames = null;
    }

    private static Collection<String> getUserGroups() {
        Collection<String> roles = FlexContext.singleton().getUserProfile().getRoles();
        // A profile with null roles counts as having none, so the checks return false instead of
        // failing.
        return roles != null ? roles : Set.of();
    }

    private static Set<String> getAdminGroupNames() {
        Set<String> names = sAdminGroupNames;
        // Two threads may both see null and both load; each fills its own set before assigning it,
        // so no reader sees a half-filled set.
        if (names == null) {
            names = new HashSet<>();
            try (CSSAPITransaction transaction = new CSSAPITransaction("getAdminGroupNames")) {
                for (FlxGroupDataObject group : new GroupDBAccess(transaction).getAdminGroups()) {
                    names.add(group.getGroupName());
                }
            } catch (SQLException e) {
                // sAdminGroupNames stays null after this, so the next call tries the load again.
                throw FlexDataAccessUtils.toRuntimeException(e);
            }
            sAdminGroupNames = names;
        }
        return names;
    }
}
