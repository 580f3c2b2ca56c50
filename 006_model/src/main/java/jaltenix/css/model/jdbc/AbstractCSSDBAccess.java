/*
 * Base for CSS data access classes that are not tied to one table. It adds a step that copies
 * group grants from an action to the actions it implies, using the auto-permission rules of the
 * object type.
 */
package jaltenix.css.model.jdbc;

import jaltenix.core.dataaccess.jdbc.FlexDBAccess;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.css.model.pojo.PermissionActionDataObject;
import jaltenix.css.model.security.CSSSecurityActionType;
import jaltenix.css.model.security.CSSSecurityObjectType;
import jaltenix.css.model.security.CSSSecurityPolicy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Base of the CSS data access classes that are not bound to one table.
 */
public abstract class AbstractCSSDBAccess extends FlexDBAccess {

    protected AbstractCSSDBAccess(FlexTransaction pTransaction) {
        super(pTransaction);
    }

    /**
     * Grants the actions an action implies (CSSSecurityPolicy.AUTO_PERMISSIONS) to the groups
     * granted the action, for example READ to the groups that may UPDATE an environment. The
     * actions carry their object type.
     */
    protected void autoAssignPermissions(List<PermissionActionDataObject> pPermissions) {
        // Actions are indexed by type name; if two entries share a type, the later one wins.
        Map<String, PermissionActionDataObject> byAction = new HashMap<>();
        CSSSecurityObjectType objectType = null;
        for (PermissionActionDataObject action : pPermissions) {
            if (action != null) {
                byAction.put(action.getActionType(), action);
                // The object type comes from the last non-null action, so all actions of the list
                // are taken to be of one type.
                objectType = CSSSecurityObjectType.getInstance(action.getObjectType());
            }
        }
        // No usable action, or a type with no rules, leaves the list untouched.
        List<Pair<CSSSecurityActionType, CSSSecurityActionType>> implications = objectType == null ? null
                : CSSSecurityPolicy.AUTO_PERMISSIONS.get(objectType);
        if (implications == null) {
            return;
        }
        // Rules run in list order and update the same objects, so they chain: if UPDATE implies
        // READ and a later rule has READ imply another action, that action also gets the UPDATE
        // groups.
        for (Pair<CSSSecurityActionType, CSSSecurityActionType> implication : implications) {
            PermissionActionDataObject held = byAction.get(implication.getLeft().name());
            PermissionActionDataObject implied = byAction.get(implication.getRight().name());
            // Nothing happens when either action is missing from the list or the held action has
            // no groups.
            if (held != null && implied != null && held.getGroupIds() != null) {
                // The implied groups are copied before adding, so the old list object is not
                // changed in place.
                List<Long> groupIds = implied.getGroupIds() != null ? new ArrayList<>(implied.getGroupIds()) : new ArrayList<>();
                for (Long groupId : held.getGroupIds()) {
                    // Adds only new groups, keeping order; for example UPDATE groups [1, 2] and
                    // READ groups [2, 3] give READ [2, 3, 1].
                    if (!groupIds.contains(groupId)) {
                        groupIds.add(groupId);
                    }
                }
                implied.setGroupIds(groupIds);
            }
        }
    }
}
