/*
 * Link to one step of a process group, optionally pointing into another output document.
 */
package jaltenix.css.report.output.document.link;

import jaltenix.css.report.output.document.OutputDocument;
import jaltenix.css.report.process.input.ProcessGroupStep;

public class ProcessGroupStepLink extends DocumentLink
{
    public ProcessGroupStepLink(ProcessGroupStep pProcessGroupStep)
    {
        this(pProcessGroupStep, null);
    }

    public ProcessGroupStepLink(ProcessGroupStep pProcessGroupStep, OutputDocument pExternalReference)
    {
        super(getProcessGroupStepInternalRef(pProcessGroupStep), pExternalReference);
    }

    /**
     * Joins the group name and the step name with " - "; for example, group Orders with step Load
     * gives "Orders - Load".
     */
    public static String getProcessGroupStepInternalRef(ProcessGroupStep pProcessGroupStep)
    {
        return String.format("%s - %s", pProcessGroupStep.getProcessGroup().getName(), pProcessGroupStep.getModuleStep().getName());
    }
}
