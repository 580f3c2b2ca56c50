/*
 * Builds the SQL select expression for an application-specific config. The config's type string
 * picks the KFF or DFF branch, and its code/value parameters become a lookup map. For KFF, the
 * flex field code, alias and structure column go with the caller's row-fetch function to
 * KeyFlexFieldSpecificTypeProcess, which queries the flex field metadata and assembles the
 * expression.
 */
package jaltenix.css.oracle.ebs.applicationSpecific;

import jaltenix.css.core.metadata.pojo.ApplicationSpecificConfig;
import jaltenix.css.core.metadata.pojo.CSSCodeValue;
import jaltenix.css.oracle.ebs.applicationSpecific.keyflexfield.KeyFlexFieldSpecificTypeProcess;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.io.Serializable;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class OracleEBSSpecificResolver {
	private static final FlexLogger LOG = FlexLogger.getLogger(OracleEBSSpecificResolver.class.getName());
	private static final String FLEX_FIELD_CODE_PARAM_KEY = "flexFieldCode";
	private static final String STRUCTURE_COLUMN_PARAM_KEY = "structureColumn";
	private static final String ALIAS_PARAM_KEY = "alias";
	
	public static String resolve(ApplicationSpecificConfig pApplicationSpecific, BiFunction<String, Function<Map<String, Object>, ? extends Serializable>, Stream<? extends Serializable>> pFetchDataForSqlFunction, Map<String, String> pReplacementTokens) {
		String methodName = "resolve";
		LOG.logFinestEntering(methodName, pApplicationSpecific);
		String select;
		
		// valueOf needs the exact, case-sensitive name KFF or DFF; any other string throws
		// IllegalArgumentException before any parameter is read.
		OracleEBSSpecificType type = OracleEBSSpecificType.valueOf(pApplicationSpecific.getType());
		
		// Collectors.toMap throws IllegalStateException on a repeated parameter code and
		// NullPointerException on a null value; a parameter that is absent later reads as null.
		Map<String, String> parameterValuesMap = pApplicationSpecific.getParameters().stream().collect(Collectors.toMap(CSSCodeValue::getCode, CSSCodeValue::getValue));
		
		select = switch(type) {
			case KFF -> new KeyFlexFieldSpecificTypeProcess(pFetchDataForSqlFunction, 
										parameterValuesMap.get(FLEX_FIELD_CODE_PARAM_KEY), 
										parameterValuesMap.get(ALIAS_PARAM_KEY),
										parameterValuesMap.get(STRUCTURE_COLUMN_PARAM_KEY)).getSelectSql();
			//TODO: Implement DFF select logic
			case DFF -> "''";
			};
		
		LOG.logFinestExiting(methodName, select);
		
		return select;
	}


}
