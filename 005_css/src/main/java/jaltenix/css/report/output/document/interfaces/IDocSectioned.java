/*
 * Lets a document begin a new section headed by the given text.
 */
package jaltenix.css.report.output.document.interfaces;

import jaltenix.css.report.output.document.input.TextValue;

public interface IDocSectioned
{
    void startSection(TextValue pTxtValue);
}
