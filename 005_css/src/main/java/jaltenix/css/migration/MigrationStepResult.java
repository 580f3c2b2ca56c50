/*
 * Collects the per-object results of one migration step, keyed by migration object name, next to
 * the step's own status inherited from StatusResult.
 */
package jaltenix.css.migration;

import com.fasterxml.jackson.annotation.JsonIgnore;

import jaltenix.css.core.common.StatusResult;

import java.util.LinkedHashMap;
import java.util.Map;

public class MigrationStepResult extends StatusResult {
    private static final long serialVersionUID = 500912627636559779L;
    /**
     * Jackson leaves these identity fields out of its output; they can only be read through _key.
     */
    @JsonIgnore
    private final String mEntityName;
    @JsonIgnore
    private final String mModuleCode;
    @JsonIgnore
    private final String mStepCode;

    /**
     * A LinkedHashMap keeps objects in the order they were first added; adding the same name again
     * replaces its result but keeps its first position.
     */
    private final Map<String, MigrationStepObjectResult> mResults = new LinkedHashMap<>();


    public MigrationStepResult(String pModuleCode, String pStepCode, String pEntityName) {
        mModuleCode = pModuleCode;
        mStepCode = pStepCode;
        mEntityName = pEntityName;
    }

    public void addMigrationStepObjectResult(String pMigrationObjectName, MigrationStepObjectResult pResult) {
        mResults.put(pMigrationObjectName, pResult);
    }

    public Map<String, MigrationStepObjectResult> getResults() {
        return mResults;
    }

    /**
     * Builds a new key object on each call from the module code, step code and entity name.
     */
    public MigrationStepResultKey _key() {
        return new MigrationStepResultKey(mModuleCode, mStepCode, mEntityName);
    }
}
