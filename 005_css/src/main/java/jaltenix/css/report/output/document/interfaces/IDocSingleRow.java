/*
 * Lets a document write a header of grouped column names, and separately write one row of values.
 */
package jaltenix.css.report.output.document.interfaces;

import jaltenix.css.report.output.document.input.TextValue;
import jaltenix.css.report.output.document.singlerow.HeaderGroup;

import java.util.List;

public interface IDocSingleRow
{
    void writeSingleRowHeader(List<HeaderGroup> pHeaders);

    void writeSingleRow(List<TextValue> pRowValues);
}
