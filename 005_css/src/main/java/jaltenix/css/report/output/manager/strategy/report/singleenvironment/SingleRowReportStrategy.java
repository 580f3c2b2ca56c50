package jaltenix.css.report.output.manager.strategy.report.singleenvironment;

import jaltenix.css.core.metadata.pojo.BaseModuleStep;
import jaltenix.css.core.metadata.pojo.SubBaseModuleStep;
import jaltenix.css.core.util.MetadataUtils;
import jaltenix.css.report.output.document.input.TextValue;
import jaltenix.css.report.output.document.input.style.ContainerStyle;
import jaltenix.css.report.output.document.input.style.ElementStyle;
import jaltenix.css.report.output.document.input.style.TextStyle;
import jaltenix.css.report.output.document.interfaces.IDocSingleRow;
import jaltenix.css.report.output.document.singlerow.HeaderGroup;
import jaltenix.css.report.output.manager.IOutputInstrumentation;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.css.report.process.input.ProcessGroupStep;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

import javax.annotation.Nullable;

/**
 * Outputs the report in single row format, where a single header row is written for each group on top,
 * followed by the track record data in a single line.
 * 
 */
public class SingleRowReportStrategy extends SingleEnvReportStrategy
{
	private static final FlexLogger LOG = FlexLogger.getLogger(SingleRowReportStrategy.class.getName());
	
	private final boolean mShowParentDataOnAllRecords;
	
	// ====================================================================
	// CONSTRUCTORS
	// ====================================================================
	
   /**
    * Standard constructor. Does NOT show parent record data on all child tracks.
    */
   public SingleRowReportStrategy()
   {
      this(false);
   }

	/**
	 * Constructor - Controls whether to show parent record data on all child tracks.
	 *
	 * @param pShowParentData If true, parent records data is shown on all child track records.
	 */
	public SingleRowReportStrategy(boolean pShowParentData)
	{
		this(pShowParentData, List.of(), false);
	}

	/**
	 * Constructor - Controls whether to show parent record data on all child tracks.
	 *
	 * @param pShowParentData    If true, parent records data is shown on all child track records.
	 * @param pInstrumentation   Instrumentation to apply to this report.
	 *
	 */
	public SingleRowReportStrategy(boolean pShowParentData, List<? extends IOutputInstrumentation> pInstrumentation, boolean pRecordChangeInfo)
	{
		// The true flag is passed to the parent strategy; the no-argument form hides parent data
		// on child rows and has no instrumentation.
		super(pInstrumentation, true, pRecordChangeInfo);
		mShowParentDataOnAllRecords = pShowParentData;
	}

	protected TextStyle applyBoldGroupedHeaderStyle(TextStyle pStyle)
	{
		return TextStyle.from(pStyle).withBold(true).build();
	}

	@Override
	protected int writeDataRecords(
		ProcessGroupStep pProcessGroupStep,
		Stream<DataRecord> pRecords,
		BaseModuleStep pModuleStep,
		@Nullable BaseModuleStep pParentStep,
		ContainerStyle pContainerStyle)
	{
		final String methodName = "writeDataRecords";
		LOG.logFinestEntering(methodName, pProcessGroupStep, pRecords, pModuleStep, pContainerStyle);

		int recordsWritten = 0;

		// If the step is recursive, fall back to widescreen report format
		if (MetadataUtils.hasRecursiveStep(pModuleStep))
		{
			LOG.logInfo(methodName, "Step {0} is recursive - Falling back to widescreen format", pModuleStep.getName());
			return super.writeDataRecords(pProcessGroupStep, pRecords, pModuleStep, pParentStep, pContainerStyle);
		}

		// When the document is not single row, nothing is written and zero is returned.
		if (getOutputDocument() instanceof IDocSingleRow singleRowDoc)
		{
			// Initialize the single row header

			// Get the Module Step header
			List<HeaderGroup> header = getHeader(pModuleStep, new ArrayList<>(
					List.of(getOutputConfiguration().getDataLabelStyle(), getOutputConfiguration().getAlternateDataLabelStyle())));

			// Modify the group header with the Module Step Process Group Step name
			header.get(0).setGroupText(new TextValue(pProcessGroupStep.getModuleStep().getName())
					.withStyles(header.get(0).getGroupText().getStyles()));

			singleRowDoc.writeSingleRowHeader(header);

			for (Iterator<DataRecord> it = pRecords.iterator(); it.hasNext(); )
			{
				DataRecord record = it.next();

				// Call utility method to process any recorded Change Summary info for this record
				recordChangeSummaryInfo(
						pProcessGroupStep,
						pModuleStep,
						record,
						false);
				
				// A fresh mutable list is passed because writeRecord appends to and clears it.
				writeRecord(record, pModuleStep, new ArrayList<>(getRecordValues(record, pModuleStep)));

				recordsWritten++;
			}
		}

		LOG.logFinestExiting(methodName, recordsWritten);
		return recordsWritten;
	}

