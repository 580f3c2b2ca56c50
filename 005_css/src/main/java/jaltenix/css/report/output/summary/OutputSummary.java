/*
 * Writes one summary section into a presentational output document as report instrumentation. The
 * configuration and document must be set through the setters before either hook runs, because both
 * hooks read them. beforeDocFinalize takes rows from the subclass's getData, orders them with
 * SummaryRow.compare through sortData, and writes them under a heading. That heading carries
 * getSummaryId. modifyDocIndex adds a bold index entry that links to the same id, so both hooks
 * must return the same title and id. initializeStepDataRow is a helper that subclasses can use to
 * build the shared leading columns of a row.
 */
package jaltenix.css.report.output.summary;

import jaltenix.css.core.environment.CSSDataSource;
import jaltenix.css.report.output.OutputConfiguration;
import jaltenix.css.report.output.document.input.DataRow;
import jaltenix.css.report.output.document.input.TextValue;
import jaltenix.css.report.output.document.input.style.ContainerStyle;
import jaltenix.css.report.output.document.input.style.TextStyle;
import jaltenix.css.report.output.document.interfaces.IDocSectioned;
import jaltenix.css.report.output.document.interfaces.IOutputDocument;
import jaltenix.css.report.output.document.interfaces.IPresentationalDoc;
import jaltenix.css.report.output.document.link.DocumentLink;
import jaltenix.css.report.output.document.link.ProcessGroupLink;
import jaltenix.css.report.output.document.link.ProcessGroupStepLink;
import jaltenix.css.report.output.index.IndexEntry;
import jaltenix.css.report.output.manager.IOutputInstrumentation;
import jaltenix.css.report.process.input.ModuleStepProcessorInput;
import jaltenix.css.report.process.input.ProcessGroup;
import jaltenix.css.report.process.input.ProcessGroupStep;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.util.LinkedHashMap;
import java.util.List;

import javax.annotation.Nullable;

public abstract class OutputSummary implements IOutputInstrumentation
{

	private static final FlexLogger LOG = FlexLogger.getLogger(OutputSummary.class.getName());
	
	private static final long serialVersionUID = -8991761984510592772L;

	private IPresentationalDoc mOutputDocument;
	private OutputConfiguration mOutputConfiguration;

	// ====================================================================
	// PUBLIC METHODS
	// ====================================================================

	@Override
	public void setOutputConfiguration(OutputConfiguration pOutputConfiguration)
	{
		mOutputConfiguration = pOutputConfiguration;
	}

	@Override
	public void setOutputDocument(IOutputDocument pOutputDocument)
	{
		// Any document passed in must implement IPresentationalDoc; a plain IOutputDocument fails
		// this cast with a ClassCastException.
		mOutputDocument = (IPresentationalDoc) pOutputDocument;
	}
	
	protected IPresentationalDoc getOutputDocument()
	{
		return mOutputDocument;
	}
	
	protected OutputConfiguration getOutputConfiguration()
	{
		return mOutputConfiguration;
	}

	/**
	 * Adds an index entry for this output summary.
	 *
	 * @param pIndex Document index to add the entry to.
	 */
	@Override
	public void modifyDocIndex(List<IndexEntry> pIndex)
	{
		// The link points at getSummaryId, the same id that beforeDocFinalize puts on the summary
		// heading, so the index entry jumps to that heading.
		pIndex.add(new IndexEntry(new TextValue(
				getTitle(),
				TextStyle.builder().withBold(true).build(),
				new DocumentLink(getSummaryId()).withExternalReference(getOutputDocument()))));
	}

