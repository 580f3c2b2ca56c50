/*
 * Streams report data into one XML file under a CSS root element. Initialization writes the
 * declaration and the root start tag, each node is rendered to markup with j2html and appended,
 * and finalization writes the closing tag. Text values lose any characters that XML 1.0 forbids
 * before they are rendered. After closing, the file is reread and reformatted when it is within
 * 110% of the configured maximum size, and a failure during that step is only logged.
 */
package jaltenix.css.report.output.document.xml;

import jaltenix.css.report.output.OutputConfiguration;
import jaltenix.css.report.output.document.StreamingOutputDocument;
import jaltenix.css.report.output.document.input.DataNode;
import jaltenix.css.report.output.document.interfaces.IStructuralDoc;
import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexFileUtils;

import j2html.TagCreator;
import j2html.tags.ContainerTag;
import j2html.tags.DomContent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class XMLOutputDocument extends StreamingOutputDocument implements IStructuralDoc
{
    private static final FlexLogger LOG = FlexLogger.getLogger(XMLOutputDocument.class.getName());

    /**
     * Null becomes an empty string and empty text is returned unchanged. Otherwise every code
     * point outside the XML 1.0 character range is dropped; for example, U+0001 between a and b
     * leaves ab.
     */
    static String stripIllegalXmlCharacters(String pText)
    {
        if (pText == null || pText.isEmpty())
        {
            return pText == null ? "" : pText;
        }
        return pText.codePoints()
                .filter(XMLOutputDocument::isLegalXml10Char)
                .collect(StringBuilder::new, StringBuilder::appendCodePoint, StringBuilder::append)
                .toString();
    }

    /**
     * Tests whole code points, so supplementary characters stay intact, while unpaired surrogates
     * D800 to DFFF and the values FFFE and FFFF are rejected.
     */
    private static boolean isLegalXml10Char(int pCp)
    {
        return pCp == 0x9 || pCp == 0xA || pCp == 0xD
                || (pCp >= 0x20 && pCp <= 0xD7FF)
                || (pCp >= 0xE000 && pCp <= 0xFFFD)
                || (pCp >= 0x10000 && pCp <= 0x10FFFF);
    }

    public XMLOutputDocument(File pFile)
    {
        super(pFile);
    }

    @Override
    public void initializeDocument(OutputConfiguration pOutputConfiguration)
    {
        super.initializeDocument(pOutputConfiguration);
        writeToDocument(XMLConstants.XML_DOCUMENT_OPEN);
    }

    @Override
    public void finalizeDocument()
    {
        String methodName = "finalizeDocument";
        LOG.logFineEntering(methodName);
        writeToDocument(XMLConstants.XML_DOCUMENT_CLOSE);
        super.finalizeDocument();
        // With a 2,000,000 byte limit, files up to 2,200,000 bytes are reformatted; larger files
        // are kept compact to avoid reading them back into memory.
        if (getBytesWritten() <= (double) getMaxFileBytes() * 1.1D)
        {
            prettyPrint();
        }

        LOG.logFineExiting(methodName);
    }

    /**
     * Reads the whole file as UTF-8, reformats it with XMLUtils.toFormattedXML and writes it back
     * as a single entry. An exception while reading or formatting is logged and leaves the compact
     * file in place.
     */
    protected void prettyPrint()
    {
        String methodName = "prettyPrint";

        try
        {
            String xml = FileUtils.readFileToString(getFile(), StandardCharsets.UTF_8);
            String prettyXml = XMLUtils.toFormattedXML(xml);
            List<String> updated = new ArrayList<>();
            updated.add(prettyXml);
            FlexFileUtils.write(getFile(), updated);
        }
        catch (Exception e)
        {
            LOG.logSevere(methodName, e, "Failed pretty printing xml");
        }
    }

    @Override
    public void writeNode(DataNode pDataNode)
    {
        String methodName = "writeNode";
        LOG.logFinestEntering(methodName);
        // Nodes are appended one after another inside the root element, with no separator.
        DomContent node = createNode(pDataNode);
        writeToDocument(node.render());
        LOG.logFinestExiting(methodName);
    }

    @Override
    public void writeText(String pText)
    {
        // The text is written raw, without escaping or illegal-character stripping, so it becomes
        // part of the markup as given.
        writeToDocument(pText);
    }

    /**
     * Text becomes an escaped j2html text node, object values become nested elements through
     * createNode, and list values become one element named pKey per item; any other value type
     * raises FlexRuntimeException.
     */
    private DomContent getNodeValue(String pKey, DataNode.INodeValue pNodeValue)
    {
        if (pNodeValue instanceof DataNode.TextNodeValue textValue)
        {
            // A null text value renders as an empty element body instead of failing.
            String raw = textValue.value() != null ? textValue.value().toString() : "";
            return TagCreator.text(stripIllegalXmlCharacters(raw));
        }
        if (pNodeValue instanceof DataNode.ObjectNodeValue objectValue)
        {
            return createNode(objectValue);
        }
        if (pNodeValue instanceof DataNode.ListNodeValue listValue)
        {
            // For example, key item with the list [x, y] renders as <item>x</item><item>y</item>.
            return TagCreator.each(listValue.value()
                    .stream()
                    .map(node -> new ContainerTag(pKey).with(getNodeValue(pKey, node))));
        }
        throw new FlexRuntimeException("Invalid node value in xml document " + pNodeValue);
    }

    /**
     * Each entry becomes an element named after its key that holds the entry's value, and the
     * elements are concatenated in the node's iteration order.
     */
    private DomContent createNode(DataNode pDataNode)
    {
        return TagCreator.each(pDataNode, (key, value) ->
        {
            // list entries already wrap each element in a tag named after the key
            if (value instanceof DataNode.ListNodeValue)
            {
                return getNodeValue(key, value);
            }
            DomContent entryValue = getNodeValue(key, value);
            return new ContainerTag(key).with(entryValue);
        });
    }
}
