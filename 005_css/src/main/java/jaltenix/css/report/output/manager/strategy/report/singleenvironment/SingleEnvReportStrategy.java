package jaltenix.css.report.output.manager.strategy.report.singleenvironment;

import jaltenix.css.core.metadata.pojo.BaseModuleStep;
import jaltenix.css.core.metadata.pojo.SubBaseModuleStep;
import jaltenix.css.core.util.MetadataUtils;
import jaltenix.css.report.orchestration.RunOptionEnum;
import jaltenix.css.report.output.OutputConfiguration;
import jaltenix.css.report.output.document.input.DataRow;
import jaltenix.css.report.output.document.input.TextValue;
import jaltenix.css.report.output.document.input.style.ContainerStyle;
import jaltenix.css.report.output.document.input.style.TextStyle;
import jaltenix.css.report.output.document.interfaces.IOutputDocument;
import jaltenix.css.report.output.document.interfaces.IPresentationalDoc;
import jaltenix.css.report.output.legend.WriteLegendInput;
import jaltenix.css.report.output.manager.IOutputInstrumentation;
import jaltenix.css.report.output.manager.mapper.LandscapeOutputRecordMapper;
import jaltenix.css.report.output.manager.mapper.PortraitOutputRecordMapper;
import jaltenix.css.report.output.manager.strategy.OutputStepData;
import jaltenix.css.report.output.manager.strategy.OutputStrategy;
import jaltenix.css.report.output.manager.strategy.report.ReportOutputStrategy;
import jaltenix.css.report.output.summary.changed.ChangeSummary;
import jaltenix.css.report.output.summary.changed.ChangeSummaryInput;
import jaltenix.css.report.output.summary.changed.IChangeStats;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.css.report.process.input.ProcessGroupStep;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Report output strategy for a single environment. Output will be written at the step level using the step's
 * record orientation (portrait or landscape).
 */
public class SingleEnvReportStrategy extends ReportOutputStrategy implements IChangeStats {
	//region Constants
	/**
	 * Logger for this strategy
	 */
	private static final FlexLogger LOG = FlexLogger.getLogger(SingleEnvReportStrategy.class.getName());
	//endregion

	//region Member Variables
	/**
	 * Contains information that will be used to create the Change Summary. This is updated
	 * as the output document writes data records. This is a {@link LinkedHashMap} to keep
	 * the order of writing. This is mapped by process group name and ModuleStep code to the Change
	 * Summary info
	 */
	private final Map<Pair<String, String>, ChangeSummaryInput> mChangeSummaryInfo = new LinkedHashMap<>();
	/**
	 * Flag indicating if data should be write in a widescreen landscape output
	 */
	private boolean mWidescreenOutput = false;
	/**
	 * Flag indicating if change summary info should be captured in this report strategy
	 */
	private boolean mCaptureChangeSummary = false;
	//endregion

	//region Constructors
	/**
	 * Default constructor
	 */
	public SingleEnvReportStrategy() {
	}

	/**
	 * Constructor with instrumentation
	 *
	 * @param pInstrumentation Instrumentation that will be use when generating output
	 */
	public SingleEnvReportStrategy(List<? extends IOutputInstrumentation> pInstrumentation) {
		super(pInstrumentation);
	}

	/**
	 * Constructor with a flag to use widescreen output
	 *
	 * @param pInstrumentation Instrumentation that will be use when generating output
	 * @param pWidescreenOutput Flag to use widescreen output
	 */
	public SingleEnvReportStrategy(List<? extends IOutputInstrumentation> pInstrumentation, boolean pWidescreenOutput) {
		super(pInstrumentation);
		mWidescreenOutput = pWidescreenOutput;
	}

	/**
	 * Constructor with instrumentation and a flag to capture change summary info
	 *
	 * @param pInstrumentation Instrumentation that will be use when generating output
	 * @param pWidescreenOutput Flag to use widescreen output
	 * @param pCaptureChangeSummary Flag to indicate if change summary info should be captured
	 */
	public SingleEnvReportStrategy(List<? extends IOutputInstrumentation> pInstrumentation, boolean pWidescreenOutput, boolean pCaptureChangeSummary) {
		super(pInstrumentation);
		mWidescreenOutput = pWidescreenOutput;
		mCaptureChangeSummary = pCaptureChangeSummary;
	}
	//endregion

