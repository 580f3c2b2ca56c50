/*
 * Streams report data into one JSON file. Initialization opens a root object with a CSS member,
 * each written node adds its entries inside that member, and finalization closes both braces.
 * Nodes are converted to org.json objects, stripped of their outer braces and joined with commas,
 * so the file is only complete JSON once finalizeDocument has run. After closing, the whole file
 * is reread and reindented when its size is within 110% of the configured maximum.
 */
package jaltenix.css.report.output.document.json;

import jaltenix.css.report.output.OutputConfiguration;
import jaltenix.css.report.output.document.StreamingOutputDocument;
import jaltenix.css.report.output.document.input.DataNode;
import jaltenix.css.report.output.document.interfaces.IStructuralDoc;
import jaltenix.css.report.output.exception.OutputDocumentException;
import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexFileUtils;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONOutputDocument extends StreamingOutputDocument implements IStructuralDoc
{
    private static final FlexLogger LOG = FlexLogger.getLogger(JSONOutputDocument.class.getName());

    /**
     * True until the first writeNode call; after that, each node's entries are written with a
     * leading comma.
     */
    private boolean mIsFirstNode = true;

    public JSONOutputDocument(File pFile)
    {
        super(pFile);
    }

    @Override
    public void writeNode(DataNode pDataNode)
    {
        String jsonStr = toJSONObject(pDataNode).toString();
        // drop the enclosing braces so the entries join the already open root object
        jsonStr = jsonStr.substring(1, jsonStr.length() - 1);
        // For example, nodes {"a":1} then {"b":2} stream as "a":1 and then ,"b":2 inside the CSS
        // member.
        if (!mIsFirstNode)
        {
            jsonStr = "," + jsonStr;
        }
        mIsFirstNode = false;
        writeToDocument(jsonStr);

    }

    @Override
    public void writeText(String pText)
    {
        // The text goes into the stream unescaped and leaves the comma state unchanged.
        writeToDocument(pText);
    }

    /**
     * Converts each entry value recursively. A null result is replaced by JSONObject.NULL because
     * Collectors.toMap rejects null values, and the merge function keeps the first value when keys
     * repeat.
     */
    private JSONObject toJSONObject(DataNode pDataNode)
    {
        return new JSONObject(pDataNode.entrySet()
                .stream()
                .collect(Collectors.toMap(Map.Entry::getKey,
                        e -> Objects.requireNonNullElse(toJSON(e.getValue()), JSONObject.NULL), (a, b) -> a)));
    }

    /**
     * Text values map to their raw value, object values to nested JSONObjects, and list values to
     * JSONArrays built element by element; any other value type raises FlexRuntimeException.
     */
    private Object toJSON(DataNode.INodeValue pDataNode)
    {
        if (pDataNode instanceof DataNode.TextNodeValue textNode)
        {
            return textNode.value();
        }
        if (pDataNode instanceof DataNode.ObjectNodeValue objectNode)
        {
            return toJSONObject(objectNode);
        }
        if (pDataNode instanceof DataNode.ListNodeValue listNode)
        {
            JSONArray jsonArray = new JSONArray();
            listNode.value().forEach(child -> jsonArray.put(toJSON(child)));
            return jsonArray;
        }
        throw new FlexRuntimeException("Invalid node type in json document " + pDataNode);
    }

    @Override
    public void initializeDocument(OutputConfiguration pOutputConfig) throws OutputDocumentException
    {
        super.initializeDocument(pOutputConfig);
        writeToDocument("{\"CSS\": {");
    }

    @Override
    public void finalizeDocument()
    {
        // Closes the CSS member and the root object opened in initializeDocument.
        writeToDocument("}}");
        super.finalizeDocument();
        // Pretty printing rereads the whole file into memory, so it runs only for files up to 10%
        // over the limit; for example, with a 1,000,000 byte limit, a 1,100,000 byte file is
        // reformatted and a 1,100,001 byte file is not.
        if (getBytesWritten() <= (double) getMaxFileBytes() * 1.1D)
        {
            prettyPrint();
        }
    }

    /**
     * Replaces the file contents with an indented form of the same JSON. A failure while reading
     * or parsing is logged and leaves the compact file in place.
     */
    protected void prettyPrint()
    {
        String methodName = "prettyPrint";

        try
        {
            String jsonStr = FlexFileUtils.readFileAsString(getFile());
            FlexFileUtils.write(getFile(), List.of(JSONUtils.toFormattedJSON(jsonStr)));
        }
        catch (Exception e)
        {
            LOG.logSevere(methodName, e, "Failed pretty printing json");
        }
    }
}
