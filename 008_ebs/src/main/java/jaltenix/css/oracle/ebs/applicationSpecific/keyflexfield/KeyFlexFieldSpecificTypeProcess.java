/*
 * Turns a key flexfield's metadata into one SQL expression that labels each segment value with its
 * prompt. getSelectSql runs the metadata query through the injected fetch function and groups the
 * segments by structure number. It then either chains all segments into one string or wraps each
 * structure's chain in a decode on the structure column, which also serves as the decode default.
 */
package jaltenix.css.oracle.ebs.applicationSpecific.keyflexfield;

import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Stream;

public class KeyFlexFieldSpecificTypeProcess {
	private static final FlexLogger LOG = FlexLogger.getLogger(KeyFlexFieldSpecificTypeProcess.class.getName());
	/**
	 * Takes SQL text plus a mapper from a row's column map to an object, and returns a stream of
	 * mapped rows; a null return is treated as no rows.
	 */
	private final BiFunction<String, Function<Map<String, Object>, ? extends Serializable>, Stream<? extends Serializable>> mFetchDataForSqlFunction;
	private final String mFlexFieldCode;
	private final String mAlias;
	private final String mStructureColumn;
	
	public KeyFlexFieldSpecificTypeProcess(BiFunction<String, Function<Map<String, Object>, ? extends Serializable>, Stream<? extends Serializable>> pFetchDataForSqlFunction, String pFlexFieldCode, String pAlias, String pStructureColumn) {
		mFetchDataForSqlFunction = pFetchDataForSqlFunction;
		mFlexFieldCode = pFlexFieldCode;
		mAlias = pAlias;
		mStructureColumn = pStructureColumn;
	}

	public String getSelectSql() {
		String methodName = "getSelectSql";
		LOG.logFinestEntering(methodName);
		
		String selectSql = "";
		Map<String, List<KeyFlexFieldStructureSegment>> structureSegmentsMap = getStructureSegmentsMap();
		
		// With no structure column, the segments of every structure are joined into a single
		// expression. With a structure column, a decode on that column is built instead. When no
		// segments were found, the structure column itself is used.
		if(FlexCommonUtils.isEmpty(mStructureColumn) && FlexCommonUtils.isNotEmpty(structureSegmentsMap)) {
			// Structures are flattened in HashMap iteration order, which is unspecified, while
			// each list keeps its query order.
			selectSql = getSelectForStructureSegments(structureSegmentsMap.values().stream().flatMap(List::stream).toList());
		}
		else if(structureSegmentsMap.isEmpty()) {
			// An empty map returns the structure column itself.
			selectSql = mStructureColumn;
		}
		else {
			// Example: structure column gcc.chart_of_accounts_id with structures 101 and 102
			// yields decode(gcc.chart_of_accounts_id, '101', ..., '102', ...,
			// gcc.chart_of_accounts_id).
			selectSql = getDecodeStatement(structureSegmentsMap);
		}
		
		LOG.logFinestExiting(methodName, selectSql);
		return selectSql;
	}
	
	/**
	 * Groups segments by structure number as text; each list keeps the query's segment_num order
	 * because rows are appended as they stream.
	 */
	private Map<String, List<KeyFlexFieldStructureSegment>> getStructureSegmentsMap() {
		Map<String, List<KeyFlexFieldStructureSegment>> result = new HashMap<>();
		try {
			String sql = getKeyFlexFieldStructureSegmentSql();
			// The fetch function maps each row into a segment. The cast assumes every row it
			// produces is a KeyFlexFieldStructureSegment.
			// The stream holds the query's JDBC resources, so it is closed once read.
			try (Stream<KeyFlexFieldStructureSegment> segments = (Stream<KeyFlexFieldStructureSegment>)mFetchDataForSqlFunction.apply(sql, KeyFlexFieldStructureSegment::new)) {
				if(segments != null) {
					// A BigDecimal 101 keys as "101"; a null structure number throws
					// NullPointerException, which the catch below wraps.
					segments.forEach(segment -> result.computeIfAbsent(segment.getStructureInstanceNumber().toString(), key -> new ArrayList<KeyFlexFieldStructureSegment>()).add(segment));
				}
			}
			return result;
		} catch (Exception e) {
			// Any failure while fetching, mapping, grouping or closing is rethrown unchecked.
			throw new FlexRuntimeException(e);
		}
	}

