/*
 * Groovy implementation of translation processing that runs a cached script per process against a
 * Binding built from the process parameters, the environment and the replacement tokens. For post
 * processing, the script's return value becomes the translated string. For pre processing, the
 * script must return a Map, which becomes the pre-process result. Both paths fill the binding in a
 * fixed order, with the environment and parameters first and the replacement tokens last.
 */
package jaltenix.css.report.process.translationprocess;

import jaltenix.css.core.common.groovy.GroovyScriptCache;
import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.metadata.pojo.ModuleStepField;
import jaltenix.css.core.metadata.pojo.translationprocess.GroovyTranslationProcessConfig;
import jaltenix.css.core.metadata.pojo.translationprocess.TranslationPostProcess;
import jaltenix.css.core.metadata.pojo.translationprocess.TranslationPreProcess;
import jaltenix.css.core.metadata.pojo.translationprocess.TranslationProcessException;
import jaltenix.css.core.metadata.pojo.translationprocess.TranslationProcessParameter;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import groovy.lang.Binding;
import groovy.lang.Script;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class TranslationProcessGroovyHandler extends TranslationProcessHandler<GroovyTranslationProcessConfig> {

    private static final String CLZ_NAM = TranslationProcessGroovyHandler.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    /**
     * Variable name under which every script receives the CSSEnvironment.
     */
    private static final String CSS_ENVIRONMENT_SCRIPT_VARIABLE_CODE = "CSS_ENVIRONMENT";

    public TranslationProcessGroovyHandler(final CSSEnvironment pEnvironment) {
        super(pEnvironment);
    }

    /**
     * Requires inline script text and turns the script's return value into a string. Null, or any
     * value whose text is "null" in any case, gives a null result and a warning. Example: a script
     * returning 42 yields "42".
     */
    @Override
    protected String evalPostProcessInternal(final TranslationPostProcess<GroovyTranslationProcessConfig>   pTranslationProcess,
                                             final DataRecord                                               pDataRecord,
                                             final Map<String, String>                                      pOriginalRecordFieldValues,
                                             final ModuleStepField                                          pFieldDef,
                                             final @Nullable Map<String, String>                            pPreProcessValues,
                                             final Map<String, String>                                      pReplacementTokenValues) {
        final String methodName = "evalPostProcessInternal";
        LOG.logFinestEntering(methodName, pTranslationProcess, pDataRecord, pOriginalRecordFieldValues, pFieldDef, pPreProcessValues);

        if (FlexCommonUtils.isEmpty(pTranslationProcess.getConfig().getGroovyScript())) {
            throw new TranslationProcessException(String.format("Post translation groovy script for field [%s] is required.", pFieldDef.getCode()));
        }

        // Scripts are looked up in GroovyScriptCache by their source text, and the binding is
        // replaced on the returned instance before each run.
        final Script script = GroovyScriptCache.singleton().getScript(pTranslationProcess.getConfig().getGroovyScript());
        Binding binding = getPostProcessScriptBinding(pTranslationProcess, pOriginalRecordFieldValues, pPreProcessValues);
        // Tokens are added after the parameter variables, so when a token's stripped name matches
        // a parameter code or CSS_ENVIRONMENT, the token value wins.
        addReplacementTokenVariablesToBinding(pReplacementTokenValues, binding);
        script.setBinding(binding);
        String result = null;
        final Object returnValue = script.run();
        if (returnValue != null && !"null".equalsIgnoreCase(returnValue.toString())) {
            result = returnValue.toString();
        } else {
            LOG.logWarning(methodName, "Result of post-process groovy script for field {0} is supposed to be of type String but got null", pFieldDef.getCode());
        }

        LOG.logFinestExiting(methodName, result);
        return result;
    }

    /**
     * Each token is normalized by refineReplacementToken before binding, and a null or empty map
     * adds nothing.
     */
    private void addReplacementTokenVariablesToBinding(Map<String, String> pReplacementTokenValues, Binding binding) {
        if (FlexCommonUtils.isNotEmpty(pReplacementTokenValues)) {
            for (Map.Entry<String, String> parameterValue : pReplacementTokenValues.entrySet()) {
                final Map.Entry<String, String> refinedParameterValue = this.refineReplacementToken(parameterValue);
                binding.setVariable(refinedParameterValue.getKey(), refinedParameterValue.getValue());
            }
        }
    }

    /**
     * Strips one leading colon from the key (then trims it) and one pair of surrounding single
     * quotes from the value. Example: :Language with 'EN' becomes Language with EN, so scripts
     * read the token as a plain variable. A value without both quotes stays as is.
     */
    private Map.Entry<String, String> refineReplacementToken(final Map.Entry<String, String> pReplacementToken) {
        String key = pReplacementToken.getKey();
        String value = pReplacementToken.getValue();
        if (key.startsWith(":")) {
            key = key.substring(1).trim();
        }
        if (value != null &&  value.startsWith("'") && value.endsWith("'")) {
            value = value.substring(1, value.length() - 1);
        }
        return new AbstractMap.SimpleImmutableEntry<>(key, value);
    }

    /**
     * Builds the post-process binding: the environment first, then one variable per parameter,
     * named by the parameter's code.
     */
    private Binding getPostProcessScriptBinding(final TranslationPostProcess<GroovyTranslationProcessConfig>      pTranslationProcess,
                                                final Map<String, String>                                        pOriginalRecordFieldValues,
                                                final Map<String, String>                                        pAliasValue) {
        final String methodName = "getPostProcessScriptBinding";
        LOG.logFinestEntering(methodName, pTranslationProcess, pAliasValue);

        final Binding binding = new Binding();

        binding.setVariable(CSS_ENVIRONMENT_SCRIPT_VARIABLE_CODE, this.getEnvironment());

        if (FlexCommonUtils.isNotEmpty(pTranslationProcess.getParameters())) {
            pTranslationProcess
                    .getParameters()
                    .forEach((param) -> {
                        switch (param.getType()) {
                            // Field parameters hold a field code, and the untranslated value of
                            // that field is bound even when it is null. An absent field leaves the
                            // variable unset and only logs, so a script that reads it raises
                            // Groovy's MissingPropertyException.
                            case Field -> {
                                if (pOriginalRecordFieldValues.containsKey((String) param.getValue())) {
                                    binding.setVariable(param.getCode(), pOriginalRecordFieldValues.get((String) param.getValue()));
                                } else {
                                    LOG.logWarning(methodName, "Post process parameter {0} is looking for the value of field {1}, but that field is not present in the environment data.", param.getCode(), param.getValue());
                                }
                            }
                            // Static parameters bind their configured value as is.
                            case Static -> binding.setVariable(param.getCode(), param.getValue());
                            // The whole pre-process result map, possibly null, is bound under this
                            // parameter's code.
                            case PreProcessResult -> binding.setVariable(param.getCode(), pAliasValue);
                        }
                    });
        }

        LOG.logFinestExiting(methodName, binding);
        return binding;
    }

    /**
     * Throws if both the script text and the script path are empty. The script is then fetched by
     * its text. A Map return value is returned as the result, and any other value, null included,
     * gives an empty map and a warning.
     */
    @Override
    protected Map<String, Serializable> evalPreProcessInternal(final TranslationPreProcess<GroovyTranslationProcessConfig> pPreProcess,
                                                   final ModuleStepField pFieldDef,
                                                   final Map<String, TranslationProcessResolver.FieldDataTypeValues> pFieldValues,
                                                   final Map<String, String> pReplacementTokenValues) {
        final String methodName = "evalPreProcessInternal";
        LOG.logFinestEntering(methodName, pPreProcess, pFieldDef, pFieldValues, pReplacementTokenValues);

        Map<String, Serializable> result = new HashMap<>();

        if (FlexCommonUtils.isEmpty(pPreProcess.getConfig().getGroovyScript()) && FlexCommonUtils.isEmpty(pPreProcess.getConfig().getGroovyScriptPath())) {
            throw new TranslationProcessException(String.format("Pre translation groovy script for field [%s] is required.", pFieldDef.getCode()));
        }

        final Script script = GroovyScriptCache.singleton().getScript(pPreProcess.getConfig().getGroovyScript());

        Binding binding = getPreProcessScriptBinding(pPreProcess, pFieldDef, pFieldValues);
        addReplacementTokenVariablesToBinding(pReplacementTokenValues, binding);
        script.setBinding(binding);
        final Object returnValue = script.run();
        // The cast is unchecked, so the keys and values are not verified to be String and
        // Serializable here.
        if (returnValue instanceof Map) {
            result = (Map<String, Serializable>) returnValue;
        } else {
            LOG.logWarning(methodName, "Result of pre-process groovy script for field {0} is supposed to be of type [Map<String, String>] but got {1}", pFieldDef.getCode(), returnValue != null ? returnValue.getClass().toString() : "NULL");
            result = new HashMap<>();
        }

        LOG.logFinestExiting(methodName, result);
        return result;
    }

    /**
     * Builds the pre-process binding: the target field's own values under its code, then the
     * environment, then the parameters.
     */
    private Binding getPreProcessScriptBinding(final TranslationPreProcess<GroovyTranslationProcessConfig> pPreProcess,
                                               final ModuleStepField pField,
                                               final Map<String, TranslationProcessResolver.FieldDataTypeValues> pFieldValues) {
        final String methodName = "getPreProcessScriptBinding";
        LOG.logFinestEntering(methodName, pPreProcess, pField, pFieldValues);

        final Binding binding = new Binding();

        // Binds the FieldDataTypeValues entry for this field, or null when pFieldValues has no
        // entry for it.
        binding.setVariable(pField.getCode(), pFieldValues.get(pField.getCode()));

        binding.setVariable(CSS_ENVIRONMENT_SCRIPT_VARIABLE_CODE, this.getEnvironment());

        if (FlexCommonUtils.isNotEmpty(pPreProcess.getParameters())) {
            for (TranslationProcessParameter param : pPreProcess.getParameters()) {
                switch (param.getType()) {
                    case Field -> {
                        if (pFieldValues.get((String) param.getValue()) != null) {
                            // A Field parameter gets a new ArrayList of the referenced entry's
                            // values(), so adding to or removing from that list leaves the entry
                            // unchanged.
                            binding.setVariable(param.getCode(), new ArrayList<>(pFieldValues.get((String) param.getValue()).values()));
                        } else {
                            LOG.logWarning(
                                    methodName, "Pre process parameter {0} is looking for the value of field {1}, but that field is not present in the environment data.",
                                    param.getCode(), param.getValue()
                            );
                            // Unlike the post-process binding, a missing field is bound explicitly
                            // as null, so scripts can test for it without a missing-variable
                            // error.
                            binding.setVariable(param.getCode(), null);
                        }
                    }
                    case Static -> binding.setVariable(param.getCode(), param.getValue());
                    // Such parameters bind nothing here, and only a warning is logged.
                    case PreProcessResult -> LOG.logWarning(methodName, "Pre process parameter {0} of type PreProcessResult is not supported for pre translation process", param.getCode());
                }
            }
        }

        LOG.logFinestExiting(methodName, binding);
        return binding;
    }
}
