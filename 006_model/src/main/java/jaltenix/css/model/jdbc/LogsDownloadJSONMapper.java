/*
 * Turns database rows into indented JSON objects keyed by column name, and re-indents JSON text
 * that is already stored, for a logs download. A row becomes an ordered map of column name to
 * attribute value, and one shared Jackson mapper writes it.
 */
package jaltenix.css.model.jdbc;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBRow;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

/**
 * Writes rows and stored JSON for the logs download of a request.
 */
class LogsDownloadJSONMapper {

    /**
     * One mapper serves every call and is configured only here, and Jackson permits a configured
     * mapper to be shared for writing. Dates are written as text, not as epoch numbers.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper().enable(SerializationFeature.INDENT_OUTPUT)
            .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);

    /**
     * The row's columns by name.
     */
    String rowToJSON(FlexDBRow<?, ?> pRow) throws JsonProcessingException {
        return MAPPER.writeValueAsString(toMap(pRow));
    }

    String rowsToJSON(List<? extends FlexDBRow<?, ?>> pRows) throws JsonProcessingException {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (FlexDBRow<?, ?> row : pRows) {
            rows.add(toMap(row));
        }
        return MAPPER.writeValueAsString(rows);
    }

    /**
     * The JSON indented; empty for none.
     */
    String prettyPrintJson(String pJson) throws JsonProcessingException {
        // Empty input returns an empty string without being parsed.
        if (FlexCommonUtils.isEmpty(pJson)) {
            return "";
        }
        // Reads the text into a tree and writes it back indented, so input that is not valid JSON
        // throws the processing exception.
        return MAPPER.writeValueAsString(MAPPER.readTree(pJson));
    }

    private static Map<String, Object> toMap(FlexDBRow<?, ?> pRow) {
        // LinkedHashMap keeps the columns in the order of the table definition, so the JSON fields
        // follow that order.
        Map<String, Object> values = new LinkedHashMap<>();
        for (FlexDBColumn column : pRow.getDef().getColumns()) {
            values.put(column.getColumnName(), pRow.getAttributeValue(column.getAttributeIndex()));
        }
        return values;
    }
}