	private String getKeyFlexFieldStructureSegmentSql() {
		// Lists the enabled, displayed segments of every structure of the flex field code,
		// outer-joining value set and validation table data so segments without them still appear
		// with nulls.
		return String.format("""
						SELECT     fifs.id_flex_num structure_instance_number
						,      fifseg.application_column_name column_name
						,      fifseg.form_left_prompt prompt
						,      ffvt.value_column_name
						,      ffvt.application_table_name from_clause
						,      ffvt.additional_where_clause where_clause
						,      ffvt.id_column_name
						,      ffvt.MEANING_COLUMN_NAME description_column_name
						,      ffvs.validation_type
						,      ffvs.maximum_size
						,      decode(ffvs.numeric_mode_enabled_flag,'Y','Yes','N','No',null,'No',ffvs.numeric_mode_enabled_flag) zero_fill_flag
						,      ffvs.flex_value_set_name value_set_code
						FROM   fnd_flex_value_sets      ffvs
						,      fnd_flex_validation_tables  ffvt
						,      fnd_id_flex_segments_vl     fifseg
						,      fnd_id_flex_structures   fifs
						WHERE  fifs.id_flex_code = '%s'
						AND    fifseg.application_id = fifs.application_id
						AND    fifseg.id_flex_code = fifs.id_flex_code
						AND    fifseg.id_flex_num = fifs.id_flex_num
						AND    fifseg.enabled_flag = 'Y'
						AND    fifseg.display_flag = 'Y'
						AND    ffvs.flex_value_set_id(+) = fifseg.flex_value_set_id
						AND    ffvt.flex_value_set_id(+) = ffvs.flex_value_set_id
						ORDER BY fifs.id_flex_num, fifseg.segment_num
						""", escapeSqlLiteral(mFlexFieldCode));
	}

	// Doubles single quotes so the value can be placed inside a SQL string literal
	private static String escapeSqlLiteral(String pValue) {
		return pValue == null ? null : pValue.replace("'", "''");
	}

	/**
	 * Builds decode(column, 'key1', chain1, 'key2', chain2, ..., column): each structure number
	 * becomes a quoted match value and the column itself is the fallback.
	 */
	private String getDecodeStatement(Map<String, List<KeyFlexFieldStructureSegment>> pStructureSegmentsMap) {
		String methodName = "getDecodeStatement";
		LOG.logFinestEntering(methodName, pStructureSegmentsMap);

		StringBuilder sb = new StringBuilder(String.format("decode(%s", mStructureColumn));
		
		for(Map.Entry<String, List<KeyFlexFieldStructureSegment>> structure : pStructureSegmentsMap.entrySet()) {
			sb.append(", ");
			sb.append(String.format("'%s'", structure.getKey()));
			sb.append(", ");
			sb.append(getSelectForStructureSegments(structure.getValue()));
		}
		
		sb.append(String.format(", %s)", mStructureColumn));
		
		LOG.logFinestExiting(methodName, sb.toString());
		return sb.toString();
	}

	/**
	 * Joins each segment's text with a chr(10) newline between them; an empty list gives an empty
	 * string. Example with alias gcc and prompts Company and Account on SEGMENT1 and SEGMENT2:
	 * 'Company: ' || gcc.SEGMENT1 || chr(10) || 'Account: ' || gcc.SEGMENT2.
	 */
	private String getSelectForStructureSegments(List<KeyFlexFieldStructureSegment> pStructureSegments) {
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < pStructureSegments.size(); i++) {
			if(i > 0) {
				sb.append(" || ");
				sb.append("chr(10)");
				sb.append(" || ");
			}
			
			//TODO: Implement properly
			//TODO: Take into account value set, value_column_name, description_column_name and validation_type
			KeyFlexFieldStructureSegment segment = pStructureSegments.get(i);
			if("TABLE".equals(segment.getValidationType())) {
				sb.append("'Placeholder'");
			}
			else {
				// The prompt sits inside a quoted literal, so its quotes are doubled: Company's
				// becomes 'Company''s: '.
				sb.append(String.format("'%s: ' || %s.%s", escapeSqlLiteral(segment.getPrompt()), mAlias, segment.getColumnName()));
			}
		}
		return sb.toString();
	}
}
