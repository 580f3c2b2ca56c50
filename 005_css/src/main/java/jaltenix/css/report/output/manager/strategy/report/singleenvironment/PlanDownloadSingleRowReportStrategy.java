package jaltenix.css.report.output.manager.strategy.report.singleenvironment;

import jaltenix.css.core.metadata.pojo.BaseModuleStep;
import jaltenix.css.core.metadata.pojo.ModuleStep;
import jaltenix.css.core.metadata.pojo.ModuleStepField;
import jaltenix.css.report.output.document.input.TextValue;
import jaltenix.css.report.output.document.input.style.ElementStyle;
import jaltenix.css.report.output.document.input.style.TextStyle;
import jaltenix.css.report.output.document.interfaces.IDocSingleRow;
import jaltenix.css.report.output.document.singlerow.HeaderGroup;
import jaltenix.css.report.output.manager.IOutputInstrumentation;
import jaltenix.css.report.output.manager.strategy.OutputStepData;
import jaltenix.css.report.output.manager.strategy.OutputStrategy;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.css.report.process.input.ProcessGroupStep;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Output strategy for Plan Download Single Row process. Same as Single Row Report Strategy except for the following
 * <ul>
 *   <li>A New "Entity" column will be added to the output</li>
 *   <li>The Environment run option will be ignored</li>
 * </ul>
 */
public class PlanDownloadSingleRowReportStrategy extends SingleRowReportStrategy {
	//region Constants
	/**
	 * Index of the entity column in the output
	 */
	private static final int ENTITY_TABLE_COLUMN_INDEX = 0;

	private static final FlexLogger LOG = FlexLogger.getLogger(PlanDownloadSingleRowReportStrategy.class.getName());
	//endregion

	//region Constructors
	public PlanDownloadSingleRowReportStrategy() {
	}

	public PlanDownloadSingleRowReportStrategy(boolean pShowParentData) {
		super(pShowParentData);
	}

	public PlanDownloadSingleRowReportStrategy(boolean pShowParentData, List<? extends IOutputInstrumentation> pInstrumentation, boolean pRecordChangeInfo) {
		super(pShowParentData, pInstrumentation, pRecordChangeInfo);
	}
	//endregion


	@Override
	protected boolean shouldWriteStandaloneEntityLineForSectionedStep() {
		// The Entity line is written in the first column of each row
		return false;
	}

	@Override
	protected List<List<OutputStepData>> getStepGroupingData(List<OutputStepData> pEnvironmentData) {
		// Override the default strategy of environment run option be ignored for Plan Download
		ProcessGroupStep pg = getCurrentProcessGroupStep();
		// The entity-column layout only applies when the module step has an entity type; otherwise
		// the parent's environment grouping is kept.
		if (pg != null && !FlexCommonUtils.isEmpty(pg.getModuleStep().getEntityType())) {
			// Every node is put into one group, so all entities share a single header and table
			// instead of being split by environment. The list is copied so later changes to the
			// caller's list don't reach the group.
			return List.of(new ArrayList<>(pEnvironmentData));
		}
		return super.getStepGroupingData(pEnvironmentData);
	}

	@Override
	public List<OutputStrategy.OutputStepWriteResult> onWriteProcessGroupStep(ProcessGroupStep pProcessGroupStep, List<OutputStepData> pEnvironmentData) {
		// This check must match the one in getStepGroupingData, so that nodes grouped together are
		// also written with the entity column.
		if (FlexCommonUtils.isEmpty(pProcessGroupStep.getModuleStep().getEntityType())) {
			// Use standard single row output when no entity columns
			return super.onWriteProcessGroupStep(pProcessGroupStep, pEnvironmentData);
		}
		return onWriteEntityColumnSingleRowProcessGroupStep(pProcessGroupStep, pEnvironmentData);
	}

	/**
	 * Entity Column version of the single row process group step output. The header is written once and then the
	 * data rows of each node are written with the node's entity name in the first column.
	 *
	 * @param pProcessGroupStep Currently executing process group
	 * @param pNodes List of nodes to write
	 * @return List of results
	 * @see #onWriteProcessGroupStep(ProcessGroupStep, List)
	 */
	private List<OutputStrategy.OutputStepWriteResult> onWriteEntityColumnSingleRowProcessGroupStep(ProcessGroupStep pProcessGroupStep, List<OutputStepData> pNodes) {
		final String methodName = "onWriteEntityColumnSingleRowProcessGroupStep";
		LOG.logFineEntering(methodName, pProcessGroupStep, pNodes.size());

		if (pNodes.isEmpty()) {
			// No data, nothing to do
			return List.of();
		}
		// If the document cannot take single-row output, the nodes fall back to the parent's
		// standard writing, with no entity column.
		if (getOutputDocument() instanceof IDocSingleRow singleRowDoc) {
			// Single Row header
			var moduleStep = pProcessGroupStep.getModuleStep();
			BaseModuleStep topStep = moduleStep.getBaseTopLevelStepObject();
			// The header is written once, before any node's rows, so every row lines up under the
			// same columns.
			writeEntityColumnSingleRowHeader(singleRowDoc, moduleStep, topStep);

			List<OutputStrategy.OutputStepWriteResult> results = new ArrayList<>();
			for (OutputStepData node : pNodes) {
				// Each node reports its own record count, so a node with no records still gets a
				// result with a count of zero.
				int count = writeEntityColumnDataRows(pProcessGroupStep, topStep, node);
				results.add(new OutputStrategy.OutputStepWriteResult(node, count));
			}
			LOG.logFineExiting(methodName, results.size());
			return results;
		}
		// If document does not support Single Row print, default to standard technique
		return super.onWriteProcessGroupStep(pProcessGroupStep, pNodes);
	}

