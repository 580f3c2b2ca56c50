package jaltenix.css.report.process.translationprocess;

import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.metadata.pojo.ModuleStepField;
import jaltenix.css.core.metadata.pojo.translationprocess.TranslationPreProcess;
import jaltenix.css.core.metadata.pojo.translationprocess.TranslationProcessException;
import jaltenix.css.core.metadata.pojo.translationprocess.TranslationProcessParameter;
import jaltenix.css.core.metadata.pojo.translationprocess.TranslationProcessParameterType;
import jaltenix.css.core.metadata.tokens.MetadataTokenKey;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.css.report.process.datafetching.ModuleStepFetchContext;
import jaltenix.css.report.process.datafetching.datastore.DataRecordStore;
import jaltenix.css.report.process.datafetching.datastore.DataRecordStoreFactory;
import jaltenix.ff.common.core.enums.DataTypeEnum;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Class responsible orchestrating the run of translation processes for fields of module steps. This is essentially the
 * brains behind what pre- and post-processes are run for the a module step and what data gets passed to each process
 * and how the results are set for a record's field that has translation processes defined
 *
 */
public class TranslationProcessResolver {
    private static final String CLZ_NAM = TranslationProcessResolver.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    private final Stream<DataRecord> mDataRecords;
    private final DataRecordStoreFactory mStoreFactory;
    private final CSSEnvironment mEnvironment;
    private TranslationPostProcessManager mPostProcessManager;

    public TranslationProcessResolver(final Stream<DataRecord> pDataRecords, final CSSEnvironment pEnvironment,
        final DataRecordStoreFactory pStoreFactory) {
        this.mDataRecords = pDataRecords;
        this.mEnvironment = pEnvironment;
        this.mStoreFactory = pStoreFactory;
    }

    /**
     * Entry point for pre- and post-process execution. Any field that has translation process config will be handled
     * appropriately. Pre-process scripts are evaluated through the {@link TranslationProcessHandler} for their script
     * type. Translated values from the post-processes are set onto the fields of the returned records.
     *
     * @param pFetchContext Context details available to pre- and post-process substitutions
     * @return Stream of data records that represent the data source records post-processing
     */
    public Stream<DataRecord> process(final ModuleStepFetchContext pFetchContext) {
        final String methodName = "process";
        LOG.logFinestEntering(methodName, pFetchContext.getBaseModuleStep().getCode());

        // A null source yields an empty stream rather than null.
        if (mDataRecords == null) {
            LOG.logFinestExiting(methodName);
            return Stream.of();
        }

        // A new manager is created on every call, so post-process state does not carry over
        // between runs.
        mPostProcessManager = new TranslationPostProcessManager(mEnvironment);

        final List<ModuleStepField> translationFieldDefinitions = pFetchContext.getBaseModuleStep().getFields()
            .stream().filter(field -> field.getTranslationProcess() != null).toList();

        // With no translation config the source stream is returned untouched and no store is
        // created.
        if (FlexCommonUtils.isEmpty(translationFieldDefinitions)) {
            LOG.logFinestExiting(methodName);
            return mDataRecords;
        }

        LOG.logFine(methodName, "Running translations for {0} - {1} - {2}",
            pFetchContext.getEntity() != null ? pFetchContext.getEntity().getName() : null,
            pFetchContext.getBaseModuleStep().getCode(), translationFieldDefinitions.stream()
                .map(ModuleStepField::getCode)
                .toList());

        // Only these fields are rewritten after the pre-processes run; pre-process-only fields
        // keep their values.
        final Set<String> postTranslationFieldCodes = translationFieldDefinitions.stream()
            .filter(field -> field.getTranslationProcess().getPostProcess() != null)
            .map(ModuleStepField::getCode)
            .collect(Collectors.toSet());

        final Stream<DataRecord> responseStream = getTranslatedStream(pFetchContext, translationFieldDefinitions, postTranslationFieldCodes);

        LOG.logFinestExiting(methodName);
        return responseStream;
    }

