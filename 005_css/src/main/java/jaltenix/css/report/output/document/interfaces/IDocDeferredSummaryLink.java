/*
 * Lets a document replace a deferred link placeholder, found by its tag, with a real link.
 */
package jaltenix.css.report.output.document.interfaces;

import jaltenix.css.report.output.document.link.DocumentLink;

public interface IDocDeferredSummaryLink
{
    void replaceDeferredLink(String pDeferredLinkTag, DocumentLink pDocumentLink);
}
