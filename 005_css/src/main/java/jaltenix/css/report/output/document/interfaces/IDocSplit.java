/*
 * Lets a document report whether output should continue in a new document.
 */
package jaltenix.css.report.output.document.interfaces;

public interface IDocSplit
{
    boolean needsNewDocument();
}
