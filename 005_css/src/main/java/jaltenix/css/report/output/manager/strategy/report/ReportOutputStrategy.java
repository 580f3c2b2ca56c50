/*
 * Builds a presentational report document by hooking into the output strategy's lifecycle: setup
 * creates the index writer, initializeDocument writes the title, legend and index start, the group
 * and step callbacks write headings and index entries, and finalization closes the index and then
 * resolves cross-document links. Each document capability (title, legend, index, sections,
 * deferred summary links) is tested with instanceof, so a document gets only the parts it
 * supports. Records streamed for writing have their date and timestamp fields formatted on the way
 * through. When output moves to a new document, the two documents are linked and the current
 * step's heading is repeated.
 */
package jaltenix.css.report.output.manager.strategy.report;

import jaltenix.css.core.metadata.pojo.BaseModuleStep;
import jaltenix.css.core.metadata.pojo.ModuleStepHeading;
import jaltenix.css.core.metadata.pojo.SubBaseModuleStep;
import jaltenix.css.report.output.OutputConfiguration;
import jaltenix.css.report.output.document.input.TextValue;
import jaltenix.css.report.output.document.input.style.TextStyle;
import jaltenix.css.report.output.document.interfaces.IDocDeferredSummaryLink;
import jaltenix.css.report.output.document.interfaces.IDocSectioned;
import jaltenix.css.report.output.document.interfaces.IDocTitle;
import jaltenix.css.report.output.document.interfaces.IPresentationalDoc;
import jaltenix.css.report.output.document.link.DocumentLink;
import jaltenix.css.report.output.document.link.ProcessGroupLink;
import jaltenix.css.report.output.document.link.ProcessGroupStepLink;
import jaltenix.css.report.output.index.IDocIndex;
import jaltenix.css.report.output.index.IndexWriter;
import jaltenix.css.report.output.legend.IDocLegend;
import jaltenix.css.report.output.legend.ReportLegendWriter;
import jaltenix.css.report.output.manager.IOutputInstrumentation;
import jaltenix.css.report.output.manager.OutputDocumentSet;
import jaltenix.css.report.output.manager.strategy.OutputStepData;
import jaltenix.css.report.output.manager.strategy.OutputStrategy;
import jaltenix.css.report.output.summary.filter.FilterSummary;
import jaltenix.css.report.output.summary.message.ErrorSummary;
import jaltenix.css.report.output.summary.message.WarningSummary;
import jaltenix.css.report.output.summary.run.RunSummary;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.css.report.process.input.ModuleStepProcessorInput;
import jaltenix.css.report.process.input.ProcessGroup;
import jaltenix.css.report.process.input.ProcessGroupStep;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import javax.annotation.Nullable;

/**
 * Strategy for building an output document which represents a report.  This is
 * meant for presenting any module step output processing data as opposed to
 * a document meant for import into CSS.
 *
 * This strategy assumes that there will only be one process group no matter what, even
 * if the output gets split into multiple documents.  For this reason it is generally safe
 * to print out the process group for the first process group step, without checking to see
 * if there are multiple process groups.
 */
