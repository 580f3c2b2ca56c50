/*
 * Rebuilds a DataRecord tree from the JSON that the matching serializer writes. That JSON is an
 * object holding the step code, an array of name/value fields and a children object that maps
 * child step codes to record arrays. Step codes are turned back into step objects through a map
 * shared with the serializer, which fills it while writing, so a code not seen during writing
 * resolves to null.
 */
package jaltenix.css.report.process.datafetching.datastore.file;

import com.fasterxml.jackson.core.JacksonException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import jaltenix.css.core.metadata.pojo.BaseModuleStep;
import jaltenix.css.report.process.datafetching.DataRecord;

import java.io.IOException;
import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

public class DataRecordFileDeserializer extends JsonDeserializer<DataRecord> {
    private final Map<String, BaseModuleStep> mModuleStepCache;

    public DataRecordFileDeserializer(Map<String, BaseModuleStep> pModuleStepCache) {
        mModuleStepCache = pModuleStepCache;
    }

    @Override
    public DataRecord deserialize(JsonParser p, DeserializationContext ctxt) throws IOException, JacksonException {
        JsonNode node = p.getCodec().readTree(p);
        return fromJsonNode(node, p.getCodec());
    }

    private DataRecord fromJsonNode(JsonNode pJsonNode, ObjectCodec pCodec) throws JacksonException {
        String stepCode = pJsonNode.get("moduleStepCode").asText();
        // A code missing from the cache yields null here, and that null is passed on to the
        // DataRecord as is.
        BaseModuleStep baseModuleStep = mModuleStepCache.get(stepCode);

        DataRecord result = new DataRecord(baseModuleStep);

        if (pJsonNode.get("fields") instanceof ArrayNode fieldArray) {
            for (JsonNode jsonNode : fieldArray) {
                // Values are read as plain Object, so they come back as Jackson's generic types
                // (numbers, strings, booleans, lists, maps) and may differ from the Java types
                // originally stored.
                Object value = pCodec.treeToValue(jsonNode.get("value"), Object.class);
                result.addRecordField(jsonNode.get("name").asText(), (Serializable) value);
            }
        }

        // A missing or non-object children node is skipped, as is a missing fields array above;
        // each child array is rebuilt recursively under its resolved child step.
        if (pJsonNode.get("children") instanceof ObjectNode childrenObj) {
            Iterator<Map.Entry<String, JsonNode>> childNodes = childrenObj.fields();

            while (childNodes.hasNext()) {
                Map.Entry<String, JsonNode> childNode = childNodes.next();
                String childStepCode = childNode.getKey();
                BaseModuleStep childStep = mModuleStepCache.get(childStepCode);

                if (childNode.getValue() instanceof ArrayNode childrenList) {
                    for (JsonNode jsonNode : childrenList) {
                        result.addChildRecord(childStep, fromJsonNode(jsonNode, pCodec));
                    }
                }
            }
        }

        return result;
    }
}
