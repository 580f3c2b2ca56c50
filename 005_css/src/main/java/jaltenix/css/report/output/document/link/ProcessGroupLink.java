/*
 * Link to a process group whose internal reference is the group's name, optionally pointing into
 * another output document.
 */
package jaltenix.css.report.output.document.link;

import jaltenix.css.report.output.document.OutputDocument;
import jaltenix.css.report.process.input.ProcessGroup;

public class ProcessGroupLink extends DocumentLink
{
    public ProcessGroupLink(ProcessGroup pProcessGroup, OutputDocument pExternalReference)
    {
        super(getProcessGroupInternalRef(pProcessGroup), pExternalReference);
    }

    public ProcessGroupLink(ProcessGroup pProcessGroup)
    {
        this(pProcessGroup, null);
    }

    /**
     * Two groups with the same name get the same reference.
     */
    public static String getProcessGroupInternalRef(ProcessGroup pProcessGroup)
    {
        return pProcessGroup.getName();
    }
}
