/*
 * Writes a DataRecord and all its nested child records as one JSON object: the step code, a fields
 * array of name/value objects and a children object keyed by child step code. While writing, it
 * records every step it meets in a shared code-to-step map. The deserializer later uses that map
 * to turn the codes back into step objects.
 */
package jaltenix.css.report.process.datafetching.datastore.file;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import jaltenix.css.core.metadata.pojo.BaseModuleStep;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.ff.common.core.exceptions.FlexRuntimeException;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class DataRecordFileSerializer extends JsonSerializer<DataRecord> {
    private final Map<String, BaseModuleStep> mModuleStepCache;

    public DataRecordFileSerializer(Map<String, BaseModuleStep> pModuleStepCache) {
        mModuleStepCache = pModuleStepCache;
    }

    @Override
    public void serialize(DataRecord value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
        gen.writeStartObject();

        gen.writeStringField("moduleStepCode", value.getStep().getCode());
        // putIfAbsent keeps the first step seen for a code; later steps with the same code are not
        // stored.
        mModuleStepCache.putIfAbsent(value.getStep().getCode(), value.getStep());

        gen.writeArrayFieldStart("fields");
        for (DataRecord.DataRecordField recordField : value.getRecordFields()) {
            try {
                serializeRecordField(recordField, gen);
            } catch (JsonMappingException ex) {
                throw new FlexRuntimeException("Error serializing record field: " + recordField.name(), ex);
            }
        }
        gen.writeEndArray();

        gen.writeObjectFieldStart("children");
        for (Map.Entry<BaseModuleStep, List<DataRecord>> childEntry : value.getChildRecords().entrySet()) {
            gen.writeArrayFieldStart(childEntry.getKey().getCode());
            for (DataRecord dataRecord : childEntry.getValue()) {
                // The recursion writes each child record with this same layout and adds its step
                // to the cache as well.
                serialize(dataRecord, gen, serializers);
            }
            gen.writeEndArray();
        }
        gen.writeEndObject();

        gen.writeEndObject();
    }

    private void serializeRecordField(DataRecord.DataRecordField pDataRecordField, JsonGenerator gen) throws IOException {
        gen.writeStartObject();
        gen.writeStringField("name", pDataRecordField.name());
        gen.writeObjectField("value", pDataRecordField.value());
        gen.writeEndObject();
    }
}