	@Override
	public List<OutputStrategy.OutputStepWriteResult> onWriteProcessGroupStep(ProcessGroupStep pProcessGroupStep, List<OutputStepData> pEnvironmentData) {
		final String methodName = "onWriteProcessGroupStep";
		LOG.logFineEntering(methodName, pProcessGroupStep, pEnvironmentData);

		// This report only writes the first environment, warn if there are multiple
		if (pEnvironmentData.size() > 1) {
			LOG.logWarning(methodName, "Multiple environments found: {0}. Only using first environment data for single environment report.", pEnvironmentData.size());
		}
		OutputStepData node = pEnvironmentData.get(0);
		// Top-level steps have no parent step and start with a default, unindented container
		// style.
		int recordsWritten = writeDataRecords(pProcessGroupStep, requestDataRecordsForWrite(node), node.getStep(), null, ContainerStyle.builder().build());

		LOG.logFineExiting(methodName, recordsWritten);
		return List.of(new OutputStrategy.OutputStepWriteResult(node, recordsWritten));
	}

	/** {@inheritDoc} */
	@Override
	public List<IOutputInstrumentation> getOutputInstrumentation() {
		// The parent's list is copied so the extra instrumentation is added only to the returned
		// list.
		ArrayList<IOutputInstrumentation> instrumentation = new ArrayList<>(super.getOutputInstrumentation());
		if (mCaptureChangeSummary) {
			instrumentation.add(new ChangeSummary(this));
		}

		// anonymous class for adding Information Only legend
		instrumentation.add(new IOutputInstrumentation() {
			/** Serializable */
			private static final long serialVersionUID = 6754677663057880271L;

			@Override
			public void setOutputDocument(IOutputDocument pOutputDocument) {
			}

			@Override
			public void setOutputConfiguration(OutputConfiguration pOutputConfiguration) {
			}

			@Override
			public void modifyDocLegend(WriteLegendInput pLegend) {
				// This adds an "Information Only" marker to the legend, shown with the
				// information-only style, so readers can tell those records apart.
				pLegend.getMarkersGroup().addField("Information Only", new TextValue("", SingleEnvReportStrategy.this.getOutputConfiguration().getInformationOnlyStyle()));
			}
		});
		return instrumentation;
	}

