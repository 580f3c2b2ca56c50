/*
 * Narrows a processor input to one module step, named by its module code and its step code, and
 * drops every other step from every process group.
 */
package jaltenix.css.report.output.manager.filter;

import jaltenix.css.report.process.input.ModuleStepProcessorInput;
import jaltenix.css.report.process.input.ProcessGroup;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

public class ModuleStepOutputFilter implements IOutputFilter
{
    private final String mModuleCode;
    private final String mStepCode;

    public ModuleStepOutputFilter(String pModuleCode, String pStepCode)
    {
        mModuleCode = pModuleCode;
        mStepCode = pStepCode;
    }

    @Override
    public ModuleStepProcessorInput filterInput(ModuleStepProcessorInput pInput)
    {
        // Builds a new input and leaves pInput as it is. Each group is rebuilt with only the steps
        // whose step code and module code both match. Groups left with no steps are removed. Data
        // sources, run type and entities are carried over as they are. A null code given to the
        // constructor makes equals return false for every step, so the result then has no groups.
        return new ModuleStepProcessorInput(
                pInput.getProcessGroups().stream()
                        .map(pg ->
                                new ProcessGroup(
                                        pg.getName(),
                                        pg.getProcessGroupSteps().stream()
                                                .filter(step ->
                                                            step.getModuleStep().getCode().equals(mStepCode) &&
                                                            step.getModuleStep().getModuleCode().equals(mModuleCode)
                                                )
                                                .toList()
                                ))
                        .filter(pg -> FlexCommonUtils.isNotEmpty(pg.getProcessGroupSteps()))
                        .toList(),
                pInput.getDataSources(),
                pInput.getRunType(),
                pInput.getEntities()
        );
    }
}
