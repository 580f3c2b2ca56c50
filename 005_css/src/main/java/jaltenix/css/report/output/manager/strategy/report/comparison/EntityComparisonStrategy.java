/*
 * Compares the data records of several entities for one process group step. Each OutputStepData
 * node becomes a record source named after its entity, DataRecordsMatcher pairs the records across
 * those sources, and the inherited ComparisonStrategy writes and summarizes the matches. Entity
 * names serve as source names both for matching and for counting written records, so both uses
 * must agree.
 */
package jaltenix.css.report.output.manager.strategy.report.comparison;

import jaltenix.css.report.output.manager.IOutputInstrumentation;
import jaltenix.css.report.output.manager.strategy.OutputStepData;
import jaltenix.css.report.output.manager.strategy.report.comparison.matcher.DataRecordMatch;
import jaltenix.css.report.output.manager.strategy.report.comparison.matcher.DataRecordsMatcher;
import jaltenix.css.report.process.input.ProcessGroupStep;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.util.List;

/**
 * The basic data compare strategy, which compares data records across entities, using the entity name as the source name.
 *
 */
public class EntityComparisonStrategy
		extends
		ComparisonStrategy
{

	//========================================================
	// STATIC VARIABLES
	//========================================================
	private static final FlexLogger LOG = FlexLogger.getLogger(EntityComparisonStrategy.class.getName());

	//========================================================
	// CONSTRUCTORS
	//========================================================

	public EntityComparisonStrategy()
	{
	}

	public EntityComparisonStrategy(List<? extends IOutputInstrumentation> pInstrumentation)
	{
		super(pInstrumentation);
	}

	//========================================================
	// PUBLIC/PROTECTED/PRIVATE METHODS
	//========================================================

	@Override
	protected List<DataRecordMatch> getMatchResults(ProcessGroupStep pProcessGroupStep,
			List<OutputStepData> pEnvironmentData)
	{
		// Every node must carry an entity, because its name is read with no null check to name the
		// source. Sources keep the order of pEnvironmentData.
		final String METHODNAME = "getMatchResults";
		LOG.logFineEntering(METHODNAME, new Object[] { pProcessGroupStep, pEnvironmentData });

		//build one record source per entity from the data records requested for writing
		List<DataRecordsMatcher.DataRecordSource> sources = pEnvironmentData.stream().map(node -> new DataRecordsMatcher.DataRecordSource(node.getEntity().getName(),
				requestDataRecordsForWrite(node).toList())).toList();

		//generate compare record results
		return new DataRecordsMatcher(sources).match();
	}

	/**
	 * Must return the same name that getMatchResults gives the matcher source, because
	 * toWriteResults keys its per-source write counts by this name. Two nodes with the same entity
	 * name share one count.
	 */
	@Override
	protected String getSourceNameFromOutputData(OutputStepData pNodeData)
	{
		return pNodeData.getEntity().getName();
	}

	@Override
	protected boolean shouldSplitEntities()
	{
		return false;
	}
}
