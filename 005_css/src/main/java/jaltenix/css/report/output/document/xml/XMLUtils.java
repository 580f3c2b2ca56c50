/*
 * Pretty-prints an XML string by running it through an identity Transformer with indentation on,
 * and returns the rewritten text.
 */
package jaltenix.css.report.output.document.xml;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.XMLConstants;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class XMLUtils
{
    public static final int XML_INDENT_AMOUNT = 2;

    /**
     * Parses the text first, so malformed XML throws here.
     */
    public static String toFormattedXML(String pXML) throws Exception
    {
        TransformerFactory factory = TransformerFactory.newInstance();
        // Secure processing tells the factory to limit external resource access and resource use
        // while the text is parsed.
        factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        Transformer transformer = factory.newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        // This extension property sets the indent width to two spaces. The standard INDENT setting
        // leaves the width to the implementation.
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", String.valueOf(XML_INDENT_AMOUNT));

        StringWriter writer = new StringWriter();
        transformer.transform(new StreamSource(new StringReader(pXML)), new StreamResult(writer));
        return writer.toString();
    }
}
