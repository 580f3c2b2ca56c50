/*
 * Reads user preference groups from UserPreferences.json into a map keyed by group code, then
 * links the groups into a tree. While the map is built, load passes each group to
 * validateUserPreferences, and all groups share one set of preference codes already seen. It then
 * takes the group coded ROOT, checks it with validateRootObject, and calls
 * joinChildPreferencesGroups from that group. That call turns sub-group codes into objects and
 * sets parent links.
 */
package jaltenix.css.core.metadata.cache.loader;

import jaltenix.css.core.metadata.cache.MetadataReader;
import jaltenix.css.core.metadata.exception.MetadataDuplicateObjectException;
import jaltenix.css.core.metadata.exception.MetadataMissingChildException;
import jaltenix.css.report.userpreferences.UserPreference;
import jaltenix.css.report.userpreferences.UserPreferencesGroup;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserPreferencesLoader extends OnInitializationMetadataLoader<UserPreferencesGroup> {

    private static final FlexLogger LOG = FlexLogger.getLogger(UserPreferencesLoader.class.getName());

    public UserPreferencesLoader(MetadataReader pReader) {
        super(pReader);
    }

    @Override
    public Class<? extends Serializable> getType() {
        return UserPreferencesGroup.class;
    }

    @Override
    public String getFileName() {
        return "UserPreferences.json";
    }

    @Override
    public Map<String, UserPreferencesGroup> load(
            Map<Class<? extends Serializable>, Map<String, ? extends Serializable>> pCache) {
        String methodName = "load";
        LOG.logFinestEntering(methodName);
        // A new set is made for each load call, so a preference code must be unique across every
        // group in the file, not just within one group.
        Set<String> uniqueUserPreferenceCodes = new HashSet<>();
        Map<String, UserPreferencesGroup> preferencesGroupMap = loadObjectMapForFile(UserPreferencesGroup::getCode,
                group -> validateUserPreferences(group, uniqueUserPreferenceCodes));
        UserPreferencesGroup root = preferencesGroupMap.get("ROOT");
        validateRootObject(root, getFileName());
        // Only groups reachable from ROOT get a parent and sub-group objects; any other group
        // stays in the returned map unlinked.
        joinChildPreferencesGroups(root, preferencesGroupMap);
        LOG.logFinestExiting(methodName, preferencesGroupMap);
        return preferencesGroupMap;
    }

    private void validateUserPreferences(UserPreferencesGroup pPreferenceGroup, Set<String> pUniqueUserPreferenceCodes) {
        if (FlexCommonUtils.isEmpty(pPreferenceGroup.getPreferences())) {
            return;
        }
        for (UserPreference preference : pPreferenceGroup.getPreferences()) {
            // Example: if group A lists preference X and group B lists X again, the second X to be
            // validated throws here.
            if (pUniqueUserPreferenceCodes.contains(preference.getCode())) {
                throw new MetadataDuplicateObjectException("User Preference", preference.getCode(), getFileName());
            }
            pUniqueUserPreferenceCodes.add(preference.getCode());
            validateListData(preference.getListDataDefinition(), "User Preference",
                    preference.getCode());
        }
    }

    /**
     * Works depth-first: each sub-group is linked and its own children resolved before it is
     * added, so the list of sub-group objects keeps the order of the parent's code list.
     */
    private void joinChildPreferencesGroups(UserPreferencesGroup pParentGroup,
            Map<String, UserPreferencesGroup> pPreferencesGroupMap) {
        String methodName = "joinChildPreferencesGroups";
        LOG.logFinestEntering(methodName, pParentGroup.getCode(), pPreferencesGroupMap);
        if (FlexCommonUtils.isEmpty(pParentGroup.getSubGroups())) {
            LOG.logFinestExiting(methodName);
            return;
        }
        List<UserPreferencesGroup> subGroupObjects = new ArrayList<>();
        for (String subGroupCode : pParentGroup.getSubGroups()) {
            UserPreferencesGroup subGroup = pPreferencesGroupMap.get(subGroupCode);
            // A code listed under a parent but missing from the map stops the load, and the
            // exception names both the missing code and the parent group.
            if (subGroup == null) {
                throw new MetadataMissingChildException("User Preferences Group", subGroupCode,
                        "Sub Group", "User Preferences Group", pParentGroup.getCode(), "UserPreferences.json");
            }
            subGroup.setParent(pParentGroup);
            joinChildPreferencesGroups(subGroup, pPreferencesGroupMap);
            subGroupObjects.add(subGroup);
        }
        pParentGroup.setSubGroupObjects(subGroupObjects);
        LOG.logFinestExiting(methodName);
    }
}
