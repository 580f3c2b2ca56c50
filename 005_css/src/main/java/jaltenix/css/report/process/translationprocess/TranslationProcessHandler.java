/*
 * Base class for translation process handlers, generic in the type of the script configuration.
 * Its public evalPostProcess and evalPreProcess wrap the subclass hooks evalPostProcessInternal
 * and evalPreProcessInternal. The wrappers add entry and exit logging and turn every failure into
 * a TranslationProcessException that names the script type and the field. Pre-processing also
 * narrows the replacement tokens to a fixed set before the hook sees them, while post-processing
 * passes them through unchanged.
 */
package jaltenix.css.report.process.translationprocess;

import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.metadata.pojo.ModuleStepField;
import jaltenix.css.core.metadata.pojo.translationprocess.TranslationPostProcess;
import jaltenix.css.core.metadata.pojo.translationprocess.TranslationPreProcess;
import jaltenix.css.core.metadata.pojo.translationprocess.TranslationProcessException;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

public abstract class TranslationProcessHandler<T extends Serializable> {

    private static final String CLZ_NAM = TranslationProcessHandler.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    /**
     * Set once in the constructor and handed to scripts by subclasses such as the Groovy handler
     * through getEnvironment.
     */
    private final CSSEnvironment mEnvironment;

    public TranslationProcessHandler(final CSSEnvironment pEnvironment) {
        mEnvironment = pEnvironment;
    }

    /**
     * Returns whatever the subclass hook returns, including null.
     */
    public String evalPostProcess(final TranslationPostProcess<T>           pTranslationProcess,
                                  final DataRecord                          pDataRecord,
                                  final Map<String, String>                 pOriginalRecordFieldValues,
                                  final ModuleStepField                     pFieldDef,
                                  final @Nullable Map<String, String>       pPreProcessValues,
                                  final Map<String, String>                 pReplacementTokenValues) {
        final String methodName = "evalPostProcess";
        LOG.logFinestEntering(methodName, pTranslationProcess, pDataRecord, pFieldDef, pPreProcessValues);

        String result = null;

        try {
            result = this.evalPostProcessInternal(pTranslationProcess, pDataRecord, pOriginalRecordFieldValues, pFieldDef, pPreProcessValues, pReplacementTokenValues);
        } catch (Exception e) {
            // The failing field's current string value is looked up only for the log message, and
            // a field missing from the record is logged as null.
            final DataRecord.DataRecordField field = pDataRecord.getRecordField(pFieldDef.getCode());
            LOG.logSevere(methodName, "Error occurred during post process for field {0}. Field value: {1}; Pre-Process Data: {2}; Replacement Tokens: {3}", pFieldDef.getCode(), (field != null ? field.getStringValue() : null), pPreProcessValues, pReplacementTokenValues);
            // The original exception is kept as the cause.
            throw new TranslationProcessException(String.format("Error while trying to evaluate %s post-process for field [%s]", pTranslationProcess.getScriptType().name(), pFieldDef.getCode()), e);
        }

        LOG.logFinestExiting(methodName, result);
        return result;
    }

    /**
     * Subclasses compute the translated string for one field, and any exception thrown here
     * reaches the caller wrapped by evalPostProcess.
     */
    protected abstract String evalPostProcessInternal(final TranslationPostProcess<T>           pTranslationProcess,
                                                      final DataRecord                          pDataRecord,
                                                      final Map<String, String>                 pOriginalRecordFieldValues,
                                                      final ModuleStepField                     pFieldDef,
                                                      final @Nullable Map<String, String>       pPreProcessValues,
                                                      final Map<String, String>                 pReplacementTokenValues);

    /**
     * Returns the hook's map. When no tokens are given, the hook still receives an empty, non-null
     * token map.
     */
    public Map<String, Serializable> evalPreProcess(final TranslationPreProcess<T> pPreProcess,
                                        final ModuleStepField pFieldDef,
                                        final Map<String, TranslationProcessResolver.FieldDataTypeValues> pFieldValues,
                                        final Map<String, String> pReplacementTokenValues) {
        final String methodName = "evalPreProcess";
        LOG.logFinestEntering(methodName, pPreProcess, pFieldDef, pFieldValues);

        Map<String, Serializable> result = new HashMap<>();

        try {
            final Map<String, String> refinedReplacementTokenValues = new HashMap<>();

            if (FlexCommonUtils.isNotEmpty(pReplacementTokenValues)) {
                // Only these three tokens reach pre-processing, and matching is case-sensitive.
                final Set<String> availableTokenKeys = Set.of(":Language", ":NLSLanguage", ":entity_id");
                for (Map.Entry<String, String> replacementToken : pReplacementTokenValues.entrySet()) {
                    String key = replacementToken.getKey();
                    final String value = replacementToken.getValue();
                    // Keys are given a leading colon before the check, so Language and :Language
                    // both become :Language, and whichever entry the iteration reaches last wins.
                    // Keys such as language or :Currency are dropped.
                    if (!key.startsWith(":")) {
                        key = String.format(":%s", key);
                    }
                    if (availableTokenKeys.contains(key)) {
                        refinedReplacementTokenValues.put(key, value);
                    }
                }
            }
            // The filtered map keeps the colon prefix, and the Groovy handler strips it again when
            // binding.
            result = this.evalPreProcessInternal(pPreProcess, pFieldDef, pFieldValues, refinedReplacementTokenValues);
        } catch (Exception e) {
            throw new TranslationProcessException(String.format("Error while trying to evaluate %s pre-process for field [%s]", pPreProcess.getScriptType().name(), pFieldDef.getCode()), e);
        }

        LOG.logFinestExiting(methodName, result);
        return result;
    }

    /**
     * Receives only the filtered tokens and must return the pre-process result map.
     */
    protected abstract Map<String, Serializable> evalPreProcessInternal(final TranslationPreProcess<T> pPreProcess,
                                                            final ModuleStepField pFieldDef,
                                                            final Map<String, TranslationProcessResolver.FieldDataTypeValues> pFieldValues,
                                                            final Map<String, String> pReplacementTokenValues);

    public CSSEnvironment getEnvironment() {
        return mEnvironment;
    }
}