    /**
     * Fetches the Data Record stream with translated values applied to the fields. The pre-processes are run first and
     * their results are used by the post-process run
     *
     * @param pFetchContext                Context details available to pre- and post-process substitutions
     * @param pTranslationFieldDefinitions List of fields with translation process configurations
     * @param pPostTranslationFieldCodes   List of fields with post-process script config
     * @return Stream of data records with translated values
     */
    private Stream<DataRecord> getTranslatedStream(final ModuleStepFetchContext pFetchContext,
        final List<ModuleStepField> pTranslationFieldDefinitions, final Set<String> pPostTranslationFieldCodes) {
        final Map<String, FieldDataTypeValues> dataFieldValues = new HashMap<>();

        final Set<String> preProcessParameterFieldCodes = getPreProcessParameterFieldCodes(pTranslationFieldDefinitions);

        // The peek runs only while the store drains the source stream, so dataFieldValues is
        // complete only after store() returns; runPreProcesses must come after this line. The
        // source stream can be consumed only once.
        final DataRecordStore intermediateStore = mStoreFactory.get().store(mDataRecords.peek(record -> {
            preProcessParameterFieldCodes.forEach(fieldCode -> {
                final DataRecord.DataRecordField field = record.getRecordField(fieldCode);
                if (field != null && field.getFieldDef() != null) {
                    // The entry is created even when every value is empty, so runPreProcesses
                    // still runs the pre-process for that field, with an empty value set.
                    final FieldDataTypeValues fieldValues = dataFieldValues.computeIfAbsent(field.getFieldDef().getCode(),
                        key -> new FieldDataTypeValues(field.getFieldDef().getDataType(), new HashSet<>()));
                    if (FlexCommonUtils.isNotEmpty(field.getStringValue())) {
                        fieldValues.values().add(field.getStringValue());
                    }
                }
            });
        }), new AtomicInteger(0));

        final Map<String, Map<String, String>> preProcessVariableResults = runPreProcesses(pTranslationFieldDefinitions, dataFieldValues,
            pFetchContext);

        // The peek is lazy, so post-processes run only as the caller pulls records from the
        // returned stream, not inside this method.
        final Stream<DataRecord> responseStream = intermediateStore.getDataRecords()
            .peek(record -> runPostProcesses(record, pPostTranslationFieldCodes, preProcessVariableResults, pFetchContext));

        return responseStream;
    }

    /**
     * Get the list of field codes of all fields that are available to pre-process scripts: the fields that have a
     * pre-process script.
     * <p>
     * The return set will also include all the fields that are specified as parameters for pre-process scripts
     *
     * @param pTranslationFieldDefinitions List of fields that contain translation process config
     * @return Set of field codes that are available to pre-process scripts
     */
    private Set<String> getPreProcessParameterFieldCodes(final List<ModuleStepField> pTranslationFieldDefinitions) {
        final Set<String> fieldCodes = new HashSet<>();

        pTranslationFieldDefinitions.stream()
            .filter(field -> field.getTranslationProcess().getPreProcess() != null)
            .forEach(preProcessField -> {
                // The pre-process field itself is always collected, because its own values feed
                // its script.
                fieldCodes.add(preProcessField.getCode());
                final TranslationPreProcess preProcess = preProcessField.getTranslationProcess()
                    .getPreProcess();

                if (FlexCommonUtils.isNotEmpty(preProcess.getParameters())) {
                    final List<TranslationProcessParameter> parameters = preProcess.getParameters();
                    for (final TranslationProcessParameter param : parameters) {
                        if (TranslationProcessParameterType.Field == param.getType()) {
                            // A Field-type parameter value must be a String naming another field;
                            // its values are collected so the pre-process can substitute them.
                            fieldCodes.add((String) param.getValue());
                        }
                    }
                }
            });

        return fieldCodes;
    }

    /**
     * Executes post-process script for each field in the provided record.
     *
     * @param pRecord                     Data record to be processed
     * @param pPostTranslationFieldCodes  The set of field codes to be evaluated for post-process scripts
     * @param pFieldScriptVariableNameValues  Map of values fetched from the various pre-process scripts; map structure is {script variable name: {key: value}}
     * @param pFetchContext               Context specific replacements
     */
    protected void runPostProcesses(final DataRecord pRecord, final Set<String> pPostTranslationFieldCodes,
        final Map<String, Map<String, String>> pFieldScriptVariableNameValues, final ModuleStepFetchContext pFetchContext) {
        final String methodName = "runPostProcesses";
        // Snapshot taken before any field is rewritten, so post-process lookups and Field
        // parameters see the untranslated values even while other fields of the same record are
        // being replaced in parallel.
        final Map<String, String> originalRecordFieldValues = new HashMap<>();
        pRecord.getRecordFields().forEach(field -> {
            if (field != null && field.getFieldDef() != null) {
                originalRecordFieldValues.put(field.getFieldDef().getCode(), field.getStringValue());
            }
        });
        pRecord.getRecordFields().parallelStream().forEach(recordField -> {
            // Only fields with a post-process and a non-empty source value are touched; empty
            // values are left as they are.
            if (recordField != null && recordField.getFieldDef() != null && pPostTranslationFieldCodes.contains(recordField.getFieldDef().getCode())
                && FlexCommonUtils.isNotEmpty(recordField.getStringValue())) {
                // Filled by runPreProcesses. A field without a pre-process has no entry here, so
                // null pre-process values are passed on.
                final String preProcessScriptVariableName = mFieldCodeScriptVariableNameMap.get(recordField.getFieldDef().getCode());
                final String translatedValue = mPostProcessManager.fetchTranslatedValue(recordField.getFieldDef().getTranslationProcess().getPostProcess(),
                    pRecord, originalRecordFieldValues, recordField,
                    FlexCommonUtils.isNotEmpty(preProcessScriptVariableName) ? pFieldScriptVariableNameValues.get(preProcessScriptVariableName) : null,
                    getFetchContextReplacementTokens(pFetchContext));
                LOG.logFinest(methodName, "Field {0} value {1} was translated to {2}", recordField.getFieldDef().getCode(), recordField.getStringValue(),
                    translatedValue);
                // An empty or missing translation clears the field to null rather than keeping the
                // source value.
                if (FlexCommonUtils.isNotEmpty(translatedValue)) {
                    recordField.setRawValue(translatedValue);
                } else {
                    recordField.setRawValue(null);
                }
            }
        });
    }

