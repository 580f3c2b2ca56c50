package jaltenix.css.model.utils;

import com.fasterxml.jackson.core.JsonProcessingException;

import jaltenix.core.security.api.UserPreferenceAPI;
import jaltenix.core.security.pojo.FlxUserPreferenceDataObject;
import jaltenix.core.services.settings.enums.ApplicationOwnerEnum;
import jaltenix.css.core.metadata.pojo.EntityType;
import jaltenix.css.core.metadata.pojo.RunOptionsGroup;
import jaltenix.css.model.api.internal.CSSAPIExecutor;
import jaltenix.css.model.enums.CSSApplicationTypeEnum;
import jaltenix.css.model.jdbc.RequestInputJSONMapper;
import jaltenix.css.model.plugin.PluginIntegrationFactory;
import jaltenix.css.report.runoption.RunOptionsIterator;
import jaltenix.css.report.userpreferences.UserPreferencesGroup;
import jaltenix.css.report.userpreferences.UserPreferencesIterator;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Utility for interacting with the data within the metadata
 * user/plugin preference.
 */
public class CSSMetadataUtils {
    /**
     * Returns plugin default values overlaid with the user's saved values; saved values win on
     * matching codes. Empty when the plugin defines no preferences and nothing is saved.
     */
    public static Map<String, Serializable> getUserPluginPreferences(CSSApplicationTypeEnum pApplicationType) {
        Map<String, Serializable> storedUserPreferences = new HashMap<>();

        UserPreferencesGroup pluginPreferences = PluginIntegrationFactory.getInstance(pApplicationType)
                                                                         .getMetadata()
                                                                         .getUserPreferencesGroups();
        // Defaults go in first so that putAll below overwrites them with saved values.
        initializeWithDefaultPreferenceValues(pluginPreferences, storedUserPreferences);
        // Set user saved preferences
        final FlxUserPreferenceDataObject userPreferenceObj = CSSAPIExecutor.singleton().invoke(UserPreferenceAPI.class,
                                                                                                api -> api.getUserPreferenceByKey(String.format("css.%s.Defaults",
                                                                                                                                                pApplicationType.name()),
                                                                                                                                  ApplicationOwnerEnum.CSS.name()));
        // Overlay the stored preference values on top of the defaults
        if ((userPreferenceObj != null) && FlexCommonUtils.isNotEmpty(userPreferenceObj.getFdUserPrefValue())) {
            String preferenceValueJson = userPreferenceObj.getFdUserPrefValue();
            try {
                    // Keys in the saved JSON that no longer match a plugin preference are still
                    // copied into the result.
                    storedUserPreferences.putAll(new RequestInputJSONMapper().fromJSONRunOptions(preferenceValueJson));
            } catch (JsonProcessingException pE) {
                // Malformed saved JSON fails the whole call instead of falling back to defaults.
                throw new RuntimeException(pE);
            }
        }
        return storedUserPreferences;
    }

    /**
     * Initialize the {@link Map} pOutput with the group's preferences
     * and its sub-group preferences
     *
     * @param pGroup         The group for which user preferences need
     *                       to be stored in the map
     * @param pOutput        The map to hold the user preferences
     */
    private static void initializeWithDefaultPreferenceValues(UserPreferencesGroup pGroup,
                                                              Map<String, Serializable> pOutput) {
        // A null group adds nothing; the recursion stops at groups without sub-groups.
        if (pGroup == null) {
            return;
        }

        if (pGroup.getPreferences() != null) {
            pGroup.getPreferences().forEach(pref -> {
                // Preferences without a default are left out, so their codes are absent until the
                // user saves a value.
                if (pref.getDefaultValue() != null) {
                    pOutput.put(pref.getCode(), pref.getDefaultValue());
                }
            });
        }

        if (pGroup.getSubGroupObjects() != null) {
            // Sub-groups share one output map; a code repeated deeper in the tree overwrites an
            // earlier default.
            pGroup.getSubGroupObjects().forEach(group -> initializeWithDefaultPreferenceValues(group, pOutput));
        }
    }

    /**
     * Get all run-option and user preferences codes and names for the plugin
     */
    public static Map<String, String> getRunOptionAndUserPreferenceCodes(CSSApplicationTypeEnum pApplicationType) {
        // Run options go in first, so where a code is both a run option and a user preference, the
        // user preference name wins.
        HashMap<String, String> allCodeNames = new HashMap<String, String>(getRunOptionCodes(pApplicationType));
        allCodeNames.putAll(getUserPreferenceCodes(pApplicationType));

        return allCodeNames;
    }

    /**
     * Get all user preference codes and names for the plugin
     */
    public static Map<String, String> getUserPreferenceCodes(CSSApplicationTypeEnum pApplicationType) {
        HashMap<String, String> prefCodeNames = new HashMap<String, String>();
        UserPreferencesGroup userPreferences = PluginIntegrationFactory.getInstance(pApplicationType)
                                                                       .getMetadata()
                                                                       .getUserPreferencesGroups();
        UserPreferencesIterator uOptIterator = new UserPreferencesIterator(userPreferences);
        uOptIterator.onEach( option -> {
            // The callback's return value is unused, hence null; a repeated code keeps the last
            // name seen.
            prefCodeNames.put(option.getCode(), option.getName());
            return null;
        });
        return prefCodeNames;
    }

    /**
     * Get all run-option codes in the plugin configuration
     */
    public static Map<String, String> getRunOptionCodes(CSSApplicationTypeEnum pApplicationType) {
        HashMap<String, String> runOptionCodeNames = new HashMap<String, String>();
        RunOptionsGroup runOptions = PluginIntegrationFactory.getInstance(pApplicationType)
                                                             .getMetadata()
                                                             .getRunOptions();
        RunOptionsIterator roIterator = new RunOptionsIterator(runOptions);
        roIterator.onEach( option -> {
            // A repeated code keeps the last name seen during iteration.
            runOptionCodeNames.put(option.getCode(), option.getName());
            return null;
        });
        return runOptionCodeNames;
    }

    /**
     * Get all entity type codes and names.
     *
     * @param pApplicationType Application type
     * @return A map of entity type code to entity type name
     */
    public static Map<String, String> getEntityTypeCodes(CSSApplicationTypeEnum pApplicationType) {
        List<EntityType> entities = PluginIntegrationFactory.getInstance(pApplicationType)
                                                            .getMetadata()
                                                            .getEntityTypes();
        // On duplicate codes the first name wins
        return entities.stream().collect(Collectors.toMap(e -> e.getCode(), e -> e.getName(), (first, duplicate) -> first));
    }
}