public abstract class ReportOutputStrategy
	extends OutputStrategy<IPresentationalDoc>
{
	@SuppressWarnings("unused")
	private static final FlexLogger LOG = FlexLogger.getLogger(ReportOutputStrategy.class.getName());

	private IndexWriter mIndexWriter;

	public ReportOutputStrategy()
	{

	}

	public ReportOutputStrategy(List<? extends IOutputInstrumentation> pInstrumentation)
	{
		super(pInstrumentation);
	}

	@Override
	public void setup(OutputDocumentSet<IPresentationalDoc> pDocumentSet, OutputConfiguration pConfiguration)
	{
		super.setup(pDocumentSet, pConfiguration);
		// The index writer only exists after setup, so setup must run before initializeDocument or
		// any group, step or finalize callback that uses it.
		mIndexWriter = new IndexWriter(getInstrumentationHandler());
	}

	@Override
	protected void initializeDocument()
	{
		super.initializeDocument();

		// Each capability is checked on its own, so a document may receive any combination of
		// title, legend and index start, always in that order.
		if (getOutputDocument() instanceof IDocTitle)
		{
			((IDocTitle) getOutputDocument()).writeDocumentTitle(new TextValue(getOutputTitle(), mOutputConfiguration.getDocumentTitleStyle()));
		}

		if (getOutputDocument() instanceof IDocLegend)
		{
			new ReportLegendWriter((IDocLegend) getOutputDocument(), getInstrumentationHandler(), getOutputConfiguration(), mInput).write();
		}

		if (getOutputDocument() instanceof IDocIndex)
		{
			mIndexWriter.onIndexStart((IDocIndex) getOutputDocument(), mInput);
		}
	}

	protected String getOutputTitle()
	{
		if (mOutputConfiguration.getOutputTitle() != null)
		{
			return mOutputConfiguration.getOutputTitle();
		}

		// With no configured title, the base module of the first step of the first process group
		// is used, which needs at least one group with at least one step.
		return mInput.getProcessGroups().get(0).getProcessGroupSteps().get(0).getModuleStep().getBaseModule();
	}

	@Override
	protected void onProcessGroupStart(ProcessGroup pProcessGroup)
	{
		super.onProcessGroupStart(pProcessGroup);

		if (getOutputDocument() instanceof IDocIndex)
		{
			mIndexWriter.addProcessGroup((IDocIndex) getOutputDocument(), pProcessGroup);
		}

		// Sectioned documents open a section for the group, while other documents get a plain
		// heading tagged with the group's internal reference so links can target it.
		if (getOutputDocument() instanceof IDocSectioned)
		{
			writeSectionTitle(pProcessGroup, (IDocSectioned) getOutputDocument());
		}
		else
		{
			getOutputDocument().writeText(
				new TextValue(pProcessGroup.getName(), getOutputConfiguration().getProcessGroupHeadingStyle()).withId(ProcessGroupLink.getProcessGroupInternalRef(pProcessGroup))
			);
		}
	}

	@Override
	protected Stream<DataRecord> requestDataRecordsForWrite(OutputStepData pData)
	{
		Stream<DataRecord> recordStream = super.requestDataRecordsForWrite(pData);
		// The map is lazy, so each record is formatted in place only when the stream is consumed,
		// and the same record object is passed on.
		recordStream = recordStream.map(r -> {
			new DataRecordDisplayFormatter(r, getOutputConfiguration(), pData.getDataSource()).format();
			return r;
		});


		return recordStream;
	}

	@Override
	public void onWriteProcessGroupStepTitle(ProcessGroupStep pProcessGroupStep, List<OutputStepData> pData)
	{
		super.onWriteProcessGroupStepTitle(pProcessGroupStep, pData);

		if (getOutputDocument() instanceof IDocIndex)
		{
			mIndexWriter.addStep((IDocIndex) getOutputDocument(), pProcessGroupStep);
		}

		if (getOutputDocument() instanceof IDocSectioned)
		{
			// The entity heading is written only when data is present, the first entity is
			// non-null and not the default entity, entities are being split, and the overridable
			// hook agrees.
			if (isValidTitleForSectionedDoc(pData) && shouldWriteStandaloneEntityLineForSectionedStep())
			{
				getOutputDocument().writeText(
					new TextValue(pData.get(0).getEntity().getName(), getOutputConfiguration().getProcessGroupStepHeadingStyle())
						.withId(ProcessGroupStepLink.getProcessGroupStepInternalRef(pProcessGroupStep))
				);
				getOutputDocument().writeBlankLines(1);
			}
		}
		else
		{
			getOutputDocument().writeText(
				new TextValue(pProcessGroupStep.getModuleStep().getName(), getOutputConfiguration().getProcessGroupStepHeadingStyle())
					.withId(ProcessGroupStepLink.getProcessGroupStepInternalRef(pProcessGroupStep))
			);
		}
	}

	/**
	 * Whether a step that is being output itemized (i.e. each data entity for the step is output on a separate line)
	 * should write a separate entity line for each data entity returned.
	 *
	 * @return if a separate entity line should be written
	 */
	protected boolean shouldWriteStandaloneEntityLineForSectionedStep()
	{
		return true;
	}

	protected void writeSectionTitle(ProcessGroup pProcessGroup, IDocSectioned pSectionedDoc)
	{
		// More than one step opens a section named after the group, exactly one step opens a
		// section from that step's section text, and a group with no steps opens no section.
		if (pProcessGroup.getProcessGroupSteps().size() > 1)
		{
			pSectionedDoc.startSection(
				new TextValue(pProcessGroup.getName(), getOutputConfiguration().getProcessGroupHeadingStyle())
					.withId(ProcessGroupLink.getProcessGroupInternalRef(pProcessGroup))
			);
		}
		else if (pProcessGroup.getProcessGroupSteps().size() == 1)
		{
			pSectionedDoc.startSection(getSectionText(pProcessGroup.getProcessGroupSteps().get(0)));
		}
	}

	private boolean isValidTitleForSectionedDoc(List<OutputStepData> pData)
	{
		return !pData.isEmpty() && pData.get(0).getEntity() != null && !pData.get(0).getEntity().isDefaultEntity() && shouldSplitEntities();
	}

	@Override
	public void onEmptyProcessGroupStep(ProcessGroupStep pProcessGroupStep, List<OutputStepData> pNodeData)
	{
		super.onEmptyProcessGroupStep(pProcessGroupStep, pNodeData);
		// Unless the configuration excludes empty steps, a "No Details" line followed by two blank
		// lines stands in for the missing data.
		if (!mOutputConfiguration.shouldExcludeStepsWithNoData())
		{
			getOutputDocument().writeText(new TextValue("No Details"));
			getOutputDocument().writeBlankLines(2);
		}
	}

	@Override
	public List<IOutputInstrumentation> getOutputInstrumentation()
	{
		List<IOutputInstrumentation> instrumentation = super.getOutputInstrumentation();
		// The four summaries are appended after the base instrumentation, which requires the list
		// returned by the superclass to be modifiable.
		instrumentation.addAll(List.of(
			new RunSummary(), new FilterSummary(), new WarningSummary(), new ErrorSummary()
		));
		return instrumentation;
	}

	@Override
	protected void finalizeDocument(ModuleStepProcessorInput pInput)
	{
		// The index is closed before the superclass finalization runs for this document.
		if (getOutputDocument() instanceof IDocIndex)
		{
			mIndexWriter.onIndexEnd((IDocIndex) getOutputDocument(), pInput);
		}

		super.finalizeDocument(pInput);
	}

	@Override
	protected void onFinalize(ModuleStepProcessorInput pInput)
	{
		super.onFinalize(pInput);

		// This runs once every document in the set exists, so index finalization and link
		// replacement can refer to any of them.
		mOutputDocumentSet.getDocuments().forEach(doc -> {
			if (doc instanceof IDocIndex)
			{
				mIndexWriter.onFinalized((IDocIndex) doc);
			}

			if (doc instanceof IDocDeferredSummaryLink)
			{
				replaceDeferredSummaryLinks((IDocDeferredSummaryLink) doc);
			}
		});
	}

	private void replaceDeferredSummaryLinks(IDocDeferredSummaryLink pDoc)
	{
		// The placeholders in each document are replaced with links to the named summary anchors
		// in the strategy's current output document.
		pDoc.replaceDeferredLink("REPLACE_WARNING_SUMMARY_LINK", new DocumentLink("Warning-Summary", getOutputDocument()));
		pDoc.replaceDeferredLink("REPLACE_ERROR_SUMMARY_LINK", new DocumentLink("Error-Summary", getOutputDocument()));
	}

	protected List<TextStyle> getDataRecordFieldValueStyle(
		DataRecord.DataRecordField pRecordField,
		List<TextStyle> pDataRecordStyles)
	{
		List<TextStyle> recordFieldValuesStyles = new ArrayList<>();

		// Styles supplied by instrumentation come first, skipping nulls, and the record's own
		// styles follow; for example, instrumentation style A and record styles B and C give the
		// list A, B, C.
		mInstrumentationHandler.notify(inst -> {
			TextStyle instTextStyle = inst.getRecordFieldValueStyle(pRecordField);
			if (instTextStyle != null)
			{
				recordFieldValuesStyles.add(instTextStyle);
			}
		});
		recordFieldValuesStyles.addAll(pDataRecordStyles);
		return recordFieldValuesStyles;
	}

	/**
	 * Writes the title for a sub step.
	 *
	 * @param pSubStep step whose title is to be written
	 * @param pParentStep parent step
	 * @param pIndentation indentation
	 */
	protected void writeSubStepTitle(SubBaseModuleStep pSubStep, @Nullable BaseModuleStep pParentStep, int pIndentation)
	{
		if (pSubStep == null)
		{
			return;
		}

		ModuleStepHeading heading = pSubStep.getStepHeading();

		// Repeated headings are always written; only a missing or non-repeated heading can be
		// suppressed by the recursion check below.
		if (heading == null || !heading.isRepeated())
		{
			//Don't write a non-repeated heading when both the step and its parent
			//have recursive parameters, so that the same heading isn't written
			//again for each level of recursion.
			if (pParentStep instanceof SubBaseModuleStep &&
				FlexCommonUtils.isNotEmpty(((SubBaseModuleStep) pParentStep).getRecursiveParameters()) &&
				FlexCommonUtils.isNotEmpty(pSubStep.getRecursiveParameters()))
			{
				return;
			}
		}

		// The step name is used when there is no heading and also when the heading's text is null,
		// since map then gives an empty Optional.
		String title = Optional.ofNullable(heading)
			.map(ModuleStepHeading::getText)
			.orElse(pSubStep.getName());

		// The configured sub-step heading style is the base, the heading's bold and underline
		// flags override it when a heading exists, and the given indentation is always applied.
		TextStyle.TextStyleBuilder styleBuilder = TextStyle.from(getOutputConfiguration().getProcessGroupSubStepHeadingStyle());

		if (heading != null)
		{
			styleBuilder.withBold(heading.isBold()).withUnderline(heading.isUnderline());
		}

		getOutputDocument().writeText(new TextValue(title, styleBuilder.withIndentation(pIndentation).build()));
	}

	@Override
	public void onRequestNewDocument(IPresentationalDoc pCurrentDoc, IPresentationalDoc pNextDoc)
	{
		super.onRequestNewDocument(pCurrentDoc, pNextDoc);

		// The current document gets a forward link and the new document a back link, written
		// before the step heading is repeated.
		pCurrentDoc.writeText(new TextValue("Next Document", new DocumentLink(null, pNextDoc)));
		pNextDoc.writeText(new TextValue("Previous Document", new DocumentLink(null, pCurrentDoc)));

		// With an empty data list the sectioned branch writes no entity line, so only a
		// non-sectioned document gets the module step name as its heading again.
		onWriteProcessGroupStepTitle(getCurrentProcessGroupStep(), List.of());
	}
}
