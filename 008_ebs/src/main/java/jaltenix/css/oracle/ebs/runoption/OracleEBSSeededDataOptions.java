/*
 * Classifies data records by comparing their creator and last-updater fields against a fixed list
 * of seeded user names. A record is seeded when its CREATED_BY is in the list. A seeded record is
 * then amended if its LAST_UPDATED_BY is outside the list and unamended if it is inside, so those
 * two checks exclude each other and both need the seeded check to hold first.
 */
package jaltenix.css.oracle.ebs.runoption;

import jaltenix.css.report.orchestration.RunOptionEnum;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.css.report.runoption.RunOptionContext;
import jaltenix.css.report.runoption.options.SeededDataOptions;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class OracleEBSSeededDataOptions extends SeededDataOptions {

    private static final long serialVersionUID = 961589309331413210L;

    private final static List<String> SEEDED_USER_NAMES = List.of("AUTOINSTALL",
            "INITIAL SETUP",
            "CONCURRENT MANAGER",
            "APPSMGR",
            "SEED",
            "SYSTEM",
            "ORACLE12.0.0",
            "ORACLE12.1.0",
            "ORACLE12.2.0",
            "ORACLE12.3.0",
            "ORACLE12.4.0",
            "ORACLE12.5.0",
            "ORACLE12.6.0",
            "ORACLE12.7.0",
            "ORACLE12.8.0",
            "ORACLE12.9.0",
            "ORACLE_APPS"

    );

    public OracleEBSSeededDataOptions(Map<RunOptionEnum, Serializable> pInputs, RunOptionContext pContext) {
        super(pInputs, pContext);
    }

    @Override
    protected boolean isSeededRecord(DataRecord pRecord) {
        String createdUser = pRecord.getRecordFieldValue("CREATED_BY", "");
        // List.contains matches exactly and is case-sensitive, so "seed" would not count as
        // seeded.
        return SEEDED_USER_NAMES.contains(createdUser);
    }

    @Override
    protected boolean isAmendedSeededRecord(DataRecord pRecord) {
        String updatedUser = pRecord.getRecordFieldValue("LAST_UPDATED_BY", "");
        return (isSeededRecord(pRecord) && !SEEDED_USER_NAMES.contains(updatedUser));
    }

    @Override
    protected boolean isUnamendedSeededRecord(DataRecord pRecord) {
        String updatedUser = pRecord.getRecordFieldValue("LAST_UPDATED_BY", "");
        return (isSeededRecord(pRecord) && SEEDED_USER_NAMES.contains(updatedUser));
    }

    @Override
    protected List<String> getSeededUsersListForLegend() {
        // Each name is wrapped in single quotes for the legend, keeping list order; for example,
        // SEED becomes 'SEED'.
        return SEEDED_USER_NAMES.stream().map(name -> String.format("'%s'", name)).toList();
    }
}
