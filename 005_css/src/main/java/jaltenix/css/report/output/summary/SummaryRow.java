package jaltenix.css.report.output.summary;

import jaltenix.css.core.environment.CSSDataSource;
import jaltenix.css.core.metadata.pojo.BaseModuleStep;
import jaltenix.css.core.metadata.pojo.SubBaseModuleStep;
import jaltenix.css.core.metadata.pojo.TopLevelBaseModuleStep;
import jaltenix.css.report.output.document.input.DataRow;
import jaltenix.css.report.output.document.input.TextValue;
import jaltenix.css.report.process.input.ModuleStepProcessorInput;
import jaltenix.css.report.process.input.ProcessGroup;
import jaltenix.css.report.process.input.ProcessGroupStep;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

public class SummaryRow extends DataRow
{
	private final ProcessGroupStep mProcessGroupStep;
	@Nullable
	private final BaseModuleStep mStepImpl;
	@Nullable
	private final CSSDataSource mDataSource;
	
	public SummaryRow(ProcessGroupStep pProcessGroupStep, @Nullable CSSDataSource pDataSource, @Nullable BaseModuleStep pStepImpl)
	{
		mProcessGroupStep = pProcessGroupStep;
		mDataSource = pDataSource;
		mStepImpl = pStepImpl;
	}

	public SummaryRow(TextValue pTextHeading, ProcessGroupStep pProcessGroupStep, @Nullable CSSDataSource pDataSource, @Nullable BaseModuleStep pStepImpl)
	{
		super(pTextHeading);
		mProcessGroupStep = pProcessGroupStep;
		mDataSource = pDataSource;
		mStepImpl = pStepImpl;
	}

	public SummaryRow(LinkedHashMap<TextValue, TextValue> pValues, ProcessGroupStep pProcessGroupStep, @Nullable CSSDataSource pDataSource, @Nullable BaseModuleStep pStepImpl)
	{
		super(pValues);
		mProcessGroupStep = pProcessGroupStep;
		mDataSource = pDataSource;
		mStepImpl = pStepImpl;
	}

	/**
	 * Compares the current Summary Row with the Summary Row passed in.
	 * <p>
	 * The fields used in the ordering are:
	 *   Process Group, then Step, then Module/Step configuration order, then Data Source, then Step name.
	 *
	 * @param pOther Summary Row to compare to.
	 * @param pInput Module step processor input.
	 * 
	 * @return A negative number, zero or a positive number depending on whether this row is ordered before,
	 *         equal to, or after the one passed in.
	 * 
	 */
	public int compare(SummaryRow pOther, ModuleStepProcessorInput pInput)
	{
		// Rows are ordered by where their process group appears in the input; a name not found
		// gives minus one and sorts first.
		List<String> orderedPGNames = pInput.getProcessGroups().stream().map(ProcessGroup::getName).toList();
		int thisProcessGroup = orderedPGNames.indexOf(mProcessGroupStep.getProcessGroup().getName());
		int otherProcessGroup = orderedPGNames.indexOf(pOther.mProcessGroupStep.getProcessGroup().getName());
		if (!FlexCommonUtils.areEqual(thisProcessGroup, otherProcessGroup))
		{
			return thisProcessGroup - otherProcessGroup;
		}
		
		// Step names are looked up across all process groups in order, so a name reused in several
		// groups takes its first position.
		List<String> orderedStepNames = pInput.getProcessGroups().stream()
			.flatMap(pg -> pg.getProcessGroupSteps().stream())
			.map(pgs -> pgs.getModuleStep().getName())
			.toList();
		int thisStep = orderedStepNames.indexOf(mProcessGroupStep.getModuleStep().getName());
		int otherStep = orderedStepNames.indexOf(pOther.mProcessGroupStep.getModuleStep().getName());
		if (!FlexCommonUtils.areEqual(thisStep, otherStep))
		{
			return thisStep - otherStep;
		}
		
		// At this point we know we are given the same process group and step, so we don't need to check for null PG/PGS.
		// Goal of subsequent sorting for the same PG/Step is to allow the summary to be sorted to match the order of the source.
		TopLevelBaseModuleStep rootStep = mProcessGroupStep.getModuleStep().getBaseTopLevelStepObject();
		
		// Sub step order is only compared when both rows carry a step, otherwise this stage is
		// skipped.
		if (mStepImpl != null && pOther.mStepImpl != null)
		{
			int subStepCompare = sortSubSteps(rootStep, mStepImpl.getCode(), pOther.mStepImpl.getCode());
			if (subStepCompare != 0)
			{
				return subStepCompare;
			}
		}
		
		// Data sources are ordered by their position in the input list, and only when both rows
		// have one.
		if (mDataSource != null && pOther.mDataSource != null)
		{
			List<String> orderedDataSources = pInput.getDataSources().stream().map(CSSDataSource::getName).toList();
			int thisDS = orderedDataSources.indexOf(mDataSource.getName());
			int otherDS = orderedDataSources.indexOf(pOther.mDataSource.getName());
			if (!FlexCommonUtils.areEqual(thisDS, otherDS))
			{
				return thisDS - otherDS;
			}
		}
		
		// The final tie breaker compares step names alphabetically, which is zero for rows that
		// matched every earlier stage.
		return mProcessGroupStep.getModuleStep().getName().compareTo(pOther.mProcessGroupStep.getModuleStep().getName());
	}
	
	private int sortSubSteps(TopLevelBaseModuleStep pTopStep, String pThisStepCode, String pOtherStepCode)
	{
		if (FlexCommonUtils.isEmpty(pTopStep.getSubSteps()))
		{
			return 0;
		}
		
		String thisIndex = getSubStepIndex(pTopStep, pThisStepCode);
		String otherIndex = getSubStepIndex(pTopStep, pOtherStepCode);
		
		// A null path, for a code not found in the tree, sorts before any found path. Paths
		// compare as text, so ".10" sorts before ".2" when a step has ten or more sub steps.
		return Objects.compare(thisIndex, otherIndex, String::compareTo);
	}
	
	@Nullable
	private String getSubStepIndex(TopLevelBaseModuleStep pTopStep, String pSubStepCode)
	{
		return getSubStepIndex(pTopStep, pSubStepCode, "");
	}
	
	@Nullable
	private String getSubStepIndex(BaseModuleStep step, String targetCode, String path)
	{
		// The top step's own code yields an empty path, which sorts before every sub step.
		if (targetCode.equals(step.getCode()))
		{
			return path;
		}
		
		List<SubBaseModuleStep> children = step.getSubSteps();
		if (FlexCommonUtils.isEmpty(children))
		{
			return null;
		}
		
		for (int i = 0; i < children.size(); i++)
		{
			// Builds a dotted one based path, for example the second child of the first sub step
			// gives ".1.2"; the search is depth first and the first match wins.
			String result = getSubStepIndex(children.get(i), targetCode, path + "." + (i + 1));
			if (result != null)
			{
				return result;
			}
		}
		
		return null;
	}

}