	/**
	 * Write the Single Row header into the output document for the Entity Column single row output
	 *
	 * @param pSingleRowDoc output document
	 * @param pModuleStep module step being written
	 * @param pTopStep top level step whose fields will be written
	 * @see #onWriteEntityColumnSingleRowProcessGroupStep(ProcessGroupStep, List)
	 */
	private void writeEntityColumnSingleRowHeader(IDocSingleRow pSingleRowDoc, ModuleStep pModuleStep, BaseModuleStep pTopStep) {
		// The step name is drawn as a multi-column group header; the entity column has an empty group header above the entity type name
		var entityHeaderStyle = applyBoldGroupedHeaderStyle(getOutputConfiguration().getDataLabelStyle());
		// The grouped header styles come from the data label style and the alternate data label
		// style. The list is mutable because the entity group is inserted at the front below.
		List<HeaderGroup> header = getHeader(pTopStep, new ArrayList<>(List.of(applyBoldGroupedHeaderStyle(getOutputConfiguration().getDataLabelStyle()), applyBoldGroupedHeaderStyle(getOutputConfiguration().getAlternateDataLabelStyle()))));
		String entityHeaderLabel = "Entity";
		// Falls back to "Entity" when there is no entity type object or its name is empty.
		if (pModuleStep.getEntityTypeObject() != null && FlexCommonUtils.isNotEmpty(pModuleStep.getEntityTypeObject().getName())) {
			entityHeaderLabel = pModuleStep.getEntityTypeObject().getName();
		}

		var entityGroup = new HeaderGroup();
		// The entity group text is empty, so the group row above the entity column is blank.
		entityGroup.setGroupText(new TextValue("", TextStyle.from(entityHeaderStyle).withAlignment(ElementStyle.ElementAlignment.CENTER).build()));
		entityGroup.setHeaders(List.of(new TextValue(entityHeaderLabel, entityHeaderStyle)));
		// After this insert the step's own column group moves from index 0 to 1, which is why the
		// next line uses header.get(1).
		header.add(ENTITY_TABLE_COLUMN_INDEX, entityGroup);
		// Label the step's column group with the module step name, keeping its styles
		header.get(1).setGroupText(new TextValue(pModuleStep.getName()).withStyles(header.get(1).getGroupText().getStyles()));
		pSingleRowDoc.writeSingleRowHeader(header);
	}

	/**
	 * Write all the data rows in the specified {@link OutputStepData} for the Entity Column single row output
	 *
	 * @param pProcessGroupStep Currently executing process group
	 * @param pTopStep top level step whose fields will be written
	 * @param pNode output node to write
	 * @return Number of records written
	 * @see #onWriteEntityColumnSingleRowProcessGroupStep(ProcessGroupStep, List)
	 */
	private int writeEntityColumnDataRows(ProcessGroupStep pProcessGroupStep, BaseModuleStep pTopStep, OutputStepData pNode) {
		// A node without an entity gets an empty first cell, so the columns still line up.
		String entityName = pNode.getEntity() != null ? pNode.getEntity().getName() : "";
		int count = 0;
		Iterator<DataRecord> it = requestDataRecordsForWrite(pNode).iterator();
		while (it.hasNext()) {
			DataRecord record = it.next();
			// The false flag means no record written here is treated as information only.
			recordChangeSummaryInfo(pProcessGroupStep, pTopStep, record, false);
			// The copy is mutable so the entity value can be put in front of the record's own
			// values.
			List<TextValue> vals = new ArrayList<>(getRecordValues(record, pTopStep));
			var recordStyles = getDataRecordValueStyle(record);
			// Use the first column value field to apply any style from it
			var styleField = FlexCommonUtils.isNotEmpty(pTopStep.getDisplayFields()) ? record.getRecordField(((ModuleStepField) pTopStep.getDisplayFields().get(0)).getCode()) : null;
			// Putting the entity value at index 0 shifts every field value one column right,
			// matching the header where the entity group was inserted at the same index.
			vals.add(ENTITY_TABLE_COLUMN_INDEX, new TextValue(entityName).withStyles(getDataRecordFieldValueStyle(styleField, recordStyles)));
			writeRecord(record, pTopStep, vals);
			count++;
		}
		return count;
	}
}
