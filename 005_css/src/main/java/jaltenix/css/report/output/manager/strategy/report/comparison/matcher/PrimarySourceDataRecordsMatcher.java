package jaltenix.css.report.output.manager.strategy.report.comparison.matcher;

import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nullable;

import org.apache.commons.lang3.tuple.Pair;

/**
 * This is subclass of the {@link DataRecordsMatcher} that allows us to get multiple DataRecordSources
 * each being a primary source of other comparable data sources. In this overridden method, the logic will
 * take each list of data sources that are associated with the primary record source and compare them
 * to return a single list of record matches.
 */
public class PrimarySourceDataRecordsMatcher extends DataRecordsMatcher
{
	private static final FlexLogger LOG = FlexLogger.getLogger(PrimarySourceDataRecordsMatcher.class.getName());

	/**
	 * The data records map
	 */
	private LinkedHashMap<String, List<DataRecordSource>> mInputPrimarySourceRecordsMap = new LinkedHashMap<>();


	public PrimarySourceDataRecordsMatcher(LinkedHashMap<String, List<DataRecordSource>> pRecordSources) {
		// The parent list is empty; matching uses the map instead, and the column names come from
		// the overridden createDefaultRecordMatch.
		super(List.of());
		mInputPrimarySourceRecordsMap = pRecordSources;
	}


	@Override
	public List<DataRecordMatch> match()
	{
		final String methodName = "match";
		LOG.logFineEntering(methodName);

		// Primary groups are processed in map insertion order; records already matched and removed
		// in an earlier group are not matched again in later groups.
		mInputPrimarySourceRecordsMap.forEach((primarySourceName, sourcesData) -> {
			// Split the sources into the primary source and all OTHER sources
			// to be grouped by it.
			AtomicReference<DataRecordSource> primarySource = new AtomicReference<>();
			List<DataRecordSource> otherSources = new ArrayList<>();
			sourcesData.forEach(source -> {
				if (FlexCommonUtils.areEqual(primarySourceName, source.name())) {
					primarySource.set(source);
				} else {
					otherSources.add(source);
				}
			});

			// If no source in the group carries the primary name, a null primary source is passed
			// on.
			compareSources(primarySource.get(), otherSources);
		});

		List<DataRecordMatch> results = new ArrayList<>(mRecordMatches.values());
		LOG.logFineExiting(methodName, results);
		return results;
	}


	@Override
	protected Pair<String, DataRecord> getMatchingRecordFromOtherSource(DataRecord pRecord, DataRecordSource pSource, @Nullable Map<Serializable, List<DataRecord>> pPrimaryKeyIndex)
	{
		Pair<String, DataRecord> result = super.getMatchingRecordFromOtherSource(pRecord, pSource, pPrimaryKeyIndex);

		// Also remove the matching record from the other source's own primary source group,
		// so it is excluded from future record matches there
		List<DataRecordSource> otherSourcePrimarySourceData = mInputPrimarySourceRecordsMap.get(pSource.name());
		// Throws if the other source's group has no source with its own name, or the map has no
		// group under that name.
		DataRecordSource otherSourcePrimaryDataSource = otherSourcePrimarySourceData.stream().filter(s -> s.name().equals(pSource.name())).findFirst().orElseThrow();
		// The record is matched again here with no index, and the match found is removed from that
		// group's own primary source, which is a separate instance from pSource.
		findAndRemoveMatchingRecordInSource(pRecord, otherSourcePrimaryDataSource, null);

		return result;
	}


	@Override
	protected DataRecordMatch createDefaultRecordMatch()
	{
		// We want the names of ALL the primary sources so we can report on them...
		return new DataRecordMatch(new ArrayList<>(mInputPrimarySourceRecordsMap.keySet()));
	}
}
