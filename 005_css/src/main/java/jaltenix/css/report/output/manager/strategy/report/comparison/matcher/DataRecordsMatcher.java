package jaltenix.css.report.output.manager.strategy.report.comparison.matcher;

import jaltenix.css.core.metadata.pojo.BaseModuleStep;
import jaltenix.css.report.output.manager.strategy.report.comparison.matcher.impl.AlternateRecordMatcher;
import jaltenix.css.report.output.manager.strategy.report.comparison.matcher.impl.CharRangeRecordMatcher;
import jaltenix.css.report.output.manager.strategy.report.comparison.matcher.impl.DataRecordKeyMatcher;
import jaltenix.css.report.output.manager.strategy.report.comparison.matcher.impl.DateRangeRecordMatcher;
import jaltenix.css.report.output.manager.strategy.report.comparison.matcher.impl.IDataRecordMatcher;
import jaltenix.css.report.output.manager.strategy.report.comparison.matcher.impl.NumRangeRecordMatcher;
import jaltenix.css.report.output.manager.strategy.report.comparison.matcher.impl.PrimaryRecordMatcher;
import jaltenix.css.report.output.manager.strategy.report.comparison.matcher.impl.SecondaryRecordMatcher;
import jaltenix.css.report.output.manager.strategy.report.comparison.matcher.impl.TertiaryRecordMatcher;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import org.apache.commons.lang3.tuple.Pair;

/**
 * The purpose of this class is to compare N instances of a list of {@link DataRecord}s
 * and return a set of {@link DataRecordMatch} instances, each representing
 * some <code>DataRecord</code>(s) matched and grouped together
 * by any one or more matching algorithms.<br><br>
 *
 * At high level, the method {@link #match()} will cycle through each input list of
 * <code>DataRecord</code>s, and compute a match to each record in each list. The returned results
 * are in the same order as the records each match object represents, along
 * with the source the records are coming from.
 */
public class DataRecordsMatcher
{
	private static final FlexLogger LOG = FlexLogger.getLogger(DataRecordsMatcher.class.getName());

	/**
	 * The compact constructor copies the incoming list, so matching can remove records from a
	 * source without changing the caller's list; a null list becomes an empty one.
	 */
	public record DataRecordSource(String name, List<DataRecord> records) {
		public DataRecordSource(String name, List<DataRecord> records) {
			this.name = name;
			this.records = new ArrayList<>(records != null ? records : Collections.emptyList());
		}
	}

	private List<DataRecordSource> mInputRecordSources = new ArrayList<>();

	/**
	 * The results...
	 */
	protected final Map<DataRecord, DataRecordMatch> mRecordMatches = new LinkedHashMap<>();

	public DataRecordsMatcher(List<DataRecordSource> pRecordSources) {
		mInputRecordSources = pRecordSources;
	}


	/**
	 * The high level logic: matches the records of all input sources against each other.
	 */
	public List<DataRecordMatch> match() {
		final String methodName = "match";
		LOG.logFinestEntering(methodName);

		// Create a copy of the mutable records, we need to repeatedly take
		// a batch out as the "reference" one and compare all others...
		List<DataRecordSource> workingSources = new ArrayList<>(mInputRecordSources);

		// Fast path: when no source holds more than one record, the single records (if any) are
		// grouped into one match without running any matcher.
		if (workingSources.stream().allMatch(ws -> ws.records().size() <= 1))
		{
			// Nice... we have a list of single records or zero records in each source,
			//  we can exit fast...
			DataRecordSource firstSourceWithARecord = workingSources.stream().filter(ws -> !ws.records().isEmpty()).findFirst().orElse(null);
			if (firstSourceWithARecord != null)
			{
				DataRecordMatch recordMatch = createDefaultRecordMatch();
				// Sources without a record still get an entry, with a null record, so every source
				// name is present in the match.
				workingSources.forEach(ws -> recordMatch.putResult(ws.name(), ws.records().isEmpty() ? null : ws.records().get(0)));
				// Now, child data... NOTE: workingSources has the same base data as mInput Records SOURCES...
				DataRecord firstRecord = firstSourceWithARecord.records().get(0);
				// Child matching starts from the first non-empty source's record, and the match is
				// keyed by that same record in the results.
				findAndAddChildMatches(firstRecord, recordMatch);
				mRecordMatches.put(firstRecord, recordMatch);
				workingSources.clear();
			}
		}
		else
		{
			// Compare sources...
			while (!workingSources.isEmpty())
			{
				// Each pass takes the next source as the reference; compareSources removes matched
				// records from the remaining sources, so a record already grouped is not compared
				// again in a later pass.
				DataRecordSource primarySource = workingSources.remove(0);
				compareSources(primarySource, workingSources);
			}
		}

		List<DataRecordMatch> results = new ArrayList<>(mRecordMatches.values());
		LOG.logFinestExiting(methodName);
		return results;
	}


