/*
 * Lets a document write its main title from a text value.
 */
package jaltenix.css.report.output.document.interfaces;

import jaltenix.css.report.output.document.input.TextValue;

public interface IDocTitle
{
    void writeDocumentTitle(TextValue pTitleText);
}
