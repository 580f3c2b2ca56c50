/*
 * Builds one SQL EXISTS clause for each descendant of a root step, walking the sub-step tree depth
 * first. Each subquery selects 1 from the step's tables plus those of its non-root ancestors, and
 * applies every join condition from the root down to the step. A step-specific filter, supplied by
 * the caller's function, is added last. Two maps keyed by step code hold each step's accumulated
 * FROM and WHERE lists; a child copies its parent's lists and appends its own. Each physical table
 * is picked per environment by the first derived table whose check-exists condition holds.
 */
package jaltenix.css.report.runoption.options.createdupdated;

import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.metadata.pojo.BaseModuleStep;
import jaltenix.css.core.metadata.pojo.CheckExistsCondition;
import jaltenix.css.core.metadata.pojo.ModuleStepSqlDerivedTable;
import jaltenix.css.core.metadata.pojo.ModuleStepSqlTable;
import jaltenix.css.core.metadata.pojo.SubBaseModuleStep;
import jaltenix.css.core.metadata.pojo.SubBaseModuleStepParameter;
import jaltenix.css.report.process.datafetching.checkexists.CheckExistsFactory;
import jaltenix.css.report.process.sql.SQLBuilder;
import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.annotation.Nullable;

public class ChildExistsClausesGenerator
{
	private final BaseModuleStep mRootParentStep;
	private final CSSEnvironment mEnvironment;
	/**
	 * Gives the filter added as the final condition of each step's EXISTS subquery.
	 */
	private final Function<BaseModuleStep, String> mExistsWhereFunction;

	public ChildExistsClausesGenerator(BaseModuleStep pRootParentStep, CSSEnvironment pEnvironment, Function<BaseModuleStep, String> pExistsWhereFunction)
	{
		mRootParentStep = pRootParentStep;
		mEnvironment = pEnvironment;
		mExistsWhereFunction = pExistsWhereFunction;
	}

	/**
	 * Clauses come in pre-order: a step's clause precedes its descendants' clauses, and siblings
	 * follow sub-step order; the result is empty when the root has no sub-steps.
	 */
	public List<String> generateChildExistClauses()
	{
		List<String> existClauses = new ArrayList<>();
		if (FlexCommonUtils.isNotEmpty(mRootParentStep.getSubSteps()))
		{
			// New maps on each call, so repeated calls never reuse lists; the root's entries start
			// empty through computeIfAbsent, so the root contributes no tables or conditions.
			Map<String, List<String>> childFromFields = new HashMap<>();
			Map<String, List<String>> childRelationClauses = new HashMap<>();
			for (SubBaseModuleStep child : mRootParentStep.getSubSteps())
			{
				existClauses.addAll(getChildExistsClauses(mRootParentStep, child, childFromFields, childRelationClauses, mEnvironment));
			}
		}
		return existClauses;
	}

	private List<String> getChildExistsClauses(BaseModuleStep pParent, SubBaseModuleStep pStep, Map<String, List<String>> pFromTables
		, Map<String, List<String>> pWhereRelationClauses, CSSEnvironment pEnvironment)
	{
		List<String> existClauses = new ArrayList<>();
		String existsWhere = mExistsWhereFunction.apply(pStep);
		SQLBuilder builder = new SQLBuilder();
		builder.select("1");
		// Both helpers store this step's accumulated lists under its code before the recursion
		// below, because each child reads those entries as its parent's.
		builder.from(getFromTables(pParent, pStep, pFromTables, pEnvironment));
		getWhereRelationClauses(pParent, pStep, pWhereRelationClauses).forEach(builder::where);
		builder.where(existsWhere);
		// For grandchild B under child A, B's subquery lists A's tables then B's, and A's join
		// conditions then B's, followed by B's filter.
		String existClause = String.format("EXISTS (%s)", builder.toSQLString());
		existClauses.add(existClause);
		if (FlexCommonUtils.isNotEmpty(pStep.getSubSteps()))
		{
			for (SubBaseModuleStep child : pStep.getSubSteps())
			{
				existClauses.addAll(getChildExistsClauses(pStep, child, pFromTables, pWhereRelationClauses, pEnvironment));
			}
		}
		return existClauses;
	}

	private List<String> getWhereRelationClauses(BaseModuleStep pParent, SubBaseModuleStep pStep, Map<String, List<String>> pWhereRelationClauses)
	{
		List<String> parentWhereClauses = pWhereRelationClauses.computeIfAbsent(pParent.getCode(), key -> new ArrayList<>());
		List<String> whereClauses = new ArrayList<>(parentWhereClauses);
		// Parameters are held as a collection of groups; flattening makes every parameter yield
		// one condition of the form this-field operator parent-field.
		for (SubBaseModuleStepParameter parameter : pStep.getParameters().stream().flatMap(Collection::stream).toList())
		{
			whereClauses.add(String.format("%s %s %s", parameter.getThisSqlField(), parameter.getJoinOperator(), parameter.getParentSqlField()));
		}
		pWhereRelationClauses.put(pStep.getCode(), whereClauses);
		return whereClauses;
	}

	private String getFromTables(BaseModuleStep pParent, SubBaseModuleStep pStep, Map<String, List<String>> pFromTables, CSSEnvironment pEnvironment)
	{
		List<String> parentFromTables = pFromTables.computeIfAbsent(pParent.getCode(), key -> new ArrayList<>());
		List<String> fromTables = new ArrayList<>(parentFromTables);
		for (ModuleStepSqlTable table : pStep.getStepSql().stream().flatMap(sql -> sql.getStepSqlTables().stream()).toList())
		{
			// List order decides precedence, and a null condition always passes; if no derived
			// table qualifies, generation stops with FlexRuntimeException giving how many were
			// checked.
			ModuleStepSqlDerivedTable derivedTable = table.getDerivedTables().stream()
				.filter(t -> evaluateCheckExistCondition(t.getCheckExistsConditionObject(), pEnvironment))
				.findFirst()
				.orElseThrow(() -> new FlexRuntimeException(String.format("Checked %s tables and found no valid table to derive.", table.getDerivedTables().size())));
			String from = String.format("%s %s", getQualifiedTableName(derivedTable), table.getAlias());
			fromTables.add(from);
		}
		pFromTables.put(pStep.getCode(), fromTables);
		// Comma-joined tables form an implicit cross join, which the WHERE conditions then
		// restrict.
		return FlexCommonUtils.toString(fromTables, ",");
	}

	protected String getQualifiedTableName(ModuleStepSqlDerivedTable pTable)
	{
		// The schema prefix is added only when one is set, e.g. schema S and object T give S.T.
		if (FlexCommonUtils.isNotEmpty(pTable.getSchema()))
		{
			return String.format("%s.%s", pTable.getSchema(), pTable.getObjectName());
		}
		return pTable.getObjectName();
	}

	protected boolean evaluateCheckExistCondition(@Nullable CheckExistsCondition<?> pCondition, CSSEnvironment pEnvironment)
	{
		if (pCondition == null)
		{
			return true;
		}
		// The factory receives the passed environment and exists receives the instance's; the
		// shown caller passes the same object for both.
		return CheckExistsFactory.get(pCondition, pEnvironment).exists(mEnvironment);
	}
}
