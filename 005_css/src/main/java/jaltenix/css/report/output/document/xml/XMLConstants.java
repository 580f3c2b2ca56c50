/*
 * Opening and closing text of the streamed XML document: the UTF-8 declaration with the CSS root
 * start tag, and the root end tag.
 */
package jaltenix.css.report.output.document.xml;

public class XMLConstants
{
    public static final String XML_DOCUMENT_OPEN = "<?xml version='1.0' encoding='UTF-8'?>\n<CSS>";
    public static final String XML_DOCUMENT_CLOSE = "</CSS>\n";
}