	/**
	 * Write all data records into the data record layout
	 *
	 * @param pProcessGroupStep Currently executing process group
	 * @param pRecords List of records to write
	 * @param pModuleStep Module step that we are writing data records from. This could be a sub module step
	 * @param pParentStep the parent step of pModuleStep. This is null if the pModuleStep is a top-level step
	 * @param pContainerStyle The container style to use for writing the record
	 * @return Number of records written
	 */
	protected int writeDataRecords(ProcessGroupStep pProcessGroupStep, Stream<DataRecord> pRecords, BaseModuleStep pModuleStep, @Nullable BaseModuleStep pParentStep, ContainerStyle pContainerStyle) {
		final String methodName = "writeDataRecords";
		LOG.logFinestEntering(methodName, pRecords, pModuleStep, pContainerStyle);

		int recordsWritten = 0;
		// Top-level steps get wider blank-line spacing. Sub steps also get a title banner and use
		// single blank lines.
		boolean isRootStep = true;
		// Start by writing a banner and setting up processing for a sub step, if necessary
		if (pModuleStep instanceof SubBaseModuleStep subStep) {
			writeSubStepTitle(subStep, pParentStep, pContainerStyle.getIndentation());
			isRootStep = false;
		}
		// The orientation is decided once per step, so every record of the step uses the same
		// layout.
		boolean isPortrait = shouldWriteRecordInPortrait(pProcessGroupStep, pModuleStep);
		boolean hasChildSteps = FlexCommonUtils.isNotEmpty(pModuleStep.getSubSteps());
		boolean isRecursive = MetadataUtils.hasRecursiveStep(pModuleStep);

		// Output records in landscape construct multiple records into one output DataRecord with potentially many TableColumns
		// output records in portrait output each DataRecord individually without any multiple record (TableColumn) output
		// First assume the landscape case with multiple records for each output DataRecord
		List<DataRow> outputRecord = new ArrayList<>();
		Iterator<DataRecord> it = pRecords.iterator();
		while (it.hasNext()) {
			DataRecord record = it.next();
			LOG.logFiner(methodName, "{0}: Writing data record {1}", getOutputDocument(), record);
			boolean isInformationalRecord = isInformationOnlyRecord(record, pProcessGroupStep);
			// Get the value styles for this record
			List<TextStyle> recordValuesStyles = getDataRecordValueStyle(record);
			// Conditionally add the informational value style
			if (isInformationalRecord) {
				// The style list returned for the record is changed in place. This assumes
				// getDataRecordValueStyle returns a new mutable list for each call.
				recordValuesStyles.add(getOutputConfiguration().getInformationOnlyStyle());
			}
			// record the fact that we have seen this record and whether it was created or updated
			// we track this for the change summary in order to keep track of the number of
			// changes by data object. This line of code has no impact on the data being written
			recordChangeSummaryInfo(pProcessGroupStep, pModuleStep, record, isInformationalRecord);
			if (isPortrait) {
				// Portrait records have one record per output DataRecord
				outputRecord.addAll(new PortraitOutputRecordMapper(getOutputConfiguration(), isInformationalRecord).map(record, record.getStep(), recordField -> {
					if (shouldHideDataRecordField(recordField, isInformationalRecord)) {
						return List.of();
					}
					// In portrait each field becomes a key/value pair, and every value cell is
					// labelled "Value".
					return List.of(Pair.of(new TextValue("Value", mOutputConfiguration.getDataKeyStyle()), new TextValue(recordField.getStringValue()).withStyles(getDataRecordFieldValueStyle(recordField, recordValuesStyles))));
				}));
			} else {
				// Landscape records have multiple records per output DataRecord
				outputRecord.add(new LandscapeOutputRecordMapper(getOutputConfiguration()).map(record, record.getStep(), recordField -> {
					if (shouldHideDataRecordField(recordField, isInformationalRecord)) {
						// A null tells the landscape mapper to leave this field out of the row.
						return null;
					}
					return new TextValue(recordField.getStringValue()).withStyles(getDataRecordFieldValueStyle(recordField, recordValuesStyles));
				}));
			}
			recordsWritten++;
			// Check if we need to write the records now (children need to be in write order) or if we can track multiple parent records in a single output DataRecord
			boolean hasChildRecords = FlexCommonUtils.isNotEmpty(record.getChildRecords());
			// Rows are flushed right away when children must follow their parent, when the step is
			// portrait, or when a recursive record has children. Otherwise landscape rows build up
			// into one table so the records share a header.
			if (hasChildSteps || isPortrait || (isRecursive && hasChildRecords)) {
				// Data in landscape with sub steps or all data in portrait get written when the data record is being processed
				writeDataRecord(outputRecord, pContainerStyle);
				// A new list is started because the old one has already been handed to the
				// document.
				outputRecord = new ArrayList<>();
				getOutputDocument().writeBlankLines(1);

				if (hasChildRecords) {
					// If the records write their children, do so now, before writing any more of the current step's records
					var childContainerStyle = ContainerStyle.builder();
					if (getOutputConfiguration().shouldIndentChildRecords()) {
						childContainerStyle.withIndentation(pContainerStyle.getIndentation() + 1);
					}
					// The recursion writes each child step's records right under their parent
					// record, with this step passed as the parent step for the sub-step title.
					record.getChildRecords().forEach((childStep, childRecords) -> writeDataRecords(pProcessGroupStep, childRecords.stream(), childStep, pModuleStep, childContainerStyle.build()));
				}
				if (isRootStep) {
					// The extra three blank lines separate top-level records from each other when
					// they are written one at a time.
					getOutputDocument().writeBlankLines(3);
				}
			}
		}
		// Portrait rows are always flushed inside the loop, so only landscape rows can be left
		// here. If there were no records, nothing is written.
		if (!isPortrait && !outputRecord.isEmpty()) {
			// Any accumulated (landscape) records need to be written after all parent records have been accumulated.
			// Usually because there are no children so no writing has occurred yet
			writeDataRecord(outputRecord, pContainerStyle);
			// Root tables get four trailing blank lines and sub-step tables get one. This matches
			// the spacing used when rows are flushed inside the loop.
			getOutputDocument().writeBlankLines(isRootStep ? 4 : 1);
		}

		LOG.logFinestExiting(methodName);
		return recordsWritten;
	}

