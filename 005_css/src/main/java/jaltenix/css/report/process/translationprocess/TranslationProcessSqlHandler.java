package jaltenix.css.report.process.translationprocess;

import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.metadata.pojo.ModuleStepField;
import jaltenix.css.core.metadata.pojo.translationprocess.SqlTranslationProcessConfig;
import jaltenix.css.core.metadata.pojo.translationprocess.TranslationPostProcess;
import jaltenix.css.core.metadata.pojo.translationprocess.TranslationPreProcess;
import jaltenix.css.core.metadata.pojo.translationprocess.TranslationProcessException;
import jaltenix.css.core.metadata.pojo.translationprocess.TranslationProcessParameter;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.ff.common.core.enums.DataTypeEnum;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * ScriptHandler class for SQL type pre-process and post-process scripts. This handler fetches the translation data
 * through the runtime environment
 */
public class TranslationProcessSqlHandler extends TranslationProcessHandler<SqlTranslationProcessConfig> {
    private static final String CLZ_NAM = TranslationProcessSqlHandler.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    public TranslationProcessSqlHandler(final CSSEnvironment pEnvironment) {
        super(pEnvironment);
    }

    @Override
    protected String evalPostProcessInternal(final TranslationPostProcess<SqlTranslationProcessConfig> pTranslationProcess,
        final DataRecord pDataRecord, final Map<String, String> pOriginalRecordFieldValues,
        final ModuleStepField pFieldDef, @Nullable final Map<String, String> pPreProcessValues, // Only logged here
        final Map<String, String> pReplacementTokenValues) {
        final String methodName = "evalPostProcessInternal";
        LOG.logFinestEntering(methodName, pTranslationProcess, pDataRecord, pPreProcessValues);

        String result = null;
        final Map<String, String> replacementTokens = getReplacementTokensForPostProcessParameters(pTranslationProcess, pOriginalRecordFieldValues);

        // Context tokens are added last, so they win over a parameter token with the same code.
        if (FlexCommonUtils.isNotEmpty(pReplacementTokenValues)) {
            replacementTokens.putAll(pReplacementTokenValues);
        }

        // Translation data maps an untranslated field value to its translated value.
        final Map<String, Serializable> translatedData = getPostProcessTranslationData(pTranslationProcess, replacementTokens);

        if (FlexCommonUtils.isNotEmpty(translatedData) && pOriginalRecordFieldValues.containsKey(pFieldDef.getCode())) {
            // The lookup uses the original, untranslated value, and a map value must be a String
            // or null. Null is returned when there is no data or the field is absent, and the
            // caller then clears the field.
            result = (String) translatedData.get(pOriginalRecordFieldValues.get(pFieldDef.getCode()));
        }

        LOG.logFinestExiting(methodName, result);
        return result;
    }

    /**
     * Get the translation data from the environment
     * 
     * @param pTranslationProcess SQL based post-process script definition
     * @param replacementTokens   Token values for parameters
     * @return Map of key -> value where the key is the field values and the value is the translated value
     */
    private Map<String, Serializable> getPostProcessTranslationData(final TranslationPostProcess<SqlTranslationProcessConfig> pTranslationProcess,
        final Map<String, String> replacementTokens) {
        Map<String, Serializable> result = new HashMap<>();

        try {
            result = getEnvironment().getTranslationData(pTranslationProcess.getConfig(), replacementTokens);
        } catch (final Exception e) {
            // The exception names the environment.
            throw new TranslationProcessException(String.format("Error occurred while fetching post translation SQL data from %s environment",
                getEnvironment().getName()), e);
        }
        return result;
    }

