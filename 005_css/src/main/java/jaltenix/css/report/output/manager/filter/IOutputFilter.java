/*
 * Defines a hook that narrows a processor input before output is written; the default returns the
 * same input unchanged.
 */
package jaltenix.css.report.output.manager.filter;

import jaltenix.css.report.process.input.ModuleStepProcessorInput;

public interface IOutputFilter
{
    default ModuleStepProcessorInput filterInput(ModuleStepProcessorInput pInput)
    {
        return pInput;
    }
}
