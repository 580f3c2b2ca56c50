/*
 * Contract for documents that write data trees one node at a time, plus raw text.
 */
package jaltenix.css.report.output.document.interfaces;

import jaltenix.css.report.output.document.input.DataNode;

public interface IStructuralDoc extends IOutputDocument
{
    void writeNode(DataNode pDataNode);

    void writeText(String pText);
}
