/*
 * Builds a fixed catalogue of global permissions once, when the class loads. For each of seven
 * object types, an ObjectSecurityPolicy holds its ActionSecurityPolicy entries, each with an
 * action key, a display label, a description and sometimes a boolean flag. The list is then
 * indexed into a map, and both are published as unmodifiable views. A separate map,
 * AUTO_PERMISSIONS, pairs actions per object type, where holding the first action of a pair grants
 * the second.
 */
package jaltenix.css.model.security;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Class that defines the CSS security metadata (object types, action types, etc.)
 */
public class CSSSecurityPolicy {

    /**
     * The private list and map are filled only in the static block below, so their contents stay
     * fixed once initialization ends.
     */
    private static final List<ObjectSecurityPolicy> sGlobalPermissionsLocalList = new ArrayList<>();
    private static final Map<String, ObjectSecurityPolicy> sGlobalPermissionsLocalMap = new HashMap<>();
    /**
     * These final fields have no initializer, so Java requires the static block to assign each of
     * them exactly once.
     */
    public static final List<ObjectSecurityPolicy> GLOBAL_PERMISSIONS_LIST;
    public static final Map<String, ObjectSecurityPolicy> GLOBAL_PERMISSIONS_MAP;
    /**
     * Map.of builds an immutable map that rejects null and duplicate keys, failing class
     * initialization if either occurs. It also takes at most ten key-value pairs, and six are used
     * here. REALM has no entry because it offers only READ. For ENVIRONMENT no pair links CREATE
     * directly to READ; CREATE reaches READ only through UPDATE.
     */
    public static final Map<CSSSecurityObjectType, List<Pair<CSSSecurityActionType, CSSSecurityActionType>>> AUTO_PERMISSIONS;

