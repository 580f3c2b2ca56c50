/*
 * Bundles what one action detail needs to be evaluated against a record. It holds the detail with
 * its level action and level, the current record with the full record list and parent records, and
 * per-line criteria results keyed by sequence number. It also holds a callback that runs a Groovy
 * expression and returns its result.
 */
package jaltenix.css.migration.type;

import jaltenix.css.core.metadata.migration.ActionDetail;
import jaltenix.css.core.metadata.migration.LevelAction;
import jaltenix.css.core.metadata.migration.MigrationLevel;
import jaltenix.css.report.process.datafetching.DataRecord;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

public record ActionDetailContext(ActionDetail actionDetail,

                                  DataRecord dataRecord,

                                  List<DataRecord> allDataRecords,

                                  Map<Integer, Boolean> matchCriteriaResult,

                                  LevelAction action,

                                  MigrationLevel level,

                                  List<MigrationStepType.RecordTreeContext> parentRecords,

                                  Function<String, Object> runGroovy) {
}
