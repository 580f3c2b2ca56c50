package jaltenix.css.report.output.manager.strategy.report.comparison;

import jaltenix.css.core.metadata.pojo.BaseModuleStep;
import jaltenix.css.core.metadata.pojo.ModuleStepField;
import jaltenix.css.core.metadata.pojo.SubBaseModuleStep;
import jaltenix.css.core.metadata.pojo.TopLevelBaseModuleStep;
import jaltenix.css.report.output.OutputConfiguration;
import jaltenix.css.report.output.OutputUtils;
import jaltenix.css.report.output.document.input.DataRow;
import jaltenix.css.report.output.document.input.TextValue;
import jaltenix.css.report.output.document.input.style.ContainerStyle;
import jaltenix.css.report.output.document.input.style.TextStyle;
import jaltenix.css.report.output.document.interfaces.IOutputDocument;
import jaltenix.css.report.output.document.interfaces.IPresentationalDoc;
import jaltenix.css.report.output.legend.WriteLegendInput;
import jaltenix.css.report.output.manager.IOutputInstrumentation;
import jaltenix.css.report.output.manager.mapper.PortraitOutputRecordMapper;
import jaltenix.css.report.output.manager.strategy.OutputStepData;
import jaltenix.css.report.output.manager.strategy.OutputStrategy;
import jaltenix.css.report.output.manager.strategy.report.ReportOutputStrategy;
import jaltenix.css.report.output.manager.strategy.report.comparison.matcher.DataRecordDiff;
import jaltenix.css.report.output.manager.strategy.report.comparison.matcher.DataRecordMatch;
import jaltenix.css.report.output.summary.comparison.DeficientRecordSummary;
import jaltenix.css.report.output.summary.comparison.DeficientRecordSummaryInput;
import jaltenix.css.report.output.summary.comparison.DifferenceSummary;
import jaltenix.css.report.output.summary.comparison.DifferenceSummaryInput;
import jaltenix.css.report.output.summary.comparison.IDeficientStats;
import jaltenix.css.report.output.summary.comparison.IDifferenceStats;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.css.report.process.input.ModuleEntity;
import jaltenix.css.report.process.input.ProcessGroupStep;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Abstract data compare strategy class, which dictates the strategy for outputting a compare report.
 *
 */
