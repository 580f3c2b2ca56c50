/*
 * Carries what a data fetch for one module step needs: the base step, an optional module step, the
 * step's filters, the entity being fetched and text replacement tokens. It also links to the
 * context of an enclosing step. Contexts form a chain through that parent reference, so a fetch
 * for a nested step can reach the contexts above it. The class is Serializable, so the objects
 * held in its fields must be serializable at runtime for a context to be written out.
 */
package jaltenix.css.report.process.datafetching;

import jaltenix.css.core.metadata.pojo.BaseModuleStep;
import jaltenix.css.core.metadata.pojo.ModuleStep;
import jaltenix.css.report.process.input.ModuleEntity;
import jaltenix.css.report.process.input.filter.StepFiltersInput;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * The {@link ModuleStepFetchContext} class is a holder for data needed to fetch data for a {@link ModuleStep}.
 */
public class ModuleStepFetchContext implements Serializable {
    private static final long              serialVersionUID      = 4386176856021686554L;

    /**
     * Marked nullable, unlike the base step, so callers must check it before use.
     */
    @Nullable
    private ModuleStep                     mModuleStep;
    private BaseModuleStep                 mBaseModuleStep;
    private StepFiltersInput               mStepFilters;
    private ModuleEntity                   mEntity;
    /**
     * Starts as an empty map, so lookups work without a setter call; setReplacementTokens stores
     * the caller's map reference itself, not a copy.
     */
    private Map<String, String>            mReplacementTokens    = new HashMap<>();

    /**
     * Null when the context has no parent; otherwise it points to the context of the step this one
     * is nested under.
     */
    @Nullable
    private ModuleStepFetchContext         mParentContext;

    /**
     * Indicates if the step's data is fetched from a <em>primary</em> source. Defaults to true.
     */
    private boolean                        mIsPrimarySource      = true;

    public ModuleStepFetchContext(BaseModuleStep pBaseModuleStep, ModuleStep pModuleStep, StepFiltersInput pStepFilters,
            ModuleStepFetchContext pParentContext, ModuleEntity pEntity) {
        mBaseModuleStep = pBaseModuleStep;
        mModuleStep = pModuleStep;
        mStepFilters = pStepFilters;
        mParentContext = pParentContext;
        mEntity = pEntity;
    }

    /**
     * Runs the five-argument constructor, then overrides the primary-source flag; for example,
     * passing false marks the step's data as coming from a non-primary source.
     */
    public ModuleStepFetchContext(BaseModuleStep pBaseModuleStep, ModuleStep pModuleStep, StepFiltersInput pStepFilters,
            ModuleStepFetchContext pParentContext, ModuleEntity pEntity, boolean pIsPrimarySource) {
        this(pBaseModuleStep, pModuleStep, pStepFilters, pParentContext, pEntity);
        mIsPrimarySource = pIsPrimarySource;
    }

    public BaseModuleStep getBaseModuleStep() {
        return mBaseModuleStep;
    }

    public void setBaseModuleStep(BaseModuleStep pBaseModuleStep) {
        mBaseModuleStep = pBaseModuleStep;
    }

    /**
     * Creates and keeps an empty filter set on first access when none was given, so this never
     * returns null and later calls see the same instance.
     */
    public StepFiltersInput getStepFilters() {
        if (mStepFilters == null) {
            mStepFilters = new StepFiltersInput();
        }
        return mStepFilters;
    }

    public void setStepFilters(StepFiltersInput pStepFilters) {
        mStepFilters = pStepFilters;
    }

    @Nullable
    public ModuleStepFetchContext getParentContext() {
        return mParentContext;
    }

    public void setParentContext(ModuleStepFetchContext pParentContext) {
        mParentContext = pParentContext;
    }

    public Map<String, String> getReplacementTokens() {
        return mReplacementTokens;
    }

    public void setReplacementTokens(Map<String, String> pReplacementTokens) {
        mReplacementTokens = pReplacementTokens;
    }

    public ModuleEntity getEntity() {
        return mEntity;
    }

    public void setEntity(@Nullable ModuleEntity pEntity) {
        mEntity = pEntity;
    }

    @Nullable
    public ModuleStep getModuleStep() {
        return mModuleStep;
    }

    public void setModuleStep(@Nullable ModuleStep pModuleStep) {
        mModuleStep = pModuleStep;
    }

    public boolean isPrimarySource() {
        return mIsPrimarySource;
    }

    public void setPrimarySource(boolean pPrimarySource) {
        mIsPrimarySource = pPrimarySource;
    }
}
