/*
 * Lets a document write a title for a module step, with a flag marking its first instance.
 */
package jaltenix.css.report.output.document.interfaces;

import jaltenix.css.core.metadata.pojo.ModuleStep;

public interface IDocStepTitle
{
    void writeStepTitle(ModuleStep pModuleStep, boolean pFirstInstance);
}
