/*
 * Extracts per-step status results from a plugin's STEP_STATUS output. That output is a JSON
 * object whose values are StatusResult objects and whose keys each name a pair of strings. parse
 * returns a map keyed by those pairs, which is empty when the output is missing or blank. The
 * shared mapper ignores unknown JSON properties.
 */
package jaltenix.css.model.execution;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import jaltenix.css.core.common.StatusResult;
import jaltenix.css.plugin.PluginResult;
import jaltenix.css.plugin.PropertyValue;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;

public class ParseStepStatusOutput {

    private static final FlexLogger LOG = FlexLogger.getLogger(ParseStepStatusOutput.class.getName());
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static Map<Pair<String, String>, StatusResult> parse(PluginResult result) {
        final String methodName = "parse";
        Map<Pair<String, String>, StatusResult> parsed = new HashMap<>();
        String jsonStringOutput = null;
        if (result != null && result.getOutputs() != null && result.getOutputs().get("STEP_STATUS") != null) {
            PropertyValue pv = result.getOutputs().get("STEP_STATUS");
            if (pv.getValue() != null) {
                jsonStringOutput = pv.getValue().toString();
            }
        }
        if (FlexCommonUtils.isNotEmpty(jsonStringOutput)) {
            try {
                Map<String, StatusResult> map =
                        OBJECT_MAPPER.readerForMapOf(StatusResult.class).readValue(jsonStringOutput);
                for (Map.Entry<String, StatusResult> entry : map.entrySet()) {
                    // keys have the form "(first, second)"
                    String keyString = entry.getKey().trim();
                    String pa = keyString.substring(1,keyString.length()-1);
                    String[] parts = pa.split(",", 2);
                    Pair<String,String> pair = Pair.of(parts[0].trim(),parts[1].trim());
                    parsed.put(pair,entry.getValue());
                }
            } catch (Exception e) {
                LOG.logWarning(methodName, e,"Ignore parsing error.");
            }
        }
        return parsed;
    }
}