public abstract class ComparisonStrategy
	extends
	ReportOutputStrategy
	implements
	IDifferenceStats,
	IDeficientStats
{
	//========================================================
	// STATIC VARIABLES
	//========================================================

	private static final FlexLogger LOG = FlexLogger.getLogger(ComparisonStrategy.class
			.getName());

	/**
	 * Both maps are keyed by the process group step and module step pair, so repeated writes for
	 * the same step accumulate into one summary entry; insertion order is kept so summaries list
	 * steps in the order they were first written.
	 */
	private final Map<Pair<ProcessGroupStep, BaseModuleStep>, DifferenceSummaryInput> mDiffSummaryInfo = new LinkedHashMap<>();
	private final Map<Pair<ProcessGroupStep, BaseModuleStep>, DeficientRecordSummaryInput> mDeficientSummaryInfo = new LinkedHashMap<>();

	/**
	 * Null by default, in which case no record or field is hidden by difference rules and only
	 * instrumentation can hide records.
	 */
	private IComparisonBehavior mDifferenceBehavior;
	private boolean mExcludeWhitespaceDifference = false;


	//========================================================
	// CONSTRUCTORS
	//========================================================

	public ComparisonStrategy()
	{
	}

	public ComparisonStrategy(List<? extends IOutputInstrumentation> pInstrumentation)
	{
		super(pInstrumentation);
	}

	//========================================================
	// PUBLIC METHODS
	//========================================================

	/**
	 * Sets a custom data compare difference behavior. The difference behavior is an instrumentation which allows 
	 * certain difference fields to be hidden depending on field-level rules. 
	 * 
	 * @param pDifferenceBehavior - the difference behavior to use for this strategy
	 * @return this compare strategy.
	 */
	public ComparisonStrategy setDifferenceOptionType(IComparisonBehavior pDifferenceBehavior)
	{
		this.mDifferenceBehavior = pDifferenceBehavior;
		return this;
	}

	/**
	 * Flag to indicate that this comparison strategy should not count whitespace differences. If true, the whitespace
	 * difference count is not calculated and is reported as -1.
	 * 
	 * @param pExcludeWhitespaceDifference - flag to indicate if this comparison strategy should exclude whitespace differences
	 * 	or not, defaults to false
	 * 
	 * @return this compare strategy.
	 */
	public ComparisonStrategy setExcludeWhitespaceDifference(boolean pExcludeWhitespaceDifference)
	{
		this.mExcludeWhitespaceDifference = pExcludeWhitespaceDifference;
		return this;
	}


	//========================================================
	// PROTECTED/PRIVATE METHODS
	//========================================================

	@Override
	public List<OutputStrategy.OutputStepWriteResult> onWriteProcessGroupStep(ProcessGroupStep pProcessGroupStep, List<OutputStepData> pNodeData)
	{
		final String METHODNAME = "onWriteProcessGroupStep";

		//exit early if any input is invalid
		if (pNodeData.stream().anyMatch(OutputStepData::isInvalid))
		{
			LOG.logWarning(METHODNAME, "Skipping comparison data output as 1 or more source is invalid");

			// Every source reports zero written records when any one input is invalid, so the
			// result list still has one entry per input node.
			return pNodeData.stream().map(n -> new OutputStrategy.OutputStepWriteResult(n, 0)).toList();
		}

		// Logging uses the first node's step and entity as representative of the whole group; an
		// empty list skips the log but still goes through matching.
		if (!pNodeData.isEmpty())
		{
			final OutputStepData node = pNodeData.get(0);
			LOG.logInfo(METHODNAME, "Attempting to compare data records for step: {0} and entity: {1} in sources: {2}",
					new Object[]
			{ node.getStep().getCode(), Optional.ofNullable(node.getEntity()).map(ModuleEntity::getName).orElse(null),
					String.join(", ", pNodeData.stream().map(n -> n.getDataSource().getName()).toList()) });
		}

		//get match results
		//compare all data
		final List<DataRecordMatch> matchResults = getMatchResults(pProcessGroupStep, pNodeData);
		// The walk starts at the top-level step with no parent and default style, so indentation
		// for children begins from the default value.
		final List<DataRecordMatch> recordsWritten = writeComparisonData(matchResults, pProcessGroupStep,
				pProcessGroupStep.getModuleStep().getBaseTopLevelStepObject(), null, ContainerStyle.builder().build());

		//figure out how many records we wrote and return an object indicating that 
		return toWriteResults(pNodeData, recordsWritten);
	}

	/**
	 * Maps the list of data records written for this output data into a OutputStepWriteResult
	 * 
	 * @param pNodeData - the output step nodes were used for comparison
	 * @param pRecordsWritten - the matched records which were written
	 * 
	 * @return the list of recocord write results
	 */
	protected List<OutputStrategy.OutputStepWriteResult> toWriteResults(List<OutputStepData> pNodeData, List<DataRecordMatch> pRecordsWritten)
	{
		//count the written records per source, starting every source at zero
		Map<String, Integer> writeCountsByEnvironment = pNodeData.stream()
				.collect(Collectors.toMap(this::getSourceNameFromOutputData, k -> 0, (a, b) -> a));
		// Only sources that actually hold a record in a match are counted; a match where a source
		// is missing adds nothing for that source.
		pRecordsWritten.forEach(matchRecord ->
		{
			matchRecord.getMatchResults().forEach(matchRecordSource ->
			{
				if (matchRecordSource.record() != null)
				{
					// Merge also handles a source name not seen among the input nodes, though such
					// a name is then never returned.
					writeCountsByEnvironment.merge(matchRecordSource.source(), 1, Integer::sum);
				}
			});
		});

		// One result per input node, in input order; nodes sharing a source name get the same
		// combined count.
		return pNodeData.stream()
				.map(osd -> new OutputStrategy.OutputStepWriteResult(osd, writeCountsByEnvironment.get(getSourceNameFromOutputData(osd))))
				.toList();
	}

	/**
	 * Returns the name of the source from the output data record 
	 * 
	 * @param pNodeData - the node data 
	 * 
	 * @return the source name
	 */
	protected abstract String getSourceNameFromOutputData(OutputStepData pNodeData);

	/**
	 * Returns the match results for the input environment data provided.
	 * 
	 * @param pProcessGroupStep - the process group step containing the data to compare
	 * @param pEnvironmentData - the environment data to compare
	 *
	 * @return list of data record matches
	 */
	protected abstract List<DataRecordMatch> getMatchResults(ProcessGroupStep pProcessGroupStep,
			List<OutputStepData> pEnvironmentData);

	/**
	 * Data compare writer method, which writes compared data and recursively compares data records.
	 * 
	 * @param pResults - the results to write comparison data
	 * @param pProcessGroupStep - the process group step that contains the data being outputted
	 * @param pModuleStep - the model step to use for the comparison
	 * @param pParentStep - the parent module step, null if no parent
	 * @param pContainerStyle - the container style to apply to this level of comparison data
	 * @return the list of data record matches that were written
	 */
	protected List<DataRecordMatch> writeComparisonData(List<DataRecordMatch> pResults,
			ProcessGroupStep pProcessGroupStep, BaseModuleStep pModuleStep, @Nullable BaseModuleStep pParentStep,
			ContainerStyle pContainerStyle)
	{
		final String METHODNAME = "writeComparisonData";
		LOG.logFinestEntering(METHODNAME, new Object[]
		{ pResults, pModuleStep, pContainerStyle });

		// Hidden records are dropped before anything is written, so neither titles nor child
		// recursion happen for them.
		final List<DataRecordMatch> filteredResults = pResults.stream()
				.filter(r -> !shouldHideDataCompareRecord(r, pProcessGroupStep))
				.toList();

		// A sub-step title is written only when at least one visible record exists, so fully
		// hidden child groups leave no trace in the document.
		if (pModuleStep instanceof SubBaseModuleStep subStep && !filteredResults.isEmpty())
		{
			writeSubStepTitle(subStep, pParentStep, pContainerStyle.getIndentation());
		}
		// Write 'No Details' when a top-level step has no visible records
		else if (filteredResults.isEmpty() && pModuleStep instanceof TopLevelBaseModuleStep)
		{
			// Only top-level steps report an empty result; empty sub-steps write nothing at all.
			getOutputDocument().writeText(new TextValue("No Details"));
			getOutputDocument().writeBlankLines(1);
		}

		for (DataRecordMatch compareRecord : filteredResults)
		{
			//write the results to the output
			((IPresentationalDoc) getOutputDocument())
					.writeData(toOutputRecord(compareRecord, pProcessGroupStep), pContainerStyle);
			getOutputDocument().writeBlankLines(1);

			boolean hasChildRecords = compareRecord.hasChildren();

			BaseModuleStep moduleStep = compareRecord.getBaseModuleStep();

			//recursively write any children subcompare records
			if (FlexCommonUtils.isNotEmpty(moduleStep.getSubSteps()) && hasChildRecords)
			{
				ContainerStyle.ContainerStyleBuilder childContainerStyle = ContainerStyle.builder();

				// A fresh builder per record means indentation grows by one per nesting level only
				// when configured; otherwise children use the default indentation.
				if (getOutputConfiguration().shouldIndentChildRecords())
				{
					childContainerStyle.withIndentation(pContainerStyle.getIndentation() + 1);
				}

				moduleStep.getSubSteps().forEach(subStep -> writeComparisonData(compareRecord
						.getChildMatches().getOrDefault(subStep, List.of()), pProcessGroupStep, subStep, pModuleStep,
						childContainerStyle.build()));

			}

			// We want to create spacing between the top-level records to create better separation for the results
			if (moduleStep instanceof TopLevelBaseModuleStep)
			{
				getOutputDocument().writeBlankLines(3);
			}
		}

		// Summary counts are gathered from the unfiltered results, and filtering is applied inside
		// per statistic, so hidden records can still count as differences here while deficient
		// counts exclude them.
		persistComparisonResults(pResults, pProcessGroupStep, pModuleStep);

		LOG.logFinestExiting(METHODNAME);
		return filteredResults;
	}

	/**
	 * Take the comparison data and persist them into a cache for other usage (eg. summary generation)
	 * 
	 * @param pResults the data records matches that were compared and written
	 * @param pProcessGroupStep the process group step that contains the data being outputted
	 * @param pModuleStep the model step to use for the comparison
	 */
	private void persistComparisonResults(List<DataRecordMatch> pResults,
			ProcessGroupStep pProcessGroupStep, BaseModuleStep pModuleStep)
	{
		final String METHODNAME = "persistComparisonResults";
		LOG.logFinestEntering(METHODNAME, new Object[] { pResults, pProcessGroupStep, pModuleStep });

		DifferenceSummaryInput diffSummary = mDiffSummaryInfo.computeIfAbsent(Pair.of(pProcessGroupStep, pModuleStep),
				key -> new DifferenceSummaryInput(pProcessGroupStep, pModuleStep));

		// Deficient records are excluded from difference counts, so a record missing from a source
		// counts only as deficient, never as a difference.
		diffSummary.setNumberOfRecordsWithDifferences(diffSummary.getNumberOfRecordsWithDifferences()
				+ pResults.stream().filter(record -> !record.isRecordDeficient() && record.hasRecordDifference()).count());

		diffSummary.setNumberOfDifferences(diffSummary.getNumberOfDifferences()
				+ pResults.stream().filter(cr -> !cr.isRecordDeficient())
						.mapToLong(cr -> sumVisibleFieldDiffCountsByType(cr, pProcessGroupStep, DataRecordDiff.FieldDiffType.DATA_DIFF))
						.sum());

		// When whitespace is excluded the stored value is reset to -1 on every call instead of
		// accumulating, so it stays -1 across all steps.
		diffSummary.setNumberOfWhiteSpaceDifferences(mExcludeWhitespaceDifference
				? -1
				: diffSummary.getNumberOfWhiteSpaceDifferences()
						+ pResults.stream().filter(cr -> !cr.isRecordDeficient()).mapToLong(
								cr -> sumVisibleFieldDiffCountsByType(cr, pProcessGroupStep, DataRecordDiff.FieldDiffType.WHITESPACE_DIFF))
								.sum());

		DeficientRecordSummaryInput deficientSummary = mDeficientSummaryInfo.computeIfAbsent(Pair.of(pProcessGroupStep, pModuleStep),
				key -> new DeficientRecordSummaryInput(pProcessGroupStep, pModuleStep));

		pResults.stream().filter(DataRecordMatch::isRecordDeficient)
				.filter(record -> !shouldHideDataCompareRecord(record, pProcessGroupStep))
				.forEach(record ->
				{
					record.getMatchResults().forEach(result ->
					{
						// Each source missing a record in a deficient match gets 1; sources that
						// have the record are still registered with 0.
						deficientSummary.incrementNumberOfDeficientRecords(result.source(), result.record() == null ? 1L : 0L);
					});
				});

		LOG.logFinestExiting(METHODNAME);

	}

	/**
	 * Returns the number of fields in the data record match that have visible differences and that match the field diff type
	 * 
	 * @param pMatch a data record match to inspect the field diffs with
	 * @param pProcessGroupStep a process group step containing the match
	 * @param pType the diff type to filter fields on
	 * @return the count of visible field diffs that match the diff type
	 */
	private long sumVisibleFieldDiffCountsByType(DataRecordMatch pMatch, ProcessGroupStep pProcessGroupStep, DataRecordDiff.FieldDiffType pType)
	{
		Map<String, DataRecordDiff.FieldDiffResult> diffResults = pMatch.getDiffResults();

		// A match counts as informational only if every present record is information-only;
		// allMatch on no present records yields true.
		final boolean isInformationalRecord = pMatch.getMatchResults().stream()
				.filter(r -> r.record() != null)
				.allMatch(r -> isInformationOnlyRecord(r.record(), pProcessGroupStep));

		long total = 0;

		for (ModuleStepField fieldDef : pMatch.getBaseModuleStep().getDisplayFields())
		{
			Map<String, DataRecord.DataRecordField> sourceFields = pMatch.getSourceFields(fieldDef.getCode());

			// A field hidden in every source is skipped entirely, matching what toOutputRecord
			// leaves out, so counts reflect only displayed fields.
			if (sourceFields.values().stream().allMatch(f -> shouldHideDataRecordField(f, isInformationalRecord)))
			{
				continue;
			}

			DataRecordDiff.FieldDiffResult fieldDiff = diffResults.get(fieldDef.getCode());

			if (fieldDiff != null
					&& (fieldDiff.type() == pType)
					&& !shouldHideDataCompareRecordField(fieldDef, fieldDiff, pMatch))
			{
				// A null count contributes 0; for example field diffs with counts 2, null and 1
				// total 3.
				total += Optional.ofNullable(fieldDiff.count()).orElse(0);
			}
		}

		return total;
	}

	/**
	 * Returns the output data record for the provided record compare object. This method also applies styling formatting to
	 * the data record being output based on the compare results.
	 * 
	 * @param pCompareRecord - the compare record to write to output
	 * @param pProcessGroupStep - the process group step that contains the data being outputted
	 * 
	 * @return the output data record object that can be written to output
	 */
	private List<DataRow> toOutputRecord(DataRecordMatch pCompareRecord, ProcessGroupStep pProcessGroupStep)
	{
		final String METHODNAME = "toOutputRecord";
		LOG.logFinestEntering(METHODNAME, new Object[] { pCompareRecord });

		// Sources without a record map to an empty style list so the lookup below never needs a
		// null check per source.
		Map<String, List<TextStyle>> sourceValueTextStyles = pCompareRecord.getMatchResults().stream()
				.collect(Collectors.toMap(
						DataRecordMatch.DataRecordMatchResult::source,
						r -> r.record() != null
								? getDataRecordValueStyle(r.record())
								: List.of()));

		Map<String, DataRecordDiff.FieldDiffResult> diffResults = pCompareRecord.getDiffResults();

		DataRecordMatch.DataRecordMatchResult primarySourceRecord = pCompareRecord.getPrimarySourceResult();

		//determine width of multi-source columns
		int width = OutputUtils.getMultiValueColumnWidth(pCompareRecord.getMatchResults().size());

		final boolean isInfomationalRecord = pCompareRecord.getMatchResults().stream()
				.filter(r -> r.record() != null)
				.allMatch(r -> isInformationOnlyRecord(r.record(), pProcessGroupStep));

		final List<DataRow> outputRecord =
				//need to use the portrait record mapper here, since the primary source record may be null for certain sources
				new PortraitOutputRecordMapper(getOutputConfiguration()).map(primarySourceRecord.record(),
						pCompareRecord.getBaseModuleStep(),
						recordField ->
						{
							Map<String, DataRecord.DataRecordField> sourceFields = pCompareRecord.getSourceFields(recordField.name());

							if (sourceFields.values().stream().allMatch(f -> shouldHideDataRecordField(f, isInfomationalRecord)))
							{
								return List.of();
							}

							DataRecordDiff.FieldDiffResult fieldDiff = diffResults.get(recordField.name());

							// Field hiding here uses the diff that may be null when the field has
							// no difference, so the behavior must accept a null diff.
							if (shouldHideDataCompareRecordField(recordField.getFieldDef(), fieldDiff, pCompareRecord))
							{
								return List.of();
							}

							return sourceFields
									.entrySet()
									.stream()
									.map(e -> Pair.of(
											new TextValue(e.getKey(), mOutputConfiguration.getDataKeyStyle()),
											new TextValue(e.getValue() != null ? e.getValue().getStringValue() : "")
													.withStyles(sourceValueTextStyles.get(e.getKey()))
													.withStyle(TextStyle.builder().withWidth(width).build())
													.withStyle(isInfomationalRecord
															? null
															: getDiffTextStyle(fieldDiff))))
									.toList();
						});

		LOG.logFinestExiting(METHODNAME);

		return outputRecord;
	}

	/**
	 * Returns null for fields without a difference so the value keeps only its source and width
	 * styles.
	 */
	protected TextStyle getDiffTextStyle(@Nullable DataRecordDiff.FieldDiffResult pFieldDiff)
	{
		if (pFieldDiff == null)
		{
			return null;
		}

		// The switch covers both diff types with no default, so a new type must be added here for
		// the code to compile.
		return switch (pFieldDiff.type())
		{
			case WHITESPACE_DIFF -> getOutputConfiguration().getWhitespaceDifferenceStyle();
			case DATA_DIFF -> getOutputConfiguration().getDifferenceFoundStyle();

		};
	}

	//========================================================
	// GETTERS
	//========================================================

	@Override
	public List<IOutputInstrumentation> getOutputInstrumentation()
	{
		ArrayList<IOutputInstrumentation> instrumentation = new ArrayList<>(super.getOutputInstrumentation());

		instrumentation.add(new DifferenceSummary(this));
		instrumentation.add(new DeficientRecordSummary(this));
		// This anonymous instrumentation ignores the document and configuration it is given and
		// only adds legend markers, read from the enclosing strategy's configuration so they match
		// the styles used for highlighting.
		instrumentation.add(new IOutputInstrumentation()
		{
			private static final long serialVersionUID = 6754677663057880271L;

			@Override
			public void setOutputDocument(IOutputDocument pOutputDocument)
			{
			}

			@Override
			public void setOutputConfiguration(OutputConfiguration pOutputConfiguration)
			{
			}

			@Override
			public void modifyDocLegend(WriteLegendInput pLegend)
			{
				pLegend.getMarkersGroup().addField("Difference Found",
						new TextValue("", ComparisonStrategy.this.getOutputConfiguration().getDifferenceFoundStyle()));
				pLegend.getMarkersGroup().addField("Whitespace Difference",
						new TextValue("", ComparisonStrategy.this.getOutputConfiguration().getWhitespaceDifferenceStyle()));
			}
		});

		return instrumentation;
	}

	@Override
	public List<DifferenceSummaryInput> getDifferenceInfo()
	{
		// Copies are returned so callers cannot change the accumulated summary maps.
		return new ArrayList<>(mDiffSummaryInfo.values());
	}

	@Override
	public List<DeficientRecordSummaryInput> getDeficientInfo()
	{
		return new ArrayList<>(mDeficientSummaryInfo.values());
	}

	//========================================================
	// HELPER METHODS
	//========================================================

	/**
	 * Evaluates the list of instrumentations in this output strategy to determine if a compare output data records should be hidden.
	 * Specifically evaluates if the difference behavior and output instrumentation that the output should be hidden for
	 * the data record being written.
	 * 
	 * @param pCompareDataRecord - the data record to check if an instrumentation should hide
	 * @param pProcessGroupStep - the process group step that contains the data being outputted
	 * @return true if any instrumentation instructs this data record to be hidden
	 */
	protected boolean shouldHideDataCompareRecord(DataRecordMatch pCompareDataRecord, ProcessGroupStep pProcessGroupStep)
	{
		// Instrumentation gets the first say; if any instrumentation hides the record, the
		// difference behavior is not consulted.
		boolean instrumentationHide = mInstrumentationHandler.run(
				inst -> inst.shouldHideDataCompareRecord(pCompareDataRecord, pProcessGroupStep), hide -> hide);

		if (instrumentationHide)
		{
			return true;
		}

		if (mDifferenceBehavior == null)
		{
			return false;
		}

		// The behavior is passed this method as a callback so it can decide a record's visibility
		// from the visibility of its child matches using the same rules.
		return mDifferenceBehavior.shouldHideRecord(pCompareDataRecord,
				child -> shouldHideDataCompareRecord(child, pProcessGroupStep));
	}

	/**
	 * Evaluates whether a data compare record field should be hidden acccording to the custom difference behavior that contains this 
	 * field. 
	 * 
	 * @param pFieldDef - the module step field that the compare field relates to 
	 * @param pCompareField - the compare field to evaluate
	 * @param pCompareRecord - the compare record that contains the compare field 
	 * @return true if the data field compare should be hidden
	 */
	protected boolean shouldHideDataCompareRecordField(ModuleStepField pFieldDef, DataRecordDiff.FieldDiffResult pCompareField,
			DataRecordMatch pCompareRecord)
	{
		if (mDifferenceBehavior == null)
		{
			return false;
		}

		return mDifferenceBehavior.shouldHideRecordField(pFieldDef, pCompareField, pCompareRecord);
	}

}