    static {
        // ENVIRONMENT
        List<ActionSecurityPolicy> environmentActions = new ArrayList<>();
        // The action key is the enum constant name, such as "CREATE". The label comes from
        // getDisplayName(), which returns the name of the underlying FlexSecurityActionType. The
        // flag is true exactly for the actions whose descriptions say they can be overridden per
        // object, and false for every CREATE action.
        environmentActions.add(new ActionSecurityPolicy(CSSSecurityActionType.CREATE.name(),
                CSSSecurityActionType.CREATE.getDisplayName(),
                "Environments can be created.", false));
        environmentActions.add(new ActionSecurityPolicy(CSSSecurityActionType.READ.name(),
                CSSSecurityActionType.READ.getDisplayName(),
                "Environments and associated executions can be read. This permission can be overridden for individual environments.", true));
        // Here the label is the literal "Update" rather than getDisplayName(), as it is for PLAN
        // and PROCESS_DEFINITION. Renaming the underlying action type therefore changes only the
        // GROUP and USER labels.
        environmentActions.add(new ActionSecurityPolicy(CSSSecurityActionType.UPDATE.name(),
                "Update",
                "Environments and their permissions can be updated. This permission can be overridden for individual environments.", true));
        // The label resolves to "Report/Compare/Baseline" from
        // CSSSecurityConstants.REPORT_ACTION_TYPE.
        environmentActions.add(new ActionSecurityPolicy(CSSSecurityActionType.REPORT.name(),
                CSSSecurityActionType.REPORT.getDisplayName(),
                "Environments can be used as source for report, compare, baseline requests. This permission can be overridden for individual environments.", true));
        // The label resolves to "Migrate" from CSSSecurityConstants.MIGRATE_ACTION_TYPE.
        environmentActions.add(new ActionSecurityPolicy(CSSSecurityActionType.MIGRATE.name(),
                CSSSecurityActionType.MIGRATE.getDisplayName(),
                "Migrations can be submitted. This permission can be overridden for individual environments.", true));
        // Insertion order fixes the order of GLOBAL_PERMISSIONS_LIST, which is alphabetical by
        // object type: ENVIRONMENT, GROUP, PLAN, PLUGIN, PROCESS_DEFINITION, REALM, USER.
        sGlobalPermissionsLocalList.add(new ObjectSecurityPolicy(CSSSecurityObjectType.ENVIRONMENT, environmentActions));
        // GROUP
        List<ActionSecurityPolicy> groupActions = new ArrayList<>();
        // GROUP, PLUGIN, REALM and USER actions use the three-argument constructor and pass no
        // override flag.
        groupActions.add(new ActionSecurityPolicy(CSSSecurityActionType.READ.name(),
                CSSSecurityActionType.READ.getDisplayName(),
                "Group information, global and deployment permissions can be read. Group permission management is restricted to Admin Groups only."));
        groupActions.add(new ActionSecurityPolicy(CSSSecurityActionType.UPDATE.name(),
                CSSSecurityActionType.UPDATE.getDisplayName(),
                "Group information can be updated."));
        sGlobalPermissionsLocalList.add(new ObjectSecurityPolicy(CSSSecurityObjectType.GROUP, groupActions));
        // PLAN
        List<ActionSecurityPolicy> planActions = new ArrayList<>();
        planActions.add(new ActionSecurityPolicy(CSSSecurityActionType.READ.name(),
                CSSSecurityActionType.READ.getDisplayName(),
                "Plans, migrations, and associated executions can be read. This permission can be overridden for individual plans. " +
                        "Creators can always read their own plans.", true));
        planActions.add(new ActionSecurityPolicy(CSSSecurityActionType.CREATE.name(),
                CSSSecurityActionType.CREATE.getDisplayName(),
                "Plans can be created.", false));
        // Creating is listed in the description, but the separate CREATE action above covers that
        // permission; this UPDATE key is what AUTO_PERMISSIONS maps to READ.
        planActions.add(new ActionSecurityPolicy(CSSSecurityActionType.UPDATE.name(),
                "Update",
                "Plans can be created, updated, or deleted. This permission can be overridden for individual plans. Creators can always modify their own plans.", true));
        sGlobalPermissionsLocalList.add(new ObjectSecurityPolicy(CSSSecurityObjectType.PLAN, planActions));
        // PLUGIN
        List<ActionSecurityPolicy> pluginActions = new ArrayList<>();
        pluginActions.add(new ActionSecurityPolicy(CSSSecurityActionType.READ.name(),
                CSSSecurityActionType.READ.getDisplayName(),
                "Plugin details can be read."));
        // Only the label differs here: the action key stays "UPDATE", so the UPDATE-to-READ pair
        // in AUTO_PERMISSIONS still applies to plugins.
        pluginActions.add(new ActionSecurityPolicy(CSSSecurityActionType.UPDATE.name(),
                "Upload / Activate",
                "Plugins can be uploaded and activated."));
        sGlobalPermissionsLocalList.add(new ObjectSecurityPolicy(CSSSecurityObjectType.PLUGIN, pluginActions));
        // PROCESS_DEFINITION
        List<ActionSecurityPolicy> processDefActions = new ArrayList<>();
        processDefActions.add(new ActionSecurityPolicy(CSSSecurityActionType.CREATE.name(),
                CSSSecurityActionType.CREATE.getDisplayName(),
                "Process Definitions can be created.", false));
        processDefActions.add(new ActionSecurityPolicy(CSSSecurityActionType.READ.name(),
                CSSSecurityActionType.READ.getDisplayName(),
                "Process Definitions and associated executions can be read. This permission can be overridden for individual process definitions. Creators can always read their own processes.", true));
        processDefActions.add(new ActionSecurityPolicy(CSSSecurityActionType.UPDATE.name(),
                "Update",
                "Process Definitions can be updated or deleted. This permission can be overridden for individual process definitions. Creators can always modify their own processes.", true));
        sGlobalPermissionsLocalList.add(new ObjectSecurityPolicy(CSSSecurityObjectType.PROCESS_DEFINITION, processDefActions));
        // REALM
        List<ActionSecurityPolicy> realmActions = new ArrayList<>();
        // REALM offers only READ, so it has nothing to pair in AUTO_PERMISSIONS.
        realmActions.add(new ActionSecurityPolicy(CSSSecurityActionType.READ.name(),
                CSSSecurityActionType.READ.getDisplayName(),
                "Realm information (LDAP, local, etc.) can be read. Realm configuration is restricted to Admin Groups only."));
        sGlobalPermissionsLocalList.add(new ObjectSecurityPolicy(CSSSecurityObjectType.REALM, realmActions));
        // USER
        List<ActionSecurityPolicy> userActions = new ArrayList<>();
        userActions.add(new ActionSecurityPolicy(CSSSecurityActionType.READ.name(),
                CSSSecurityActionType.READ.getDisplayName(),
                "User information (username, realm, group, email, etc.) can be read."));
        userActions.add(new ActionSecurityPolicy(CSSSecurityActionType.UPDATE.name(),
                CSSSecurityActionType.UPDATE.getDisplayName(),

                "User information (realm, group, email, etc.) can be updated. Usernames can only be updated by CSS Administrators."));
        sGlobalPermissionsLocalList.add(new ObjectSecurityPolicy(CSSSecurityObjectType.USER, userActions));

        // The map is keyed by the string each policy returns from getObjectType(). If two policies
        // returned the same key, put would keep the later one while the list still held both.
        for (ObjectSecurityPolicy m:sGlobalPermissionsLocalList){
            sGlobalPermissionsLocalMap.put(m.getObjectType(),m);
        }
        // These calls wrap the backing collections rather than copying them. Callers get an
        // UnsupportedOperationException on any attempt to modify them.
        GLOBAL_PERMISSIONS_LIST = Collections.unmodifiableList(sGlobalPermissionsLocalList);
        GLOBAL_PERMISSIONS_MAP = Collections.unmodifiableMap(sGlobalPermissionsLocalMap);

        // Permission combinations that are automatically granted
        // For example, if you UPDATE ENVIRONMENT, you automatically get READ
        AUTO_PERMISSIONS = Map.of(
                CSSSecurityObjectType.ENVIRONMENT, Arrays.asList(
                        Pair.of(CSSSecurityActionType.CREATE, CSSSecurityActionType.UPDATE),
                        Pair.of(CSSSecurityActionType.UPDATE, CSSSecurityActionType.READ),
                        Pair.of(CSSSecurityActionType.REPORT, CSSSecurityActionType.READ),
                        Pair.of(CSSSecurityActionType.MIGRATE, CSSSecurityActionType.READ)
                ),
                CSSSecurityObjectType.GROUP, Collections.singletonList(
                        Pair.of(CSSSecurityActionType.UPDATE, CSSSecurityActionType.READ)
                ),
                CSSSecurityObjectType.PLAN, List.of(
                        Pair.of(CSSSecurityActionType.UPDATE, CSSSecurityActionType.READ)
                ),
                CSSSecurityObjectType.PLUGIN, Collections.singletonList(
                        Pair.of(CSSSecurityActionType.UPDATE, CSSSecurityActionType.READ)
                ),
                CSSSecurityObjectType.PROCESS_DEFINITION, List.of(
                        Pair.of(CSSSecurityActionType.UPDATE, CSSSecurityActionType.READ)
                ),
                CSSSecurityObjectType.USER, Collections.singletonList(
                        Pair.of(CSSSecurityActionType.UPDATE, CSSSecurityActionType.READ)
                )
        );
    }
}