    /**
     * Get the replacement tokens to be used to customize the script filters. <b>Note</b>: The token keys will be in the
     * same case as the parameter code as that is the token that should be used in the SQL script.
     * 
     * @param pTranslationProcess Config to evaluate parameters from
     * @return Map of replacement token values
     */
    private Map<String, String> getReplacementTokensForPostProcessParameters(final TranslationPostProcess<SqlTranslationProcessConfig> pTranslationProcess,
        final Map<String, String> pOriginalRecordFieldValues) {
        final String methodName = "getReplacementTokensForPostProcessParameters";
        LOG.logFinestEntering(methodName, pTranslationProcess);
        final Map<String, String> replacementTokens = new HashMap<>();

        if (FlexCommonUtils.isNotEmpty(pTranslationProcess.getParameters())) {
            pTranslationProcess.getParameters().forEach(param -> {
                final String paramStringValue = param.getValue() != null ? param.getValue().toString() : null;
                switch (param.getType()) {
                    case Field -> {
                        if (pOriginalRecordFieldValues.containsKey((String) param.getValue())) {
                            final String fieldValue = pOriginalRecordFieldValues.get((String) param.getValue());
                            // Embedded quotes are doubled but no surrounding quotes are added, so
                            // the script must supply them, e.g. O'Brien becomes O''Brien.
                            replacementTokens.put(param.getCode(), fieldValue != null ? fieldValue.replace("'", "''") : null);
                        } else {
                            final String message = String.format(
                                "Post process parameter [%s] is looking for the value of field [%s], but that field is not present in the environment data.",
                                param.getCode(), paramStringValue);
                            LOG.logWarning(methodName, message);
                            // A missing field still defines the token, with a null value, unlike
                            // the pre-process case, where no token is added.
                            replacementTokens.put(param.getCode(), null);
                        }
                    }
                    // Adds no token for this parameter.
                    case PreProcessResult ->
                        // Not supported
                        LOG.logWarning(methodName, "Post process script parameter type PreProcessResult is not supported for the SQL script type.");
                    // Static values are passed on as-is, with no quote escaping.
                    case Static -> {
                        replacementTokens.put(param.getCode(), paramStringValue);
                    }
                }
            });
        }

        LOG.logFinestExiting(methodName, replacementTokens);
        return replacementTokens;
    }

    @Override
    protected Map<String, Serializable> evalPreProcessInternal(final TranslationPreProcess<SqlTranslationProcessConfig> pPreProcess,
        final ModuleStepField pFieldDef, Map<String, TranslationProcessResolver.FieldDataTypeValues> pFieldValues,
        final Map<String, String> pReplacementTokenValues) {
        final String methodName = "evalPreProcessInternal";
        LOG.logFinestEntering(methodName, pPreProcess, pFieldDef, pFieldValues, pReplacementTokenValues);
        final Map<String, Serializable> keyValuesMap = new HashMap<>();

        // A null pre-process yields an empty map.
        if (pPreProcess != null) {
            keyValuesMap.putAll(getPreProcessData(pPreProcess, pFieldDef, pFieldValues, pReplacementTokenValues));
        }
        LOG.logFinestExiting(methodName, keyValuesMap);
        return keyValuesMap;
    }

    /**
     * Fetches the pre-process data from the environment
     * 
     * @param pPreProcess           Pre-process definition
     * @param pFieldDef             Field to which the pre-process script belongs. This field's fetched data will be
     *                              used to substitute values into the final SQL script
     * @param pFieldValues          Map of field definitions and values needed to execute the script
     * @param pReplacementTokenValues Values specific to replacement tokens
     * @return Map of translation data fetched by the script
     */
    public Map<String, Serializable> getPreProcessData(final TranslationPreProcess<SqlTranslationProcessConfig> pPreProcess,
        final ModuleStepField pFieldDef, final Map<String, TranslationProcessResolver.FieldDataTypeValues> pFieldValues,
        final Map<String, String> pReplacementTokenValues) {
        final String methodName = "getPreProcessData";
        LOG.logFinestEntering(methodName, pPreProcess, pFieldDef, pFieldValues, pReplacementTokenValues);

        Map<String, Serializable> result = new HashMap<>();

        final Map<String, String> replacementTokenFieldValue = getReplacementTokensForPreProcessParameters(
            pPreProcess, pFieldDef, pFieldValues);

        // Context tokens override parameter tokens, including the token keyed by the field's own
        // code.
        if (FlexCommonUtils.isNotEmpty(pReplacementTokenValues)) {
            replacementTokenFieldValue.putAll(pReplacementTokenValues);
        }

        try {
            result = getEnvironment().getTranslationData(pPreProcess.getConfig(), replacementTokenFieldValue);
        } catch (final Exception e) {
            throw new TranslationProcessException(String.format("Error while trying to fetch pre process data from environment for field %s",
                pFieldDef.getCode()), e);
        }

        LOG.logFinestExiting(methodName, result);
        return result;
    }