	protected void compareSources(DataRecordSource pPrimarySource, List<DataRecordSource> pOtherSources)
	{
		// Identity map: records are keyed by the source instance, and each index is built once per
		// pass, not once per primary record.
		Map<DataRecordSource, Map<Serializable, List<DataRecord>>> primaryKeyIndexes = new IdentityHashMap<>();
		for (DataRecordSource otherSource : pOtherSources) {
			if (otherSource.records().isEmpty()) {
				continue;
			}
			BaseModuleStep step = otherSource.records().get(0).getStep();
			// Sources with no records are skipped because the step is read from the first record;
			// a null index means the Primary matcher falls back to a plain scan.
			Map<Serializable, List<DataRecord>> index = DataRecordKeyMatcher.buildSharedKeyIndex(step, "C", otherSource.records());
			if (index != null) {
				primaryKeyIndexes.put(otherSource, index);
			}
		}

		// Go thru each record in primary source and find the matching records in all others...
		pPrimarySource.records().forEach(record -> {
			// computeIfAbsent lets a record that is already in the results keep its match, and
			// only fills in this source's entry.
			DataRecordMatch recordResult = mRecordMatches.computeIfAbsent(record, r -> createDefaultRecordMatch());
			recordResult.putResult(pPrimarySource.name(), record);

			pOtherSources.forEach(otherSource -> {
				Map<Serializable, List<DataRecord>> primaryIndex = primaryKeyIndexes.get(otherSource);
				Pair<String, DataRecord> resultPair = getMatchingRecordFromOtherSource(record, otherSource, primaryIndex);
				// A null right side records that this source had no match for the record.
				recordResult.putResult(resultPair.getLeft(), resultPair.getRight());
			});

			// Go and find any child records that match...
			findAndAddChildMatches(record, recordResult);

		});
		// Now, clear the records in the primary source, as we already added them to the results...
		pPrimarySource.records().clear();
	}


	protected Pair<String,DataRecord> getMatchingRecordFromOtherSource(DataRecord pRecord, DataRecordSource pSource, @Nullable Map<Serializable, List<DataRecord>> pPrimaryKeyIndex)
	{
		return Pair.of(pSource.name(), findAndRemoveMatchingRecordInSource(pRecord, pSource, pPrimaryKeyIndex));
	}


	/**
	 * For an input record and an "other" provided {@link DataRecordSource} this method finds the matching record (by the requested matchers) for an input record,
	 * and removes it from the source in <code>pOtherSource</code>
	 *
	 * @param pRecordToMatch The record we are trying to find a match for
	 * @param pOtherSource The other source we are going to compare and within it we are trying to find a match for <code>pRecordToMatch</code>
	 * @param pPrimaryKeyIndex (optional) is a map of primary keys to data records used for more efficient matching via index.
	 * @return The first remaining matching record from pOtherSource, or null if no matching record was found.
	 */
	@Nullable
	protected DataRecord findAndRemoveMatchingRecordInSource(DataRecord pRecordToMatch, DataRecordSource pOtherSource, @Nullable Map<Serializable, List<DataRecord>> pPrimaryKeyIndex)
	{
		final String methodName = "findAndRemoveMatchingRecordInSource";
		LOG.logFinestEntering(methodName, new Object[]{pRecordToMatch, pOtherSource});

		// We need to go through all the matchers until
		// we get a single match...
		List<DataRecord> otherRecords = new ArrayList<>(pOtherSource.records());
		List<IDataRecordMatcher> matchers = getMatchers();
		boolean hasMatch = false;
		// Matchers narrow the list one after another, from most to least preferred, until exactly
		// one candidate is left; later matchers work only on what earlier ones kept.
		while (!hasMatch && !matchers.isEmpty())
		{
			IDataRecordMatcher currentMatcher = matchers.remove(0);

			// The shared index is used only for the Primary matcher and only when one was built
			// for this source.
			if (currentMatcher instanceof PrimaryRecordMatcher && pPrimaryKeyIndex != null) {
				otherRecords = ((DataRecordKeyMatcher) currentMatcher).findMatchingRecordsWithSharedIndex(pRecordToMatch, otherRecords, pPrimaryKeyIndex);
			} else {
				otherRecords = currentMatcher.findMatchingRecords(pRecordToMatch, otherRecords);
			}

			hasMatch = otherRecords.size() == 1;
			LOG.logFinest(methodName, "Matcher {0} filtered down to {1} records", new Object[]{currentMatcher.getClass().getSimpleName(), otherRecords.size()});
		}

		// The alternate matcher is tried only when the chained matchers left no candidate, and it
		// searches the full source again.
		if (FlexCommonUtils.isEmpty(otherRecords))
		{
			// Try an alternate through the other source records;
			LOG.logFiner(methodName, "No matching records found after comparison. Checking alternate comparison");

			otherRecords = new AlternateRecordMatcher().findMatchingRecords(pRecordToMatch, new ArrayList<>(pOtherSource.records()));

			// In alternate mode at most one match is accepted,
			//  any more, and we are finding too many matches
			otherRecords = otherRecords != null && otherRecords.size() <=1 ? otherRecords : null;
		}

		// If the chain ended with several candidates, the first one remaining is taken.
		DataRecord matchingRecord = FlexCommonUtils.isNotEmpty(otherRecords) ? otherRecords.get(0) : null ;
		if (matchingRecord != null)
		{
			pOtherSource.records().remove(matchingRecord);
			// The index must drop the record too, or it could be matched again for a later primary
			// record.
			DataRecordKeyMatcher.removeRecordFromSharedKeyIndex(pPrimaryKeyIndex, matchingRecord, "C");
		}

		LOG.logFinestExiting(methodName, matchingRecord);
		return matchingRecord;
	}


