/*
 * Runs a field's post translation process through the handler for its script type and memoizes the
 * results per field. Results live in an instance-level map from field code to a map from cache key
 * to translated value. A manager reused across records therefore returns the earlier value
 * whenever the same field sees the same combination of cacheResult field values. The key comes
 * from getCacheResultParameterFieldValuesKey, and when it is null nothing is cached and the
 * handler runs every time.
 */
package jaltenix.css.report.process.translationprocess;

import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.metadata.pojo.translationprocess.TranslationPostProcess;
import jaltenix.css.core.metadata.pojo.translationprocess.TranslationProcessException;
import jaltenix.css.core.metadata.pojo.translationprocess.TranslationProcessParameter;
import jaltenix.css.core.metadata.pojo.translationprocess.TranslationProcessParameterType;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

public class TranslationPostProcessManager {
    private static final String CLZ_NAM = TranslationPostProcessManager.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    /**
     * The outer key is the field code and the inner key is the joined cacheResult parameter
     * values. Entries are never removed, so the cache lasts as long as this manager.
     */
    private final Map<String, Map<String, String>> mFieldPostProcessResultCache = new ConcurrentHashMap<>();
    private final CSSEnvironment mEnvironment;

    public TranslationPostProcessManager(final CSSEnvironment pEnvironment) {
        mEnvironment = pEnvironment;
    }

    /**
     * Returns the cached value when present. Otherwise it evaluates through a handler created for
     * this call and stores the result if a key exists. A cached null is also returned, since the
     * lookup tests containsKey rather than the value.
     */
    public String fetchTranslatedValue(
            final TranslationPostProcess                    pPostProcess,
            final DataRecord                                pRecord,
            final Map<String, String>                       pOriginalRecordFieldValues,
            final DataRecord.DataRecordField                pRecordField,
            final @Nullable Map<String, String>             pPreProcessResultData,
            final Map<String, String>                       pReplacementTokenValues) {

        final String methodName = "fetchTranslatedValue";
        LOG.logFinestEntering(methodName,
                              pPostProcess, pRecord, pRecordField, pPreProcessResultData);

        String translatedValue = null;
        try {
            final String recordFieldCode = pRecordField.getFieldDef().getCode();
            // Built from pOriginalRecordFieldValues, so the key reflects the values before
            // translation.
            final String postProcessResultCacheKey = getCacheResultParameterFieldValuesKey(pOriginalRecordFieldValues, pPostProcess);
            if (mFieldPostProcessResultCache.containsKey(recordFieldCode) && mFieldPostProcessResultCache.get(recordFieldCode).containsKey(postProcessResultCacheKey)) {
                translatedValue = mFieldPostProcessResultCache.get(recordFieldCode).get(postProcessResultCacheKey);
                LOG.logFinest(methodName, "Using cached translated value {0} for parameter key {1}", translatedValue, postProcessResultCacheKey);
            } else {
                // A new handler is obtained on every cache miss, because the factory does not
                // reuse instances.
                final TranslationProcessHandler<?> processHandler = TranslationProcessHandlerFactory.singleton().getHandler(pPostProcess.getScriptType(), mEnvironment);
                translatedValue = processHandler.evalPostProcess(pPostProcess, pRecord, pOriginalRecordFieldValues, pRecordField.getFieldDef(), pPreProcessResultData, pReplacementTokenValues);
                // A null key means no cacheResult field parameter had a non-null value, so the
                // result is not stored.
                if (FlexCommonUtils.isNotEmpty(postProcessResultCacheKey)) {
                    LOG.logFinest(methodName, "Caching post translation result {0} for field {1} with cache parameter value key {2}", translatedValue, recordFieldCode, postProcessResultCacheKey);
                    mFieldPostProcessResultCache.computeIfAbsent(pRecordField.getFieldDef().getCode(), key -> new HashMap<>()).put(postProcessResultCacheKey, translatedValue);
                }
            }
        } catch (Exception e) {
            // Every failure, including a TranslationProcessException from the handler, is wrapped
            // again with the field code in the message.
            throw new TranslationProcessException(String.format("Error while trying to run post translation process for field %s", pRecordField.getFieldDef().getCode()), e);
        }

        LOG.logFinestExiting(methodName, translatedValue);
        return translatedValue;
    }

    /**
     * Joins field code and original value of Field parameters marked cacheResult with "||".
     * Example: fields A="x" and B="y" give "A=x||B=y". Missing or null values are dropped, so A
     * missing and B="y" gives "B=y".
     */
    private String getCacheResultParameterFieldValuesKey(final Map<String, String> originalRecordFieldValues,
                                                         final TranslationPostProcess<?> postProcess) {
        final String methodName = "getCacheResultParameterFieldValuesKey";
        LOG.logFinestEntering(methodName, originalRecordFieldValues, postProcess);
        String key = null;
        final List<TranslationProcessParameter> params = postProcess.getParameters();
        if (FlexCommonUtils.isNotEmpty(params)) {
            // Only Field-type parameters flagged cacheResult count, and each one's value is taken
            // as the field code to look up. The list keeps parameter order, so the key order
            // follows the parameter definitions.
            final List<String> paramValuesToCacheResult = params
                    .stream()
                    .filter(param -> TranslationProcessParameterType.Field == param.getType() && param.isCacheResult())
                    .map(param -> (String) param.getValue())
                    .toList();
            if (FlexCommonUtils.isNotEmpty(paramValuesToCacheResult)) {
                final List<String> parameterFieldTypeValues = paramValuesToCacheResult
                        .stream()
                        .filter((fieldCode) -> Objects.nonNull(originalRecordFieldValues.get(fieldCode)))
                        .map((fieldCode) -> fieldCode + "=" + originalRecordFieldValues.get(fieldCode))
                        .toList();
                // If every selected field is missing or null, the key stays null rather than
                // becoming an empty string.
                if (FlexCommonUtils.isNotEmpty(parameterFieldTypeValues)) {
                    key = FlexCommonUtils.toString(parameterFieldTypeValues, "||");
                }
            }
        }
        LOG.logFinestExiting(methodName, key);
        return key;
    }
}