    /**
     * Get the replacement tokens to be used to customize the script filters. <b>Note</b>: The script code token will be
     * the field code as it is defined
     * 
     * @param pPreProcess Config to evaluate parameters from
     * @param pField      Field definition that contains the script and other properties needed to evaluate
     * @param pFieldValues Map of field codes to their data type and fetched values
     * @return Map of replacement token values
     */
    private Map<String, String> getReplacementTokensForPreProcessParameters(final TranslationPreProcess<SqlTranslationProcessConfig> pPreProcess,
        final ModuleStepField pField, final Map<String, TranslationProcessResolver.FieldDataTypeValues> pFieldValues) {
        final String methodName = "getReplacementTokensForPreProcessParameters";
        LOG.logFinestEntering(methodName, pPreProcess, pField, pFieldValues);
        final Map<String, String> result = new HashMap<>();
        // The caller must make sure pFieldValues has an entry for this field, since dataType() is
        // read without a null check. The resolver runs a pre-process only when that entry exists.
        final TranslationProcessResolver.FieldDataTypeValues preProcessFieldValues = pFieldValues.get(pField.getCode());

        // The field's own values are keyed by its field code
        result.put(pField.getCode(), getFieldValuesSqlString(preProcessFieldValues.dataType(), preProcessFieldValues.values(), false));

        if (FlexCommonUtils.isNotEmpty(pPreProcess.getParameters())) {
            pPreProcess.getParameters().forEach(param -> {
                final String stringParameterValue = param.getValue() != null ? param.getValue().toString() : null;
                switch (param.getType()) {
                    case Field -> {
                        // A missing field is only logged and no token is added for it.
                        if (pFieldValues.get(stringParameterValue) != null) {
                            final TranslationProcessResolver.FieldDataTypeValues fieldParamValues = pFieldValues.get(stringParameterValue);
                            // Whether string values get surrounding quotes is controlled per
                            // parameter by its noSqlQuotes flag.
                            result.put(param.getCode(), getFieldValuesSqlString(fieldParamValues.dataType(), fieldParamValues.values(), param.isNoSqlQuotes()));
                        } else {
                            final String message = String.format(
                                "Pre process parameter [%s] is looking for the value of field [%s], but that field is not present in the environment data.",
                                param.getCode(), param.getValue());
                            LOG.logWarning(methodName, message);
                        }
                    }
                    case PreProcessResult ->
                        // Not supported
                        LOG.logWarning(methodName, "Pre process script parameter {0} of type PreProcessResult is not supported for the SQL script type.",
                            param.getCode());
                    case Static -> {
                        result.put(param.getCode(), stringParameterValue);
                    }
                }
            });
        }

        LOG.logFinestExiting(methodName, result);
        return result;
    }

    /**
     * Joins values with commas. For String fields each value is first split on commas and each
     * part escaped; duplicates collapse and order is not kept, e.g. {"a,b", "c"} becomes
     * 'a','b','c' in any order. Other types are joined unescaped.
     */
    private String getFieldValuesSqlString(final DataTypeEnum pDataType, final Set<String> pFieldValues, final boolean pExcludeQuotes) {
        List<String> strValues = new ArrayList<>(pFieldValues);

        // Quote string values by default for SQL queries
        if (DataTypeEnum.String == pDataType) {
            final Set<String> parsedValues = new HashSet<>();

            for (final String value : strValues) {
                final List<String> splitValues = FlexCommonUtils.splitByComma(value);
                splitValues.forEach(val -> {
                    if (!pExcludeQuotes) {
                        // Double embedded quotes so the value stays a single SQL literal
                        parsedValues.add(toSqlStringLiteral(val));
                    } else {
                        // Without surrounding quotes, embedded quotes are still doubled.
                        parsedValues.add(val.replace("'", "''"));
                    }
                });
            }

            strValues = new ArrayList<>(parsedValues);
        }

        return FlexCommonUtils.toString(strValues, ",");
    }

    private String toSqlStringLiteral(final String pValue) {
        String inner = pValue;
        // A value already wrapped in single quotes is unwrapped and un-doubled first, so it is not
        // quoted twice: 'O''Brien' and O'Brien both give 'O''Brien'. The length check keeps a lone
        // quote from being treated as a wrapped value.
        if (pValue.length() >= 2 && pValue.startsWith("'") && pValue.endsWith("'")) {
            inner = pValue.substring(1, pValue.length() - 1).replace("''", "'");
        }
        return String.format("'%s'", inner.replace("'", "''"));
    }
}
