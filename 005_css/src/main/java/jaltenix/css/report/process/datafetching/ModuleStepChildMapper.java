/*
 * Builds a tree of DataRecords from a tree of fetched step nodes by attaching each parent record's
 * matching child records. map() starts at the root node. processNode first materializes every
 * child node, recursively, into a map from join key to records. It then returns a lazy stream
 * that, as each parent record is consumed, works out its key, attaches the matched children and
 * removes them from the map. Records still left in a map are reported as orphans, and these
 * warnings are added to the node only when the returned stream is closed. LIKE joins are matched
 * with a regular expression, and recursive sub-steps are self-joined by
 * materializeRecursiveRecords, which also sets level numbers.
 */
package jaltenix.css.report.process.datafetching;

import jaltenix.css.core.metadata.pojo.BaseModuleStep;
import jaltenix.css.core.metadata.pojo.SubBaseModuleStep;
import jaltenix.css.core.metadata.pojo.SubBaseModuleStepParameter;
import jaltenix.css.core.util.CoreUtils;
import jaltenix.css.report.process.datafetching.message.ModuleStepWarning;
import jaltenix.css.report.process.input.ProcessGroupStep;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ModuleStepChildMapper {
	private static final FlexLogger LOG = FlexLogger.getLogger(ModuleStepChildMapper.class.getName());

	private final ModuleStepDataNode mNode;
	private final ProcessGroupStep mGroupStep;

	ModuleStepChildMapper(ModuleStepDataNode pNode, ProcessGroupStep pGroupStep) {
		mNode = pNode;
		mGroupStep = pGroupStep;
	}

	Stream<DataRecord> map() {
		return processNode(mNode);
	}

	private Stream<DataRecord> processNode(final ModuleStepDataNode pNode) {
		final String methodName = "processNode";
		LOG.logFinestEntering(methodName, new Object[]{pNode});

		// A leaf node's records are returned as they are, with no close handler.
		if (FlexCommonUtils.isEmpty(pNode.getChildren())) {
			return pNode.getDataStore().getDataRecords();
		}
		// Child maps are built eagerly here, before any parent record is read. A repeated child
		// step keeps its first node, and LinkedHashMap keeps the child order.
		final Map<BaseModuleStep, Map<String, List<DataRecord>>> children = pNode.getChildren().stream()
				.collect(Collectors.toMap(
						childLevel -> childLevel.getFetchContext().getBaseModuleStep(),
						this::materializeRecords,
						(a, b) -> a,
						LinkedHashMap::new
				));
		// Parent side of each join: the parent field codes of the step's first parameter list, in
		// order, so they line up position by position with the child keys built from the same list
		// in materializeRecords.
		final Map<BaseModuleStep, List<String>> parentJoinKeys = children.keySet().stream()
				.collect(Collectors.toMap(Function.identity(), (childStep) -> {
					// Every child step is cast to SubBaseModuleStep, so a child of another step
					// type throws ClassCastException.
					if (((SubBaseModuleStep) childStep).getParameters().isEmpty()) {
						return new ArrayList<>();
					} else {
						// always use the first array of parameters as the join in subsequent results
						return ((SubBaseModuleStep) childStep).getParameters().get(0)
								.stream()
								.map(SubBaseModuleStepParameter::getParentFieldCode)
								.toList();
					}
				}));
		// Per child step, the number of parent records whose key came back null; it is reported
		// when the stream closes.
		final Map<BaseModuleStep, Integer> nullKeyWarnings = children.keySet().stream()
				.collect(Collectors.toMap(k -> k, k -> 0));
		// Runs only as the stream is consumed. Each matched group is removed from the child map,
		// so it goes to the first parent record with that key, and later parents with the same key
		// get nothing.
		var records = pNode.getDataStore().getDataRecords().map(dr -> {
			children.forEach((childStep, childRecords) -> {
				var joinKeys = parentJoinKeys.get(childStep);
				final String parentKey = getDataRecordKey(dr, joinKeys);
				if (parentKey == null) {
					nullKeyWarnings.put(childStep, nullKeyWarnings.get(childStep) + 1);
				}
				var filteredChildRecords = filterChildRecords(dr, childStep, parentKey, childRecords);
				// A null result means no match; addChildRecords ignores it, so the parent gets no
				// entry for that step.
				dr.addChildRecords(childStep, filteredChildRecords);
			});
			return dr;
		});

		// logs warnings for orphaned records and null join keys after parent records have been traversed
		records = records.onClose(() -> children.forEach((step, recordsByKey) -> {
			// don't log warnings for recursive substeps
			if (step instanceof SubBaseModuleStep childStep && FlexCommonUtils.isNotEmpty(childStep.getRecursiveParameters())) {
				// A recursive step's map also holds groups keyed by records inside its own
				// hierarchy, which no outer parent matches, so leftovers there are expected.
				return;
			}
			// log remaining records as orphan
			if (!recordsByKey.isEmpty()) {
				logOrphanedRecords(pNode, step, recordsByKey);
			}
			if (nullKeyWarnings.get(step) > 0) {
				logWarning("Null join keys found in records",
						String.format("%s records found with null keys. Expected field(s) %s to be present in %s records when joining to %s.",
								nullKeyWarnings.get(step),
								parentJoinKeys.get(step),
								pNode.getFetchContext().getBaseModuleStep().getCode(),
								step.getCode()),
						pNode
				);
			}
		}));

		LOG.logFinestExiting(methodName);
		return records;
	}

	/**
	 * Returns the child records for one parent and removes their keys from pChildRecords; null
	 * means nothing matched.
	 */
	private List<DataRecord> filterChildRecords(DataRecord pDataRecord, BaseModuleStep pChildStep, String pParentKey, Map<String, List<DataRecord>> pChildRecords) {
		final String methodName = "filterChildRecords";
		LOG.logFinestEntering(methodName);

		List<DataRecord> filteredChildRecords = null;

		if (FlexCommonUtils.isNotEmpty(pParentKey)) {
			var likeParam = findParameterWithLikeJoinOperator(pChildStep);

			if (likeParam == null || FlexCommonUtils.isEmpty(pChildRecords)) {
				// without a "LIKE" parameter or without child records, match the parent key exactly
				filteredChildRecords = removeChildRecordsMatchingParentKey(pParentKey, pChildRecords);

			} else {
				List<String> formattedParentKeyParts = new ArrayList<>();

				// Each join field of the parent adds one regex part. A LIKE parameter adds a
				// wildcard pattern, and any other parameter adds the parent's text quoted
				// literally.
				for (SubBaseModuleStepParameter parameter : ((SubBaseModuleStep) pChildStep).getParameters().get(0)) {
					String parentSqlFieldValue = pDataRecord.getRecordField(parameter.getParentFieldCode()).getStringValue();

					if (parameter.getJoinOperator().equalsIgnoreCase("like")) {
						formattedParentKeyParts.add(formatParentKeyToWildcardRegex(pDataRecord, parameter, parentSqlFieldValue));
					} else {
						formattedParentKeyParts.add(Pattern.quote(String.valueOf(parentSqlFieldValue)));
					}
				}
				// For parts a and b this yields ^(?=.*a)(?=.*b).*$, which accepts any child key
				// containing both, e.g. "b|a".
				String formattedParentKey = formattedParentKeyParts.stream()
						// look for a combination of all expected values in the parent string
						// in any order
						.map(s -> "(?=.*" + s + ")")
						.collect(Collectors.joining("", "^", ".*$"));
				Predicate<String> pattern = Pattern.compile(formattedParentKey).asPredicate();

				filteredChildRecords = pChildRecords.entrySet()
						.stream()
						.filter(entry -> pattern.test(entry.getKey()))
						.flatMap(entry -> entry.getValue().stream())
						.collect(Collectors.toList());
				// Every matched key is removed, so those children cannot be attached to another
				// parent.
				pChildRecords.keySet().removeIf(pattern);
			}
		} else {
			// An empty parent key, as from a step with no join parameters, matches the "" group
			// that materializeRecords builds for such steps, so the first parent takes all of
			// those children.
			filteredChildRecords = removeChildRecordsMatchingParentKey(pParentKey, pChildRecords);
		}
		LOG.logFinestExiting(methodName);
		return filteredChildRecords;
	}

	// removes and returns the child records stored under the exact parent key
	private List<DataRecord> removeChildRecordsMatchingParentKey(String pParentKey, Map<String, List<DataRecord>> pChildRecords) {
		return pChildRecords.remove(pParentKey);
	}

	/**
	 * Only the first parameter list is searched, the same list the join keys are built from; the
	 * operator is compared ignoring case.
	 */
	private SubBaseModuleStepParameter findParameterWithLikeJoinOperator(BaseModuleStep pChildStep) {
		List<List<SubBaseModuleStepParameter>> listOfParams = ((SubBaseModuleStep) pChildStep).getParameters();
		if (FlexCommonUtils.isNotEmpty(listOfParams)) {
			List<SubBaseModuleStepParameter> parameters = listOfParams.get(0);
			if (FlexCommonUtils.isNotEmpty(parameters)) {
				return parameters.stream()
						.filter(param -> param.getJoinOperator().equalsIgnoreCase("like"))
						.findFirst()
						.orElse(null);
			}
		}
		return null;
	}

	/**
	 * Rebuilds the SQL LIKE expression with the parent's value and turns it into a regex. E.g.
	 * parent SQL T.CODE || '%', select SQL T.CODE and value AB give "AB || %". Split on || and
	 * trimmed, that gives AB and %, which become \QAB\E and \Q\E[a-zA-Z0-9]+\Q\E, i.e. AB followed
	 * by one or more letters or digits.
	 */
	private String formatParentKeyToWildcardRegex(DataRecord pDataRecord, SubBaseModuleStepParameter pParameter, String pParentSqlFieldValue) {
		final String methodName = "formatParentKeyToWildcardRegex";
		LOG.logFinestEntering(methodName, new Object[]{pParameter.getParentSqlField()});

		// find the definition of the parent field in the record's step
		var parentSqlFieldObj = pDataRecord.getStep().getFields()
				.stream()
				.filter(field -> field.getCode().equals(pParameter.getParentFieldCode()))
				.findFirst()
				.orElseThrow();
		// Only the first column's select SQL is replaced. The field lookup above throws
		// NoSuchElementException if the parameter's parent field code is not a field of the step.
		var parentFieldSelectSql = parentSqlFieldObj
				.getFieldSqls()
				.get(0) // first dimension of the list is ordered by index slots
				.get(0) // second dimension is the column order
				.getSelectSql();

		// replace any select sql in the SubBaseModuleStepParameter with the parent field value
		var formattedParentSqlField = pParameter.getParentSqlField().replace(parentFieldSelectSql, pParentSqlFieldValue);
		// remove single quotes
		formattedParentSqlField = formattedParentSqlField.replace("'", "");
		// split along all parent parts and replace '%' wildcards with regex '[a-zA-Z0-9]+'
		String formattedParentKey = Arrays.stream(formattedParentSqlField.split("\\|\\|"))
				.map(String::trim)
				.map(s -> Arrays.stream(s.split("%", -1)).map(Pattern::quote).collect(Collectors.joining("[a-zA-Z0-9]+")))
				.collect(Collectors.joining());

		// The -1 split limit keeps empty pieces, so a % at either end of a piece still yields its
		// wildcard.
		LOG.logFinestExiting(methodName, formattedParentKey);
		return formattedParentKey;
	}

	private void logOrphanedRecords(final ModuleStepDataNode pNode, final BaseModuleStep pChildStep, Map<String, List<DataRecord>> recordsByKey) {
		var orphans = recordsByKey.keySet();
		final String detailMessage = String.format("Orphan records found for %s. Could not find parent keys for step %s matching: %s.",
				pChildStep.getCode(), pNode.getFetchContext().getBaseModuleStep().getCode(), orphans);
		logWarning("Orphaned child records found.", detailMessage, pNode);
	}

	private void logWarning(String pMessage, String pDetailMessage, final ModuleStepDataNode pNode) {
		LOG.logWarning("logWarning", pMessage);
		pNode.addMessage(new ModuleStepWarning(
				mGroupStep,
				pNode.getDataSource(),
				pNode.getFetchContext().getBaseModuleStep().getCode(),
				pMessage,
				pDetailMessage
		));
	}

	/**
	 * Convert the child records into a quickly accessible map using the child keys
	 */
	private Map<String, List<DataRecord>> materializeRecords(final ModuleStepDataNode pNode) {
		// Steps that are not SubBaseModuleStep give an empty map, so no child records attach for
		// them.
		Map<String, List<DataRecord>> records = new HashMap<>();
		if (pNode.getFetchContext().getBaseModuleStep() instanceof SubBaseModuleStep childStep) {
			if (FlexCommonUtils.isNotEmpty(childStep.getRecursiveParameters())) {
				// we'll handle mapping of recursive child nodes differently
				records = materializeRecursiveRecords(pNode);
			} else {
				// the child join key is derived from each parameter and its index
				List<String> childJoinKeys;
				if (childStep.getParameters().isEmpty()) {
					// use an empty key to group all the child records together
					// that means there is no join
					childJoinKeys = new ArrayList<>();
				} else {
					// always use the first array of parameters as the join in subsequent results
					childJoinKeys = CoreUtils.mapWithIndex(
							childStep.getParameters().get(0).stream(),
							(param, index) -> param.getChildJoinKey(index)
					).toList();
				}
				// processNode runs on the child first, so its own children are attached before
				// grouping. The grouping key uses the same parameter order as the parent key.
				records = processNode(pNode)
						.collect(Collectors.groupingBy(record -> getDataRecordKey(record, childJoinKeys)));
			}
		}
		return records;
	}

	/**
	 * Joins each key field's raw value as text with "|", using "" for a missing field or null
	 * value; e.g. A=5 and B missing give "5|". An empty field list gives "", and the result is
	 * never null.
	 */
	private String getDataRecordKey(DataRecord record, List<String> keyFields) {
		return keyFields.stream()
				.map(k -> Optional.ofNullable(record.getRecordFieldMap().get(k)).map(DataRecord.DataRecordField::value).orElse(""))
				.map(Object::toString)
				.collect(Collectors.joining("|"));
	}

	/**
	 * Self-joins a recursive step. Records are grouped by their values in the recursive
	 * parameters' child join key fields. Each record then takes, as its children, the group whose
	 * key equals its own values in the parameters' parent field codes. The grouped map is
	 * returned, so the outer parent joins on the child join key values.
	 */
	private Map<String, List<DataRecord>> materializeRecursiveRecords(final ModuleStepDataNode pNode) {
		final String methodName = "materializeRecursiveRecords";
		LOG.logFineEntering(methodName, new Object[]{pNode});

		var subStepRecords = getRecursiveSubStepRecords(pNode);

		final SubBaseModuleStep recursiveSubStep = (SubBaseModuleStep) pNode.getFetchContext().getBaseModuleStep();
		final List<String> recursiveChildIdKeys = recursiveSubStep.getRecursiveParameters().stream().map(SubBaseModuleStepParameter::getParentFieldCode).toList();
		final List<String> parentJoinKeys = CoreUtils.mapWithIndex(
				recursiveSubStep.getRecursiveParameters().stream(),
				(param, index) -> param.getChildJoinKey(index)
		).toList();

		List<DataRecord> records = pNode.getDataStore().getDataRecords().toList();

		// A single pass over the records builds these groups; the same record objects are reused
		// as children, not copied.
		final Map<String, List<DataRecord>> parentKeysWithChildren = records
				.stream()
				.collect(Collectors.groupingBy(r -> getDataRecordKey(r, parentJoinKeys)));

		// track root level keys that haven't been attached as child records (root parents)
		Set<String> rootKeys = new HashSet<>(parentKeysWithChildren.keySet());

		records.forEach(record -> {
			var recursiveChildKey = getDataRecordKey(record, recursiveChildIdKeys);

			// assign data for non-recursive child records
			subStepRecords.forEach((k, v) -> {
				// Non-recursive sub-steps are matched through the first parameter list's parent
				// field codes. Unlike in processNode, groups are read without being removed, so
				// several records may receive the same group.
				var childKey = k.getParameters().isEmpty() ? new ArrayList<String>()
						: k
						.getParameters()
						.get(0)
						.stream()
						.map(SubBaseModuleStepParameter::getParentFieldCode)
						.toList();
				var subStepChildKey = getDataRecordKey(record, childKey);
				var subStepChildren = v.get(subStepChildKey);
				if (subStepChildren != null) {
					record.addChildRecords(k, subStepChildren);
				}
			});

			var recursiveChildren = parentKeysWithChildren.get(recursiveChildKey);
			// E.g. with child join field P and parent field ID, R1 (ID 1, P 0) and R2 (ID 2, P 1)
			// form groups "0"=[R1] and "1"=[R2]. R1 removes "1" and takes R2 as its child, which
			// leaves "0" as the only root, so R1 gets level 2 and R2 gets level 3.
			rootKeys.remove(recursiveChildKey);

			if (recursiveChildren != null) {
				// record the child relationship, excluding the record itself
				record.addChildRecords(recursiveSubStep, recursiveChildren.stream().filter(r -> r != record).toList());
			}
		});

		// assign/override levels for any non-child or recursive root nodes
		rootKeys.forEach(rootKey -> assignRecursiveLevelField(2, parentKeysWithChildren.get(rootKey)));

		LOG.logFineExiting(methodName);
		return parentKeysWithChildren;
	}

	/**
	 * Writes the level to LEVEL_NUM, or to LVL when LEVEL_NUM is absent; setRawValue also clears
	 * that field's cached typed and display values. It then recurses only into child lists whose
	 * step code equals the record's own step code, so non-recursive children keep their values.
	 */
	private void assignRecursiveLevelField(int pLevel, List<DataRecord> pRecords) {
		pRecords.forEach(record -> {
			var levelField = Optional.ofNullable(record.getRecordField("LEVEL_NUM"))
					.orElse(record.getRecordField("LVL"));
			if (levelField != null) {
				levelField.setRawValue(pLevel);
			}
			if (record.getChildRecords() == null) {
				return;
			}
			record.getChildRecords().forEach((key, childRecords) -> {
				if (key.getCode().equals(record.getStep().getCode())) {
					assignRecursiveLevelField(pLevel + 1, childRecords);
				}
			});
		});
	}

	/**
	 * Materializes each child of the recursive node, keyed by its step; a node without children
	 * gives an immutable empty map.
	 */
	private Map<SubBaseModuleStep, Map<String, List<DataRecord>>> getRecursiveSubStepRecords(ModuleStepDataNode pNode) {
		if (FlexCommonUtils.isEmpty(pNode.getChildren())) {
			return Map.of();
		} else {
			// Duplicate steps keep the first mapping.
			return pNode.getChildren().stream().collect(Collectors.toMap(
					child -> (SubBaseModuleStep) child.getFetchContext().getBaseModuleStep(),
					child -> materializeRecords(child),
					(a, b) -> a
			));
		}
	}
}
