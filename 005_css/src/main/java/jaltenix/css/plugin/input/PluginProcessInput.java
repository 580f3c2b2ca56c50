/*
 * Describes one plugin run as a mutable serializable bean: its run type, its options, the steps to
 * process, and the module entities grouped by a string key.
 */
package jaltenix.css.plugin.input;

import jaltenix.css.report.orchestration.CSSRunTypeEnum;
import jaltenix.css.report.process.input.ModuleEntity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * No field has a default, so each getter returns null until its setter is called. Getters return
 * the stored collections themselves, so changes made through them alter this object.
 */
public class PluginProcessInput implements Serializable {

    private static final long serialVersionUID = -320387788359281674L;

    /*
     * ============================================================================================================
     * CLASS VARS
     * ============================================================================================================
     */
    private CSSRunTypeEnum mRunType;
    /**
     * Values must be Serializable for the whole input to serialize.
     */
    private Map<String, Serializable> mRunOptions;
    /**
     * Order is kept as a List, so the steps stay in the order they were given.
     */
    private List<PluginStepInput> mSteps;
    /**
     * Each key maps to its own list of ModuleEntity objects.
     */
    private Map<String, List<ModuleEntity>> mEntities;

    /*
     * ============================================================================================================
     * GETTER / SETTER
     * ============================================================================================================
     */
    public CSSRunTypeEnum getRunType() {
        return mRunType;
    }

    public void setRunType(CSSRunTypeEnum pRunType) {
        this.mRunType = pRunType;
    }

    public Map<String, Serializable> getRunOptions() {
        return mRunOptions;
    }

    public void setRunOptions(Map<String, Serializable> pRunOptions) {
        this.mRunOptions = pRunOptions;
    }

    public List<PluginStepInput> getSteps() {
        return mSteps;
    }

    public void setSteps(List<PluginStepInput> pSteps) {
        this.mSteps = pSteps;
    }

    public Map<String, List<ModuleEntity>> getEntities() {
        return mEntities;
    }

    public void setEntities(Map<String, List<ModuleEntity>> pEntities) {
        this.mEntities = pEntities;
    }
}