	/**
	 * For Change Summary data. Send the {@link DataRecord} information to the change summary object so it can updated its change summary information
	 *
	 * @param pProcessGroupStep Currently executing process group step
	 * @param pModuleStep Module step definition of the data record
	 * @param pRecord The current data record being written
	 * @param pIsInformationOnlyRecord flag if record has information only fields
	 */
	protected void recordChangeSummaryInfo(ProcessGroupStep pProcessGroupStep, BaseModuleStep pModuleStep, DataRecord pRecord, boolean pIsInformationOnlyRecord) {
		// A record counts as created or as last updated, never both, because creation is checked
		// first.
		boolean isRecordCreated = isRecordCreated(pRecord, pIsInformationOnlyRecord);
		boolean isRecordUpdated = isRecordUpdated(pRecord, pIsInformationOnlyRecord);

		if (isRecordCreated) {
			// The key is the process group name plus the module step code. A step code used again
			// within the same process group adds to the existing entry, and the LinkedHashMap
			// keeps the order in which each key was first seen.
			mChangeSummaryInfo
					.computeIfAbsent(Pair.of(pProcessGroupStep.getProcessGroup().getName(), pModuleStep.getCode()), key -> new ChangeSummaryInput(
							pProcessGroupStep, pModuleStep, pProcessGroupStep.getProcessGroup().getName()))
					.incrementNumberOfRecordsCreated();
		} else if (isRecordUpdated) {
			mChangeSummaryInfo
					.computeIfAbsent(Pair.of(pProcessGroupStep.getProcessGroup().getName(), pModuleStep.getCode()), key -> new ChangeSummaryInput(
							pProcessGroupStep, pModuleStep, pProcessGroupStep.getProcessGroup().getName()))
					.incrementNumberOfRecordsLastUpdated();
		}
	}

	/**
	 * Determine if this data record should be written in portrait format
	 *
	 * @param pProcessGroupStep Currently executing process group step
	 * @param pStepImpl Step definition of data to be written
	 * @return true if this is a portrait output, false if landscape
	 */
	protected boolean shouldWriteRecordInPortrait(ProcessGroupStep pProcessGroupStep, BaseModuleStep pStepImpl) {
		// In widescreen output all records are written in landscape format, ignoring any Portrait settings.
		// The widescreen run option override toggles the strategy's widescreen setting
		boolean writeInWidescreen = mWidescreenOutput;
		// The widescreen run option flips the configured setting rather than replacing it. When it
		// is true, a strategy built with widescreen on goes back to the step's own orientation.
		if (FlexCommonUtils.isNotEmpty(pProcessGroupStep.getRunOptionOverridesMap()) && Boolean.TRUE.equals(pProcessGroupStep.getRunOptionOverridesMap().get(RunOptionEnum.WIDESCREEN_OUTPUT))) {
			writeInWidescreen = !writeInWidescreen;
		}
		if (writeInWidescreen) {
			return false;
		}
		// Only a record orientation of "P" gives portrait. Any other value, or null, gives
		// landscape.
		return "P".equals(pStepImpl.getRecordOrientation());
	}

	/**
	 * Write the list of data rows to the output document
	 *
	 * @param pDataRecord Data rows to write
	 * @param pContainerStyle The container style to use for writing the output
	 */
	protected void writeDataRecord(List<DataRow> pDataRecord, ContainerStyle pContainerStyle) {
		((IPresentationalDoc) getOutputDocument()).writeData(pDataRecord, pContainerStyle);
	}

	@Override
	public List<ChangeSummaryInput> getChangeInfo() {
		// A copy of the values is returned, so callers cannot change the map through it.
		return new ArrayList<>(mChangeSummaryInfo.values());
	}
}
