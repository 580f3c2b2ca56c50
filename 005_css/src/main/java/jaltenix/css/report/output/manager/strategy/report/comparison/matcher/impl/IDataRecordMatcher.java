/*
 * Contract for narrowing a candidate list to the records that match a target record.
 */
package jaltenix.css.report.output.manager.strategy.report.comparison.matcher.impl;

import jaltenix.css.report.process.datafetching.DataRecord;

import java.util.List;

public interface IDataRecordMatcher {
   List<DataRecord> findMatchingRecords(DataRecord pRecordToMatch, List<DataRecord> pOtherRecords);
}