	/**
	 * Writes the sorted summary data to the output document.
	 *
	 * @param pInput Module step processor input.
	 */
	@Override
	public void beforeDocFinalize(ModuleStepProcessorInput pInput)
	{
		final String methodName = "beforeFinalize";
		LOG.logFinestEntering(methodName);

		LOG.logFine(methodName, "{0}: Writing {1}.", getOutputDocument().getName(), getTitle());

		// If sorting fails, sortData hands back the unsorted rows, so the summary is still
		// written, just in getData order. List.copyOf makes an unmodifiable copy and rejects null
		// rows with a NullPointerException.
		List<DataRow> data = List.copyOf(sortData(getData(pInput), pInput));

		getOutputDocument().writeSummary(
				data,
				new TextValue(getTitle(),
						getOutputConfiguration().getSummaryHeadingStyle()).withId(getSummaryId()),
						new TextValue(getNoDataMessage()));

		LOG.logFinestExiting(methodName);
	}

	// ====================================================================
	// PROTECTED METHODS
	// ====================================================================

	protected ContainerStyle getDataStyle()
	{
		return ContainerStyle.builder().build();
	}

	protected TextValue getHeadingTextValue(String pText)
	{
		return new TextValue(pText, getOutputConfiguration().getDataKeyStyle());
	}

	protected List<SummaryRow> sortData(List<SummaryRow> pRows, ModuleStepProcessorInput pInput)
	{
		final String methodName = "sortData";

		try
		{
			// The sort runs only when toList is called, so an exception thrown by compare is
			// raised inside this try and caught below.
			return pRows.stream().sorted((a,b) -> a.compare(b, pInput)).toList();
		}
		catch (Exception e)
		{
			LOG.logWarning(methodName, "Failed sorting summary information", e);
			// On failure the original list is returned unchanged rather than a partly sorted one.
			return pRows;
		}
	}

	protected LinkedHashMap<TextValue, TextValue> initializeStepDataRow(
			ProcessGroup pProcessGroup,
			ProcessGroupStep pProcessGroupStep,
			String pEntity,
			IOutputDocument pStepDocument,
			IOutputDocument pProcessGroupDocument,
			@Nullable CSSDataSource pDataSource)
	{
		// Insertion order sets the column order: Environment (only when a data source is given),
		// then Entity, Process Group and Step. For example, a null data source yields three
		// columns.
		LinkedHashMap<TextValue, TextValue> rowData = new LinkedHashMap<>();

		if (pDataSource != null)
		{
			rowData.put(getHeadingTextValue("Environment"), new TextValue(pDataSource.getName()));
		}
		// A sectioned step document holds a section per step, so the Process Group cell links to
		// that step's section in the step document. Otherwise it links to the process group in the
		// process group document.
		boolean isSectionedDoc = pStepDocument instanceof IDocSectioned;

		rowData.put(getHeadingTextValue("Entity"), new TextValue(pEntity));
		rowData.put(
				getHeadingTextValue("Process Group"),
				isSectionedDoc
						? new TextValue(pProcessGroup.getName(),
								new ProcessGroupStepLink(pProcessGroupStep).withExternalReference(pStepDocument))
						: new TextValue(pProcessGroup.getName(),
								new ProcessGroupLink(pProcessGroup).withExternalReference(pProcessGroupDocument)));
		// The Step cell always links to the step within the step document, whatever the document
		// type.
		rowData.put(
				getHeadingTextValue("Step"),
				new TextValue(pProcessGroupStep.getModuleStep().getName(),
						new ProcessGroupStepLink(pProcessGroupStep).withExternalReference(pStepDocument)));

		return rowData;
	}

	// ====================================================================
	// ABSTRACT METHODS
	// ====================================================================

	/**
	 * Obtains the message to show when there is no data to show.
	 *
	 * @return No matching data message.
	 */
	protected abstract String getNoDataMessage();

	/**
	 * Returns the data to store in the report.
	 *
	 *
	 * @param pInput Module step processor input.
	 *
	 * @return List of data to include in the summary.
	 */
	protected abstract List<SummaryRow> getData(ModuleStepProcessorInput pInput);

	/**
	 * Returns the title of the summary report.
	 *
	 * @return Summary report title.
	 */
	protected abstract String getTitle();

	/**
	 * Returns the id for the summary document.
	 *
	 * @return A String containing the id.
	 */
	protected abstract String getSummaryId();
	
	public abstract int getSortNumber();

}