	/**
	 * Writes the record values as a single row, recursing into child records so that their values
	 * are appended to the columns of their sub step.
	 */
	protected void writeRecord(
			DataRecord pRecord,
			BaseModuleStep pStep,
			List<TextValue> pValues)
	{
		// A leaf step or a record without children ends the row; the list is cleared after writing
		// so a caller sharing it does not write the same values again.
		if (FlexCommonUtils.isEmpty(pStep.getSubSteps()) || !pRecord.hasChildRecords())
		{
			((IDocSingleRow) getOutputDocument()).writeSingleRow(new ArrayList<>(pValues));
			pValues.clear();
		}
		else
		{
			// Column index where this step's values end; each sub step's block starts here and the
			// index advances by the display field count of that sub step and its nested sub steps.
			int currentColumnPosition = pValues.size();
			// Without parent repetition, only the first child of the first sub step that has
			// children shares the parent's row; later children start a fresh row padded with
			// blanks up to their column block.
			boolean writeInSameRow = true;
			for (SubBaseModuleStep subStep : pStep.getSubSteps())
			{
				var childRecords = pRecord.getChildRecordsByStepCode(subStep.getCode());
				if (FlexCommonUtils.isEmpty(childRecords))
				{
					// If empty write out empty record values equal to the number of fields in this step
					// and its nested sub steps
					pValues.addAll(initRow(countDisplayFields(subStep)));
				}

				for (DataRecord childRecord : childRecords)
				{
					List<TextValue> childValues = getRecordValues(childRecord, subStep);
					if (mShowParentDataOnAllRecords)
					{
						// After an earlier sibling's subtree has written and cleared the shared
						// list, the parent values are gone; the first child refills the gap with
						// blanks so its columns still land at the right position.
						if (childRecords.indexOf(childRecord) == 0 && pValues.size() < currentColumnPosition)
						{
							// Backfill any empties from the parent step
							pValues.addAll(initRow(currentColumnPosition - pValues.size()));
						}
						
						// Each child gets its own copy of the parent values, so every child row
						// repeats the parent data without one child's values leaking into
						// another's row.
						ArrayList<TextValue> values = new ArrayList<>(pValues);
						values.addAll(childValues);
						writeRecord(childRecord, subStep, values);
					}
					else
					{
						if (writeInSameRow && childRecords.indexOf(childRecord) == 0)
						{
							writeInSameRow = false;
							pValues.addAll(childValues);
							// Passes the shared list itself, so the first child's row continues
							// the parent's row and is cleared once written.
							writeRecord(childRecord, subStep, pValues);
						}
						else
						{
							var values = initRow(currentColumnPosition);
							values.addAll(childValues);
							writeRecord(childRecord, subStep, values);
						}
					}
				}
				// Advances past this sub step's block even when it had no children, keeping the
				// next sub step aligned.
				currentColumnPosition += countDisplayFields(subStep);
			}
		}
	}
	
	private int countDisplayFields(BaseModuleStep pStep)
	{
		int count = pStep.getDisplayFields().size();
		if (FlexCommonUtils.isNotEmpty(pStep.getSubSteps()))
		{
			for (SubBaseModuleStep subStep : pStep.getSubSteps())
			{
				count += countDisplayFields(subStep);
			}
		}
		return count;
	}

	private List<TextValue> initRow(int pSize)
	{
		// Every cell shares one empty TextValue instance; the outer list is mutable so callers can
		// append child values.
		return new ArrayList<>(Collections.nCopies(pSize, new TextValue("")));
	}

	/**
	 * Helper method to get the list of formatted data record values.
	 *
	 * @param pRecord DataRecord to get values for.
	 * @param pStep   Module step that corresponds with the record step.
	 * @return List of formatted DataRecord values.
	 */
	protected List<TextValue> getRecordValues(DataRecord pRecord, BaseModuleStep pStep)
	{
		final List<TextStyle> recordValuesStyles = getDataRecordValueStyle(pRecord);
		return pStep.getDisplayFields().stream()
				.map(field -> {
					var recordField = pRecord.getRecordField(field.getCode());
					// A missing field becomes an empty cell, so every row keeps one cell per
					// display field.
					String recordFieldValue = recordField == null ? "" : recordField.getStringValue();
					return new TextValue(recordFieldValue)
							.withStyles(getDataRecordFieldValueStyle(recordField, recordValuesStyles));
				}).toList();
	}

	/**
	 * Method to get the list of formatted header values.
	 *
	 * @param pModuleStep   Module step that corresponds with the record step.
	 * @param pHeaderStyles Header styles, alternated between the step groups.
	 * @return List of formatted header values.
	 */
	protected List<HeaderGroup> getHeader(BaseModuleStep pModuleStep, List<TextStyle> pHeaderStyles)
	{
		List<HeaderGroup> header = new ArrayList<>();
		// Groups are added depth first, the same order writeRecord fills columns, so headers and
		// values line up.
		header.add(toHeaderGroup(pModuleStep, toggleHeaderStyle(pHeaderStyles)));
		
		if (FlexCommonUtils.isNotEmpty(pModuleStep.getSubSteps()))
		{
			pModuleStep.getSubSteps().forEach(subStep -> header.addAll(getHeader(subStep, pHeaderStyles)));
		}
		
		return header;
	}
	
	private TextStyle toggleHeaderStyle(List<TextStyle> pStyles)
	{
		// With a single style there is nothing to alternate; an empty list would throw here.
		if (pStyles.size() < 2)
		{
			return pStyles.get(0);
		}
		
		// Moves the used style to the end, so consecutive groups alternate, for example A, B, A
		// for three groups.
		TextStyle first = pStyles.remove(0);
		pStyles.add(first);
		
		return first;
	}
	
	private HeaderGroup toHeaderGroup(BaseModuleStep pModuleStep, TextStyle pHeaderStyle)
	{
		// Group text is the bold style centred; field headers use the bold style as is.
		TextStyle headerStyle = applyBoldGroupedHeaderStyle(pHeaderStyle);
		HeaderGroup group = new HeaderGroup();
		group.setGroupText(new TextValue(
			pModuleStep.getName(),
				TextStyle.from(headerStyle)
						.withAlignment(ElementStyle.ElementAlignment.CENTER)
						.build()));
		group.setHeaders(pModuleStep.getDisplayFields().stream()
				.map(field -> new TextValue(field.getName(), headerStyle)).toList());
		
		return group;
	}

}
