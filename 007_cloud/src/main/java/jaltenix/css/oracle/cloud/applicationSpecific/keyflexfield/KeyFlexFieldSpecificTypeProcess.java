/*
 * Turns a key flexfield's structure column into a SQL expression that shows each row's segment
 * values as readable text. getSelectSql runs a metadata query through the injected fetch function,
 * groups the returned segments by structure instance number, and builds a decode over the
 * structure column from that map. The fetch function, flexfield code, alias, structure column and
 * replacement tokens are fixed at construction and shared by every call. The ":Language" token
 * goes into the metadata query unquoted, so its value must already be a SQL literal or expression.
 * Any failure while fetching is rethrown as FlexRuntimeException.
 */
package jaltenix.css.oracle.cloud.applicationSpecific.keyflexfield;

import jaltenix.css.core.util.CoreUtils;
import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Stream;

public class KeyFlexFieldSpecificTypeProcess {

	private static final FlexLogger LOG = FlexLogger.getLogger(KeyFlexFieldSpecificTypeProcess.class.getName());

	/**
	 * Takes a SQL string and a row mapper from a column-name map to a value, and returns the
	 * mapped rows. The cast in getStructureSegmentsMap relies on KeyFlexFieldStructureSegment::new
	 * being the mapper passed in.
	 */
	private final BiFunction<String, Function<Map<String, Object>, ? extends Serializable>, Stream<? extends Serializable>> mFetchDataForSqlFunction;
	/**
	 * Only the ":Language" entry is read here.
	 */
	private final Map<String, String> mReplacementTokens;
	private final String mFlexFieldCode;
	/**
	 * Prefixed to each segment column in the generated expression; with alias "a" and column
	 * SEGMENT1 the value reads as a.SEGMENT1.
	 */
	private final String mAlias;
	/**
	 * This column is both the decode subject and its fallback result.
	 */
	private final String mStructureColumn;


	public KeyFlexFieldSpecificTypeProcess(BiFunction<String, Function<Map<String, Object>, ? extends Serializable>, Stream<? extends Serializable>> pFetchDataForSqlFunction,
										   String pFlexFieldCode, String pAlias, String pStructureColumn,
										   Map<String, String> pReplacementTokens) {
		mFetchDataForSqlFunction = pFetchDataForSqlFunction;
		mFlexFieldCode = pFlexFieldCode;
		mAlias = pAlias;
		mStructureColumn = pStructureColumn;
		mReplacementTokens = pReplacementTokens;
	}


	/**
	 * Returns an expression rather than a full statement. Nothing is cached, so each call runs the
	 * metadata query again.
	 */
	public String getSelectSql() {
		String methodName = "getSelectSql";
		LOG.logFinestEntering(methodName);
		String selectSql = "";

		// If the query returns no rows the map stays empty, and the result is "decode(col, null, col, col)",
		// which just yields the structure column's own value.
		Map<String, List<KeyFlexFieldStructureSegment>> structureSegmentsMap = getStructureSegmentsMap();
		selectSql = getDecodeStatement(structureSegmentsMap);

		LOG.logFinestExiting(methodName, selectSql);
		return selectSql;
	}

	/**
	 * The query orders rows by instance number and then segment sequence. Each list therefore
	 * holds its segments in sequence order, and that order sets the order of the output lines.
	 */
	private Map<String, List<KeyFlexFieldStructureSegment>> getStructureSegmentsMap() {

		Map<String, List<KeyFlexFieldStructureSegment>> result = new HashMap<>();

		try {
			String sql = getKeyFlexFieldStructureSegmentSql();
			@SuppressWarnings("unchecked")
			Stream<KeyFlexFieldStructureSegment> segments = (Stream<KeyFlexFieldStructureSegment>)mFetchDataForSqlFunction.apply(sql, KeyFlexFieldStructureSegment::new);
			// A null stream from the fetch function leaves the map empty, which getDecodeStatement
			// handles as the no-structure case.
			if (segments != null) {
				segments.forEach(segment -> result.computeIfAbsent(segment.getStructureInstanceNumber(), key -> new ArrayList<>()).add(segment));
			}
			return result;
		} catch (Exception e) {
			// Exceptions from building the SQL, from the fetch function or from the unchecked cast
			// all surface as this one runtime type.
			throw new FlexRuntimeException(e);
		}

	}

