/*
 * Turns an application-specific config into select SQL for a key or descriptive flexfield. The
 * config's type string picks the flexfield kind. Its code/value parameters are gathered into a
 * map, and the matching process class gets them together with the caller's fetch function and
 * replacement tokens, then builds the select.
 */
package jaltenix.css.oracle.cloud.applicationSpecific;

import jaltenix.css.core.metadata.pojo.ApplicationSpecificConfig;
import jaltenix.css.core.metadata.pojo.CSSCodeValue;
import jaltenix.css.oracle.cloud.applicationSpecific.descriptiveflexfield.DescriptiveFlexFieldSpecificTypeProcess;
import jaltenix.css.oracle.cloud.applicationSpecific.keyflexfield.KeyFlexFieldSpecificTypeProcess;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.io.Serializable;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class OracleCloudSpecificResolver {
	private static final FlexLogger LOG = FlexLogger.getLogger(OracleCloudSpecificResolver.class.getName());
	/**
	 * Parameter codes looked up in the config's code/value list; a code that is absent gives null
	 * for that argument rather than an error.
	 */
	private static final String FLEX_FIELD_CODE_PARAM_KEY = "flexFieldCode";
	private static final String STRUCTURE_COLUMN_PARAM_KEY = "structureColumn";
	private static final String ALIAS_PARAM_KEY = "alias";
	private static final String APPLICATION_PARAM_KEY = "application";
	private static final String SPECIFIC_CONTEXT_PARAM_KEY = "specificContext";
	private static final String IS_TRANSLATABLE_PARAM_KEY = "isTranslatable";

	public static String resolve(ApplicationSpecificConfig pApplicationSpecific, BiFunction<String, Function<Map<String, Object>, ? extends Serializable>, Stream<? extends Serializable>> pFetchDataForSqlFunction, Map<String, String> pReplacementTokens) {
		String methodName = "resolve";
		LOG.logFinestEntering(methodName, pApplicationSpecific);

		// The type must equal a constant name exactly, so "KFF" works but "kff" throws
		// IllegalArgumentException, and a null type throws NullPointerException.
		OracleCloudSpecificType type = OracleCloudSpecificType.valueOf(pApplicationSpecific.getType());
		// Collectors.toMap throws IllegalStateException when two parameters share a code and
		// NullPointerException when a value is null, so each code may appear once with a non-null
		// value.
		Map<String, String> parameterValuesMap = pApplicationSpecific.getParameters().stream().collect(Collectors.toMap(CSSCodeValue::getCode, CSSCodeValue::getValue));

		// A switch expression over the enum must cover every constant, so a new type without a
		// case here does not compile.
		String select = switch (type) {
			case KFF -> new KeyFlexFieldSpecificTypeProcess(pFetchDataForSqlFunction,
										parameterValuesMap.get(FLEX_FIELD_CODE_PARAM_KEY),
										parameterValuesMap.get(ALIAS_PARAM_KEY),
										parameterValuesMap.get(STRUCTURE_COLUMN_PARAM_KEY),
										pReplacementTokens).getSelectSql();
			// The descriptive process takes the tokens as its second argument and also reads
			// application, context and translatable flag; only the key process reads the structure
			// column.
			case DFF -> new DescriptiveFlexFieldSpecificTypeProcess(pFetchDataForSqlFunction,
										pReplacementTokens,
										parameterValuesMap.get(APPLICATION_PARAM_KEY),
										parameterValuesMap.get(FLEX_FIELD_CODE_PARAM_KEY),
										parameterValuesMap.get(ALIAS_PARAM_KEY),
										parameterValuesMap.get(SPECIFIC_CONTEXT_PARAM_KEY),
										parameterValuesMap.get(IS_TRANSLATABLE_PARAM_KEY)).getSelectSql();
		};

		LOG.logFinestExiting(methodName, select);
		return select;
	}
}