	/**
	 * A simple method to map all the matching records in the given records to have
	 * a new datarecordsource based on the given baseModuleStep
	 */
	private List<DataRecordSource> getChildCompareSourcesFromRecord(DataRecordMatch pRecord, BaseModuleStep pBaseModuleStep)
	{
		// Source order and names follow the parent match; a source with no parent record gets an
		// empty child list, which keeps its column in the child results.
		return pRecord.getMatchResults().stream().map(s -> {
			List<DataRecord> childRecords = new ArrayList<>();
			if (s.record() != null) {
				childRecords = s.record().getChildRecordsByStepCode(pBaseModuleStep.getCode());
			}
			return new DataRecordSource(s.source(), childRecords);
		}).toList();
	}


	/**
	 * Hook for subclasses to override
	 * @return a default DataRecordMatch obj
	 */
	protected DataRecordMatch createDefaultRecordMatch() {
		return new DataRecordMatch(mInputRecordSources.stream().map(DataRecordSource::name).toList());
	}


	/**
	 * for the input <code>pRecord</code> this method goes through the list of child records to find matching sub child records in
	 * each one of the input records and sets that information into the input <code>pMatchResult</code>
	 *
	 * @param pRecord The record to analyze and find child subRecords in each input source file combining the matches into the <code>pMatchResult</code>
	 * @param pMatchResult The data record match results to add the child matches to.
	 */
	protected void findAndAddChildMatches(DataRecord pRecord, DataRecordMatch pMatchResult)
	{
		if (FlexCommonUtils.isNotEmpty(pRecord.getStep().getSubSteps())) {
			pRecord.getStep().getSubSteps().forEach(childStep -> {
				// A new matcher instance runs per child step, so child results never mix into this
				// matcher's own results.
				List<DataRecordMatch> childResults = new DataRecordsMatcher(getChildCompareSourcesFromRecord(pMatchResult, childStep)).match();
				pMatchResult.addChildMatches(childStep, childResults);
			});
		}
	}


	/**
	 * Returns a list of matchers to apply for matching data records.
	 * NOTE: This method always returns a NEW instance of Matchers, so it can be used as a pop list
	 * <br>
	 *
	 * @return The list of matchers, from most preferable to least preferable.
	 */
	private List<IDataRecordMatcher> getMatchers() {
		// A fresh mutable list is needed because findAndRemoveMatchingRecordInSource consumes it
		// with remove(0).
		return new ArrayList<>(List.of(
			new PrimaryRecordMatcher(),
			new SecondaryRecordMatcher(),
			new TertiaryRecordMatcher(),
			new CharRangeRecordMatcher(),
			new NumRangeRecordMatcher(),
			new DateRangeRecordMatcher()
		));
	}

}
