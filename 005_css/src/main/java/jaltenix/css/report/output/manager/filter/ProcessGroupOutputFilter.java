/*
 * Narrows a processor input to the process groups whose name equals a given name.
 */
package jaltenix.css.report.output.manager.filter;

import jaltenix.css.report.process.input.ModuleStepProcessorInput;

public class ProcessGroupOutputFilter implements IOutputFilter
{
    private final String mProcessGroup;

    public ProcessGroupOutputFilter(String pProcessGroup)
    {
        mProcessGroup = pProcessGroup;
    }

    @Override
    public ModuleStepProcessorInput filterInput(ModuleStepProcessorInput pInput)
    {
        // Matching groups are kept whole, and several groups sharing the name all survive. The
        // other input parts are copied across. If no group matches, the new input has an empty
        // group list.
        return new ModuleStepProcessorInput(
                pInput.getProcessGroups().stream()
                        .filter(pg -> pg.getName().equals(mProcessGroup))
                        .toList(),
                pInput.getDataSources(),
                pInput.getRunType(),
                pInput.getEntities()
        );
    }
}