    /**
     * Executes the pre-process scripts for the fields in the module step
     * 
     * @param pTranslationFields List of fields with translation config that will be executed
     * @param pFieldValues       Map of values from the data source for the pre-process fields. Map structure is {Field code: field values}
     * @param pFetchContext      Context specific replacements
     * @return Map of pre-process results keyed by the pre-process script variable name
     */
    protected Map<String, Map<String, String>> runPreProcesses(final List<ModuleStepField> pTranslationFields,
        final Map<String, FieldDataTypeValues> pFieldValues, final ModuleStepFetchContext pFetchContext) {
        final String methodName = "runPreProcesses";
        LOG.logFinerEntering(methodName, pTranslationFields, pFieldValues);
        // Concurrent map because the parallel forEach below writes to it from several threads.
        final Map<String, Map<String, String>> preProcessVariableResults = new ConcurrentHashMap<>();

        if (FlexCommonUtils.isNotEmpty(pTranslationFields)) {
            final Map<String, String> replacementTokens = getFetchContextReplacementTokens(pFetchContext);

            pTranslationFields.parallelStream().forEach(field -> {
                // Skipped when the field code never appeared on any record with a field
                // definition, because pFieldValues then has no entry.
                if (field.getTranslationProcess().getPreProcess() != null && pFieldValues.containsKey(field.getCode())) {
                    try {
                        final TranslationPreProcess<?> preProcess = field.getTranslationProcess().getPreProcess();
                        final TranslationProcessHandler handler = TranslationProcessHandlerFactory.singleton().getHandler(preProcess.getScriptType(),
                            mEnvironment);
                        final Map<String, String> data = handler.evalPreProcess(preProcess, field, pFieldValues, replacementTokens);
                        // Results are keyed by script variable name. If two fields share a name,
                        // whichever parallel task writes last is kept.
                        preProcessVariableResults.put(preProcess.getScriptVariableName(), data);
                        mFieldCodeScriptVariableNameMap.put(field.getCode(), preProcess.getScriptVariableName());
                    } catch (final Exception e) {
                        // Any failure, including one from handler lookup, is wrapped with the
                        // field code and ends the whole parallel run.
                        throw new TranslationProcessException(
                            String.format("Error occurred while executing pre-process script for field %s", field.getCode()), e);
                    }
                }
            });
        }
        LOG.logFinerExiting(methodName, preProcessVariableResults);
        return preProcessVariableResults;
    }

    // Map of {field code: pre-process script variable name}
    private final Map<String, String> mFieldCodeScriptVariableNameMap = new ConcurrentHashMap<>();

    /**
     * Gets the replacement tokens from the metadata entity and module step
     * 
     * @param pFetchContext Context specific replacements
     * @return Map of metadata replacement token values
     */
    private Map<String, String> getFetchContextReplacementTokens(final ModuleStepFetchContext pFetchContext) {
        final Map<String, String> replacementTokens = new HashMap<>(pFetchContext.getReplacementTokens());
        // Copying the context tokens leaves the caller's map unchanged. The entity id token is
        // always set, and is "-99" when the context has no entity.
        replacementTokens.put(MetadataTokenKey.ENTITY_ID.getReplacementToken(),
            pFetchContext.getEntity() != null ? pFetchContext.getEntity().getId() : "-99");

        return replacementTokens;
    }

    /**
     * Data value for a field and it's data type. Fields can have multiple values
     * 
     * @param dataType Field type
     * @param values   Values set
     */
    public record FieldDataTypeValues(DataTypeEnum dataType, Set<String> values) {
    }
}
