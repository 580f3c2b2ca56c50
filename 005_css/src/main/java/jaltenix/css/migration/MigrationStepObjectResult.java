/*
 * Holds the status of one migration object within a step, adding a migration-type label and a list
 * of per-record statuses to the inherited StatusResult.
 */
package jaltenix.css.migration;

import jaltenix.css.core.common.StatusResult;

import java.io.Serializable;
import java.util.List;

public class MigrationStepObjectResult extends StatusResult implements Serializable {
    private static final long serialVersionUID = -8554817487385205528L;

    /**
     * Pairs a record ID with that record's own status, so each record's outcome is kept apart from
     * the object-level status.
     */
    public record MigrationStepRecordResult(String recordID, StatusResult result) { };

    private String mMigrationType;
    private List<MigrationStepRecordResult> mRecordResults;

    public MigrationStepObjectResult() {
    }
    public String getMigrationType() {
        return mMigrationType;
    }

    public void setMigrationType(String pMigrationType) {
        mMigrationType = pMigrationType;
    }

    public List<MigrationStepRecordResult> getRecordResults() {
        return mRecordResults;
    }

    public void setRecordResults(List<MigrationStepRecordResult> pRecordResults) {
        mRecordResults = pRecordResults;
    }

}
