/*
 * Holds the settings for one migration run: the plan identity, the ordered step inputs that
 * MigrationPluginOperation turns into steps, and the error policy and parallelism limit it
 * applies. It also holds free-form run options and replacement tokens. The target environment is
 * the first data source held by the base context.
 */
package jaltenix.css.migration;

import jaltenix.css.plugin.ExecutionContext;
import jaltenix.css.plugin.input.MigrationStepErrorPolicy;
import jaltenix.css.plugin.input.PluginDataSourceInput;
import jaltenix.css.plugin.input.PluginStepMigrationInput;

import java.io.Serial;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MigrationExecutionContext extends ExecutionContext {
    @Serial
    private static final long serialVersionUID = -49094928569935279L;

    /**
     * Pool size used when no positive limit is set. MigrationPluginOperation sizes its fixed pool
     * from getMaxParallelSteps only in its constructor, so later changes do not resize a pool that
     * already exists.
     */
    private static final int DEFAULT_MAX_PARALLEL_STEPS = 5;

    private Long mPlanId;
    private String mPlanName;
    private List<PluginStepMigrationInput> mMigrationSteps;
    /**
     * Under NONE, shouldStopStepProcessing always returns false, so by default every step runs
     * whatever errors earlier steps report.
     */
    private MigrationStepErrorPolicy mErrorPolicy = MigrationStepErrorPolicy.NONE;
    private int mMaxParallelSteps = DEFAULT_MAX_PARALLEL_STEPS;
    private Map<String, Serializable> mRunOptions = new HashMap<>();
    private Map<String, String> mReplacementTokens = new HashMap<>();

    public void setMigrationSteps(List<PluginStepMigrationInput> pMigrationSteps) {
        mMigrationSteps = pMigrationSteps;
    }

    public List<PluginStepMigrationInput> getMigrationSteps() {
        return mMigrationSteps;
    }

    public PluginDataSourceInput getTargetEnvironment() {
        // Takes the first entry of the inherited data source list, so at least one data source
        // must be set before this is called.
        return getDataSources().get(0);
    }

    @Override
    public String getOperationCode() {
        return "MIGRATION";
    }

    public Map<String, String> getReplacementTokens() {
        // Returns a copy, so edits to the returned map do not reach the context; use
        // addReplacementToken to change it.
        return new HashMap<>(mReplacementTokens);
    }

    public void addReplacementToken(String pKey, String pValue) {
        mReplacementTokens.put(pKey, pValue);
    }

    public void setReplacementTokens(Map<String, String> pReplacementTokens) {
        // Keeps the given map itself, not a copy, so later addReplacementToken calls write into
        // the caller's map.
        mReplacementTokens = pReplacementTokens;
    }

    public Map<String, Serializable> getRunOptions() {
        return new HashMap<>(mRunOptions);
    }

    public void addRunOption(String pKey, Serializable pValue) {
        mRunOptions.put(pKey, pValue);
    }

    public void setRunOptions(Map<String, Serializable> pRunOptions) {
        // Keeps the given map itself, not a copy, so later addRunOption calls write into the
        // caller's map.
        mRunOptions = pRunOptions;
    }

    public Long getPlanId() {
        return mPlanId;
    }

    public void setPlanId(Long pPlanId) {
        mPlanId = pPlanId;
    }

    public String getPlanName() {
        return mPlanName;
    }

    public void setPlanName(String pPlanName) {
        mPlanName = pPlanName;
    }

    public MigrationStepErrorPolicy getErrorPolicy() {
        return mErrorPolicy;
    }

    public void setErrorPolicy(MigrationStepErrorPolicy pErrorPolicy) {
        mErrorPolicy = pErrorPolicy;
    }

    public int getMaxParallelSteps() {
        return mMaxParallelSteps;
    }

    public void setMaxParallelSteps(int pMaxParallelSteps) {
        // Zero or negative values are ignored; for example, setMaxParallelSteps(0) leaves the
        // current limit, which is 5 by default.
        if (pMaxParallelSteps > 0) {
            mMaxParallelSteps = pMaxParallelSteps;
        }
    }
}
