/*
 * Run option that passes an optional maximum output file size, given in megabytes, into the output
 * configuration as a byte count; it is always valid and adds no legend fields.
 */
package jaltenix.css.report.runoption.options;

import jaltenix.css.report.orchestration.RunOptionEnum;
import jaltenix.css.report.output.OutputConfiguration;
import jaltenix.css.report.runoption.OutputRunOption;
import jaltenix.css.report.runoption.RunOptionContext;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class SplitMaxFileSizeOption extends OutputRunOption
{
	private static final long serialVersionUID = -1425514243145043156L;

	private final Integer mMaxFileSizeInMB;

	public SplitMaxFileSizeOption(Map<RunOptionEnum, Serializable> pAllOptions, RunOptionContext pContext)
	{
		super(pAllOptions, pContext);
		// The cast expects an Integer under MAXIMUM_FILE_SIZE; a missing entry leaves the field
		// null, and the configuration keeps its own limit.
		mMaxFileSizeInMB = (Integer)pAllOptions.get(RunOptionEnum.MAXIMUM_FILE_SIZE);
	}

	@Override
	public boolean isValid()
	{
		return true;
	}

	@Override
	public void setOutputConfiguration(OutputConfiguration pOutputConfiguration)
	{
		super.setOutputConfiguration(pOutputConfiguration);
		if (mMaxFileSizeInMB != null)
		{
			// Converts megabytes to bytes in int arithmetic, e.g. 5 gives 5 * 1024 * 1024 =
			// 5242880; the product stays exact only up to 2047.
			pOutputConfiguration.setMaxFileSize(mMaxFileSizeInMB * 1024 * 1024);
		}
	}

	@Override
	public List<OutputLegendField> getRunOptionGroupLegendValues()
	{
		return List.of();
	}
}
