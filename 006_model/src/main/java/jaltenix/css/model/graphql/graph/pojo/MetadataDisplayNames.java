/*
 * Holds an application type together with several string-to-string lookup tables (entities, run
 * options, user preferences, modules) and a two-level table for steps, with a plain getter and
 * setter for each. No logic runs here: setters store the given map reference as is, so a caller
 * and this object share the same map instance, and any field stays null until it is set.
 */
package jaltenix.css.model.graphql.graph.pojo;

import jaltenix.css.model.enums.CSSApplicationTypeEnum;

import java.util.Map;

public class MetadataDisplayNames {
    private CSSApplicationTypeEnum mApplicationType;
    private Map<String, String> mEntities;
    private Map<String, String> mRunOptions;
    private Map<String, String> mUserPreferences;
    private Map<String, String> mModules;
    /**
     * Nested per outer key: each step key maps to its own inner string-to-string table, so lookups
     * need two keys.
     */
    private Map<String, Map<String, String>> mSteps;

    public Map<String, String> getEntities() {
        return mEntities;
    }
    public void setEntities(Map<String, String> pEntities) {
        mEntities = pEntities;
    }
    public Map<String, String> getRunOptions() {
        return mRunOptions;
    }
    public void setRunOptions(Map<String, String> pRunOptions) {
        mRunOptions = pRunOptions;
    }
    public Map<String, String> getUserPreferences() {
        return mUserPreferences;
    }
    public void setUserPreferences(Map<String, String> pUserPreferences) {
        mUserPreferences = pUserPreferences;
    }
    public CSSApplicationTypeEnum getApplicationType() {
        return mApplicationType;
    }
    public void setApplicationType(CSSApplicationTypeEnum pApplicationType) {
        mApplicationType = pApplicationType;
    }
    public Map<String, String> getModules() {
        return mModules;
    }
    public void setModules(Map<String, String> pModules) {
        mModules = pModules;
    }
    public Map<String, Map<String, String>> getSteps() {
        return mSteps;
    }
    public void setSteps(Map<String, Map<String, String>> pSteps) {
        mSteps = pSteps;
    }
}
