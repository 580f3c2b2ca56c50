/*
 * Converts between JSON strings and the typed inputs of a process run, namely plugin steps,
 * migration steps, run options and module entities, and extracts one input from a list of stored
 * rows by its code. The shared ObjectMapper sorts map keys and bean properties, so output order
 * does not depend on map iteration order. Writers return null for null or empty input, and readers
 * return an empty collection for null or empty JSON. The get methods find the first row whose code
 * equals the enum name, parse its value, and otherwise return an empty collection.
 */
package jaltenix.css.model.jdbc;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import jaltenix.core.dataaccess.exceptions.FlexFrameworkException;
import jaltenix.css.model.enums.RequestInputEnum;
import jaltenix.css.model.jdbc.entities.IExecutionProcessInput;
import jaltenix.css.plugin.input.PluginStepInput;
import jaltenix.css.plugin.input.PluginStepMigrationInput;
import jaltenix.css.report.process.input.ModuleEntity;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

public class RequestInputJSONMapper {

    /**
     * The object mapper.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    static {
        // Sorted keys and properties make equal inputs produce equal JSON text, for example
        // {"b":1,"a":2} is written as {"a":2,"b":1}.
        OBJECT_MAPPER.configure(SerializationFeature.ORDER_MAP_ENTRIES_BY_KEYS, true);
        OBJECT_MAPPER.configure(MapperFeature.SORT_PROPERTIES_ALPHABETICALLY, true);
    }

    // -------------------------- JSON Conversions --------------------------

    public List<PluginStepMigrationInput> fromJSONMigrationInputs(String pJson) throws JsonProcessingException {
        if (FlexCommonUtils.isNotEmpty(pJson)) {
            return OBJECT_MAPPER.readerForListOf(PluginStepMigrationInput.class).readValue(pJson);
        } else {
            return new ArrayList<>();
        }
    }

    public List<PluginStepInput> fromJSONPluginStepInputs(String pJson) throws JsonProcessingException {
        if (FlexCommonUtils.isNotEmpty(pJson)) {
            return OBJECT_MAPPER.readerForListOf(PluginStepInput.class).readValue(pJson);
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * The null return for a null or empty list is what ProcessDefinitionDBAccess checks to reject
     * a definition without steps.
     */
    public String toJsonPluginStepInputs(List<PluginStepInput> pInputs) throws JsonProcessingException {
        if (FlexCommonUtils.isNotEmpty(pInputs)) {
            return OBJECT_MAPPER.writeValueAsString(pInputs);
        }
        return null;
    }

    public Map<String, Serializable> fromJSONRunOptions(String pJson) throws JsonProcessingException {
        if (FlexCommonUtils.isNotEmpty(pJson)) {
            return OBJECT_MAPPER.readValue(pJson, new TypeReference<Map<String, Serializable>>() {
            });
        } else {
            return new HashMap<>();
        }
    }

    public String toJsonRunOptions(Map<String, Serializable> pInputs) throws JsonProcessingException {
        if (FlexCommonUtils.isNotEmpty(pInputs)) {
            return OBJECT_MAPPER.writeValueAsString(pInputs);
        }
        return null;
    }

    public Map<String, List<ModuleEntity>> fromJSONEntities(String pJson) throws JsonProcessingException {
        if (FlexCommonUtils.isNotEmpty(pJson)) {
            Map<String, List<ModuleEntity>> jsonEntities = OBJECT_MAPPER.readValue(pJson, new TypeReference<Map<String, List<ModuleEntity>>>() {
            });
            // Each module's entity list is sorted by name in natural order, so every entity name
            // must be non-null or the comparator throws NullPointerException.
            jsonEntities.values().forEach(moduleEntities -> moduleEntities.sort(Comparator.comparing(ModuleEntity::getName, Comparator.naturalOrder())));
            return jsonEntities;
        } else {
            return new HashMap<>();
        }
    }

    public String toJsonEntities(Map<String, List<ModuleEntity>> pInputs) throws JsonProcessingException {
        if (FlexCommonUtils.isNotEmpty(pInputs)) {
            return OBJECT_MAPPER.writeValueAsString(pInputs);
        }
        return null;
    }

    public String toJsonMigrationSteps(List<PluginStepMigrationInput> pSteps) throws JsonProcessingException {
        if (FlexCommonUtils.isNotEmpty(pSteps)) {
            return OBJECT_MAPPER.writeValueAsString(pSteps);
        }
        return null;
    }

    /**
     * The four get methods differ only in the code they look for, the parser they use and the
     * empty value they fall back to.
     */
    public List<PluginStepInput> getRunSteps(List<? extends IExecutionProcessInput> pRows) throws FlexFrameworkException {
        return getTranslatedInput(pRows, RequestInputEnum.RUN_STEPS, this::fromJSONPluginStepInputs, ArrayList::new);
    }

    public List<PluginStepMigrationInput> getMigrationSteps(List<? extends IExecutionProcessInput> pRows) throws FlexFrameworkException {
        return getTranslatedInput(pRows, RequestInputEnum.MIGRATION_STEPS, this::fromJSONMigrationInputs, ArrayList::new);
    }

    public Map<String, Serializable> getRunOptions(List<? extends IExecutionProcessInput> pRows) throws FlexFrameworkException {
        return getTranslatedInput(pRows, RequestInputEnum.RUN_OPTIONS, this::fromJSONRunOptions, HashMap::new);
    }

    public Map<String, List<ModuleEntity>> getRunEntities(List<? extends IExecutionProcessInput> pRows) throws FlexFrameworkException {
        return getTranslatedInput(pRows, RequestInputEnum.RUN_ENTITIES, this::fromJSONEntities, LinkedHashMap::new);
    }

    /**
     * Returns the parsed value of the first row whose code matches, or the supplier's empty value
     * when the row list is null or has no match. For rows coded RUN_OPTIONS and RUN_STEPS and type
     * RUN_STEPS, the second row's value is parsed, and a second RUN_STEPS row would be ignored.
     */
    private <T> T getTranslatedInput(List<? extends IExecutionProcessInput> pRows, RequestInputEnum pInputType, RequestInputJsonMapper<T> pMapper, Supplier<T> pNullishResponse)
            throws FlexFrameworkException {
        if (pRows != null) {
            // Codes are compared as exact strings against the enum constant name, so a stored code
            // that differs in case does not match.
            Optional<? extends IExecutionProcessInput> match = pRows.stream().filter(r -> pInputType.name().equals(r.getInputCode())).findFirst();
            if (match.isPresent()) {
                try {
                    // Parse failures leave this method as FlexFrameworkException, so callers only
                    // see the unchecked exception.
                    return pMapper.apply(match.get().getInputValue());
                } catch (JsonProcessingException pE) {
                    throw new FlexFrameworkException(pE);
                }
            }
        }
        return pNullishResponse.get();
    }

    /**
     * A custom interface is needed because java.util.function.Function cannot throw the checked
     * JsonProcessingException that the parse methods declare.
     */
    @FunctionalInterface
    private interface RequestInputJsonMapper<T> {
        T apply(String pJson) throws JsonProcessingException;
    }
}