	/**
	 * Selects the enabled segments of the flexfield's structures with prompts in the requested
	 * language. The (+) outer joins keep segments that have no value set, with null validation
	 * fields. zero_fill_flag is normalised so Y becomes Yes, and N or null becomes No.
	 */
	private String getKeyFlexFieldStructureSegmentSql() {
			return String.format(
				"""
				SELECT fksi.structure_instance_number
				    ,      fkseg.column_name
				    ,      fksegt.prompt
				    ,      fvvte.value_column_name
				    ,      fvvte.from_clause
				    ,      fvvte.where_clause
				    ,      fvvte.id_column_name
				    ,      fvvte.description_column_name
				    ,      fvvs.validation_type
				    ,      fvvs.maximum_length
				    ,      decode(fvvs.zero_fill_flag,'Y','Yes','N','No',null,'No',fvvs.zero_fill_flag) zero_fill_flag
				    ,      fvvs.value_set_code
				FROM   fnd_vs_value_sets      fvvs
				    ,      fnd_vs_vt_table_ext   fvvte
				    ,      fnd_kf_segment_instances  fksegi
				    ,      fnd_kf_segments_tl        fksegt
				    ,      fnd_kf_segments_b         fkseg
				    ,      fnd_kf_str_instances_b     fksi
				    ,      fnd_kf_structures_b       fks
				WHERE  fks.key_flexfield_code = '%s'
				    AND    fksi.structure_id = fks.structure_id
				    AND    fkseg.structure_id = fks.structure_id
				    AND    fkseg.enabled_flag = 'Y'
				    AND    fksegt.structure_id = fkseg.structure_id
				    AND    fksegt.segment_code = fkseg.segment_code
				    AND    fksegt.language = %s
				    AND    fksegi.structure_instance_id = fksi.structure_instance_id
				    AND    fksegi.segment_code = fkseg.segment_code
				    AND    fvvs.value_set_id(+) = fksegi.value_set_id
				    AND    fvvte.value_set_id(+) = fvvs.value_set_id
				    ORDER BY fksi.structure_instance_number, fkseg.sequence_number
				""", CoreUtils.escapeSqlParameter(mFlexFieldCode), mReplacementTokens.get(":Language"));
	}

	// Builds a decode over the structure column that renders each structure's segments as "prompt: value" lines
	private String getDecodeStatement(Map<String, List<KeyFlexFieldStructureSegment>> pStructureSegmentsMap) {
		String methodName = "getDecodeStatement";
		LOG.logFinestEntering(methodName, pStructureSegmentsMap);

		// Example: structure column "t.sc", alias "a" and map {"101": [Account on SEGMENT1, Dept
		// on SEGMENT2]} give decode(t.sc, '101', 'Account: ' || a.SEGMENT1 || chr(10) || 'Dept: '
		// || a.SEGMENT2, t.sc).
		StringBuilder sb = new StringBuilder(String.format("decode(%s", mStructureColumn));

		for (var structure : pStructureSegmentsMap.entrySet()) {
			sb.append(", ");
			// The instance number is compared as an escaped string literal. Map keys are distinct,
			// so the HashMap's iteration order does not change which branch matches.
			sb.append(String.format("'%s'", CoreUtils.escapeSqlParameter(structure.getKey())));
			sb.append(", ");
			for (int segmentIndex = 0; segmentIndex < structure.getValue().size(); segmentIndex++) {
				// chr(10) puts a newline between segments, so none comes before the first segment.
				if (segmentIndex > 0) {
					sb.append(" || ");
					sb.append("chr(10)");
					sb.append(" || ");
				}
				KeyFlexFieldStructureSegment segment = structure.getValue().get(segmentIndex);
				if (Objects.equals("TABLE", segment.getValidationType())) {
					sb.append("'Placeholder'");
				} else {
					// The prompt sits inside a quoted literal and is escaped for that. The alias
					// and column name form a plain column reference.
					sb.append(String.format("'%s: ' || %s.%s", CoreUtils.escapeSqlParameter(segment.getPrompt()), mAlias, segment.getColumnName()));
				}
			}
		}
		// decode needs at least one search/result pair, so an empty map gets a dummy null pair.
		// Otherwise the structure column is the default, and structures missing from the map show
		// their raw value.
		sb.append(pStructureSegmentsMap.isEmpty() ? String.format(", null, %s, %s)", mStructureColumn, mStructureColumn) : String.format(", %s)", mStructureColumn));
		LOG.logFinestExiting(methodName, sb.toString());
		return sb.toString();
	}


}
