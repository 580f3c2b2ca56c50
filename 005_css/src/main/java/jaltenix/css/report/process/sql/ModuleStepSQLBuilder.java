package jaltenix.css.report.process.sql;

import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.metadata.pojo.AdditionalSql;
import jaltenix.css.core.metadata.pojo.ApplicationSpecificConfig;
import jaltenix.css.core.metadata.pojo.BaseModuleStep;
import jaltenix.css.core.metadata.pojo.FieldSql;
import jaltenix.css.core.metadata.pojo.ModuleStepField;
import jaltenix.css.core.metadata.pojo.ModuleStepSql;
import jaltenix.css.core.metadata.pojo.ModuleStepSqlDerivedTable;
import jaltenix.css.core.metadata.pojo.ModuleStepSqlTable;
import jaltenix.css.core.metadata.pojo.SubBaseModuleStep;
import jaltenix.css.core.metadata.tokens.MetadataTokenKey;
import jaltenix.css.report.process.datafetching.ModuleStepFetchContext;
import jaltenix.css.report.process.input.filter.StepFieldFilterValue;
import jaltenix.css.report.process.sql.adapter.ISQLAdapter;
import jaltenix.ff.common.core.enums.DataTypeEnum;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.SerializationUtils;

/**
 * In contrast to the data report SQL builder, this will just build out sqlStatements with the ability to handle
 * circular parent selects for processing. This does not make use of a visitor paradigm, it just sort of uses the
 * appropriate code for the separate section.
 */
public class ModuleStepSQLBuilder extends ModuleSQLBuilder
{
	private static final FlexLogger LOG = FlexLogger.getLogger(ModuleStepSQLBuilder.class.getName());

	protected final ISQLAdapter mSQLAdapter;
	protected final ModuleStepFetchContext mFetchContext;
	protected Function<ApplicationSpecificConfig, String> mApplicationSpecificSelectSqlMapper;
	private boolean mShouldJoinFieldSql = true;
	private Map<String, StepFieldFilterValue> mFilterMap;

	private static final FieldSql CSS_FIELD_NOT_IMPLEMENTED = new FieldSql("'CSS_FIELD_NOT_IMPLEMENTED'");

	/**
	 * Constructor.
	 *
	 * @param pAdapter     The sql adapter used to build out the query (special formatting for the select statements)
	 * @param pFetchContext The context containing the source values to populate the sql statement
	 * @param pEnvironment The metadata environment used to format the sql statement
	 */
	public ModuleStepSQLBuilder(ISQLAdapter pAdapter, ModuleStepFetchContext pFetchContext, CSSEnvironment pEnvironment)
	{
		super(pEnvironment);
		mSQLAdapter = pAdapter;
		mFetchContext = pFetchContext;

		addEntityReplacementToken();
	}

	public ModuleStepSQLBuilder(ISQLAdapter pAdapter, ModuleStepFetchContext pFetchContext, CSSEnvironment pEnvironment, boolean pShouldJoinFieldSql)
	{
		this(pAdapter, pFetchContext, pEnvironment);
		mShouldJoinFieldSql = pShouldJoinFieldSql;
	}

	@Override
	protected void parse()
	{
		String methodName = "parse";
		LOG.logFinestEntering(methodName);

		// Each step sql after the first is appended as a union branch, so every branch must yield
		// the same selected columns in the same order; a field whose field sql list has no entry
		// for index i aborts in parseFields.
		for (int i = 0 ; i < getModuleStep().getStepSql().size() ; i++)
		{
			if (i != 0){
				startUnion();
			}
			ModuleStepSql stepSql = getModuleStep().getStepSql().get(i);
			parseFields(i);
			parseTables(stepSql);
			parseWhere(stepSql);
			joinSubStepToParent(i);
		}

		// Group by, order by and both additional sql sections are added once after all union
		// branches, so they apply to the query as a whole.
		parseGroupBy();
		parseOrderBy();
		parseAdditionalSql();
		parseRuntimeAdditionalSql();

		LOG.logFinestExiting(methodName);
	}

	/**
	 * A parameterized module step can sometimes be used to supply different subsets of information if the underlying
	 * series are the same. This only applies if the base module step
	 * <ul>
	 *    <li>is a sub step, in order to have parameters</li>
	 *    <li>has non-empty parameters</li>
	 * </ul>
	 * Without recursive parameters the parent sql is joined in; otherwise only the recursive parameters are selected.
	 */
	protected void joinSubStepToParent(int pIndex)
	{
		if (getModuleStep() instanceof SubBaseModuleStep subStep && FlexCommonUtils.isNotEmpty(subStep.getParameters()))
		{
			if (FlexCommonUtils.isEmpty(subStep.getRecursiveParameters()))
			{
				// The parent is built with join = false, so its fields carry no additional sql or
				// runtime additional sql unless they have a filter; only its from and where are
				// reused here, while its select list is discarded.
				ModuleStepSQLBuilder parentSQL =
					new ModuleStepSQLBuilder(mSQLAdapter, mFetchContext.getParentContext(), getEnvironment(), false);

				parentSQL.parse();

				// Add the parent condition to the sub step
				mSQLBuilder.from(parentSQL.getSQLBuilder().getFromString());
				mSQLBuilder.where(parentSQL.getSQLBuilder().getWhereString());

				// Select each join key and join it to the parent field
				subStep.getParameters().get(pIndex).forEach(param -> {
					mSQLBuilder.select(String.format("%s as %s",
						param.getThisSqlField(),
						param.getChildJoinKey(subStep.getParameters().get(pIndex).indexOf(param))));
					mSQLBuilder.where(String.format("%s %s %s",
						param.getThisSqlField(),
						param.getJoinOperator(),
						param.getParentSqlField()));
				});
			}
			else
			{
				// No from or where statements, just select
				subStep.getRecursiveParameters().forEach(param -> mSQLBuilder.select(String.format("%s as %s",
					param.getThisSqlField(),
					param.getChildJoinKey(subStep.getRecursiveParameters().indexOf(param)))));
			}
		}
	}

	/**
	 * Method used to add additional sql to a module step. This is used if you want to integrate your own sql.
	 *
	 * It is critical that if you are going to inject a where clause via additionalSql that you have explicitly stated
	 * all the from tables involved in that where clause
	 */
	protected void parseAdditionalSql()
	{
		// Reads the step from the fetch context rather than getModuleStep(), so a subclass that
		// overrides getModuleStep() still gets the context step's additional sql.
		if (mFetchContext.getModuleStep() != null &&
			mFetchContext.getModuleStep().getAdditionalSql() != null)
		{
			mSQLBuilder.from(mFetchContext.getModuleStep().getAdditionalSql().getFrom());
			mSQLBuilder.where(mFetchContext.getModuleStep().getAdditionalSql().getWhere());
		}
	}

	protected void parseRuntimeAdditionalSql()
	{
		// This will only apply when building an executable sql statement (join = true)
		if (mShouldJoinFieldSql && FlexCommonUtils.isNotEmpty(getModuleStep().getRuntimeAdditionalSql()))
		{
			for (AdditionalSql execSql : getModuleStep().getRuntimeAdditionalSql())
			{
				mSQLBuilder.from(execSql.getFrom());
				mSQLBuilder.where(execSql.getWhere());
			}
		}
	}

	protected void parseWhere(ModuleStepSql pStepSql)
	{
		String methodName = "parseWhere";
		LOG.logFinestEntering(methodName);

		mSQLBuilder.where(pStepSql.getWhere());

		LOG.logFinestExiting(methodName);
	}

	/**
	 * The order by is taken from the first step sql.
	 */
	protected void parseOrderBy()
	{
		String methodName = "parseOrderBy";
		LOG.logFinestEntering(methodName);

		// Throws IndexOutOfBoundsException if the step has no step sql; parse() would have added
		// nothing in that case.
		mSQLBuilder.orderBy(getModuleStep().getStepSql().get(0).getOrder());

		LOG.logFinestExiting(methodName);
	}

	/**
	 * The group by is taken from the first step sql.
	 */
	protected void parseGroupBy()
	{
		String methodName = "parseGroupBy";
		LOG.logFinestEntering(methodName);

		mSQLBuilder.groupBy(getModuleStep().getStepSql().get(0).getGroup());

		LOG.logFinestExiting(methodName);
	}

	protected void parseFields(int pIndex)
	{
		String methodName = "parseFields";
		LOG.logFinestEntering(methodName);

		// An IndexOutOfBoundsException from the field's field sql list is reported with a 1-based
		// branch number, e.g. pIndex 1 is shown as position 2.
		getSelectableFields().forEach(field -> {
			try
			{
				parseField(field, pIndex);
			}
			catch (IndexOutOfBoundsException ioob)
			{
				throw createException(
					String.format("Unable to properly parse field %s at position %s. This is generally a metadata issue in a union query.", field.getCode(), pIndex + 1));
			}
		});

		LOG.logFinestExiting(methodName);
	}

	/**
	 * Adds a date select wrapper to the select clause if required, and adds the field code so we have a consistent field
	 * in the result grid sql.
	 */
	protected String getFieldSelect(String pSelectSQL, ModuleStepField pField)
	{
		String selectSql = pSelectSQL;

		if (pField.getDataType() == DataTypeEnum.Date || pField.getDataType() == DataTypeEnum.TimeStamp)
		{
			selectSql = mSQLAdapter.getDateSelectValue(selectSql);
		}

		return String.format("%s as %s", selectSql, pField.getCode());
	}

	/**
	 * Adds the select clause, the field's additional sql and its filters to the sql.
	 */
	protected void parseField(ModuleStepField pStepField, int pIndex) throws IndexOutOfBoundsException
	{
		String methodName = "parseField";
		LOG.logFinestEntering(methodName, pStepField);

		FieldSql fieldSQL = getFieldSelectSql(pStepField, pIndex);

		String selectSql = getSelectSqlString(pStepField, fieldSQL);
		// A field whose select resolves to empty is left out of this branch entirely, including
		// its additional sql and filters, which can make union branches differ in column count.
		if (FlexCommonUtils.isEmpty(selectSql))
		{
			LOG.logInfo(methodName, "Ignoring field {0} since calculated select sql clause was empty.", pStepField.getCode());
			LOG.logFinestExiting(methodName);
			return;
		}
		mSQLBuilder.select(selectSql);

		// Add additional sql if present
		AdditionalSql additionalSQL = fieldSQL.getAdditionalSql();
		if (additionalSQL != null)
		{
			mSQLBuilder.from(additionalSQL.getFrom());
			mSQLBuilder.where(additionalSQL.getWhere());
		}

		// Add field filters
		mFetchContext.getStepFilters().getStepFilters()
					 .stream()
					 .filter(sf -> sf.getFieldCode().equals(pStepField.getCode()))
					 .forEach(stepFieldFilter -> {
			LOG.logInfo(methodName, "Adding filter {0} for field {1}", stepFieldFilter, pStepField.getCode());
			try
			{
				mSQLBuilder.where(getFilterParser().toWhereString(stepFieldFilter, pStepField.getDataType(), fieldSQL));
			}
			catch (IllegalArgumentException pEx)
			{
				throw new ModuleStepSQLException(mFetchContext.getBaseModuleStep(), getEnvironment(), pEx);
			}
		});

		LOG.logFinestExiting(methodName);
	}

	/**
	 * This is based on the process config mapped to the field
	 */
	protected String getSelectSqlString(ModuleStepField pStepField, FieldSql fieldSQL)
	{
		String methodName = "getSelectSqlString";
		LOG.logFinestEntering(methodName, pStepField, fieldSQL);

		String select = "";
		if (FlexCommonUtils.isEmpty(fieldSQL.getSelectSql()))
		{
			if (fieldSQL.getApplicationSpecific() != null)
			{
				select = getSelectSqlForApplicationSpecific(pStepField, fieldSQL.getApplicationSpecific());
				// If there is no alternative application sql we have to ensure we return a standard select
				if (FlexCommonUtils.isEmpty(select))
				{
					// Passing null yields the text "null as CODE", because String.format renders a
					// null argument as "null".
					select = getFieldSelect(null, pStepField);
				}
			}
			else
			{
				LOG.logWarning(methodName, "Both select sql and application specific sql are missing for field {0}.", pStepField.getCode());
			}
		}
		else
		{
			String applicationSpecificSelectSql = "";
			if (fieldSQL.getApplicationSpecific() != null && mApplicationSpecificSelectSqlMapper != null)
			{
				applicationSpecificSelectSql = mApplicationSpecificSelectSqlMapper.apply(fieldSQL.getApplicationSpecific());
			}

			// The application specific select is substituted unwrapped into the select, which is
			// wrapped with the date conversion and "as CODE" alias once.
			select = getFieldSelect(fieldSQL.getSelectSql(), pStepField);
			// For some cases the select sql that is defined in this section may have the string replacement token to put in the application
			// specific select
			if (FlexCommonUtils.isNotEmpty(applicationSpecificSelectSql) && FlexCommonUtils.isNotEmpty(select))
			{
				// replaceAll treats the replacement as a regex replacement string, so a '$' or '\'
				// in the application specific sql is interpreted rather than copied.
				select = select.replaceAll(":APPLICATION_SPECIFIC_SELECT_CLAUSE", applicationSpecificSelectSql);
			}
		}

		LOG.logFinestExiting(methodName, select);
		return select;
	}

	protected String getSelectSqlForApplicationSpecific(ModuleStepField pField, ApplicationSpecificConfig pApplicationSpecific)
	{
		String methodName = "getSelectSqlForApplicationSpecific";
		LOG.logFinestEntering(methodName, pField, pApplicationSpecific);

		String select = "";
		if (mApplicationSpecificSelectSqlMapper != null)
		{
			try
			{
				String applicationSpecificSelect = mApplicationSpecificSelectSqlMapper.apply(pApplicationSpecific);
				if (FlexCommonUtils.isNotEmpty(applicationSpecificSelect))
				{
					select = getFieldSelect(applicationSpecificSelect, pField);
				}
			}
			catch (Exception e)
			{
				LOG.logSevere(methodName, e, "Error occurred while trying to resolve applicationSpecific process for field {0}.",
					pField.getCode());
				// The exception is logged and rethrown unchanged, so a mapper failure aborts the
				// whole parse.
				throw e;
			}
		}
		else if (mShouldJoinFieldSql)
		{
			LOG.logWarning(methodName,
				"Field {0} contains an applicationSpecific process to calculate the selectSql. However no application specific select sql mapper was supplied.",
				pField.getCode());
		}

		LOG.logFinestExiting(methodName, select);
		return select;
	}

	/**
	 * Override this if you have a query SQL builder that is different than the standard ModuleStepSQLFilterParser.
	 */
	protected ModuleStepSQLFilterParser getFilterParser()
	{
		return new ModuleStepSQLFilterParser(mSQLAdapter);
	}

	/**
	 * Override this if the base class should fetch a subset of fields.
	 */
	protected List<ModuleStepField> getSelectableFields()
	{
		return getModuleStep().getFields().stream().filter(this::isFieldSelectable).toList();
	}

	/**
	 * Override this if the base class should fetch a subset of fields.
	 */
	protected boolean isFieldSelectable(ModuleStepField pField)
	{
		return FlexCommonUtils.isNotEmpty(pField.getCode());
	}

	/**
	 * Base SQL will parse out the tables and add the where clauses for each to the SQL and replace the alias in the from string.
	 */
	protected void parseTables(ModuleStepSql pStepSql)
	{
		String methodName = "parseTables";
		LOG.logFinestEntering(methodName);

		String from = pStepSql.getFrom();
		Map<String, ModuleStepSqlDerivedTable> aliasTableMap = getTables(pStepSql);

		for (Map.Entry<String, ModuleStepSqlDerivedTable> entry : aliasTableMap.entrySet())
		{
			// Tokens are plain ":CODE" text replacements applied in map order, so a code that is a
			// prefix of another (e.g. ":T" and ":T2") can corrupt the longer token.
			from = from.replace(":" + entry.getKey(), getQualifiedTableName(entry.getValue()));
			// Each chosen derived table adds its own where condition to this branch.
			mSQLBuilder.where(entry.getValue().getWhere());
		}

		mSQLBuilder.from(from);

		LOG.logFinestExiting(methodName);
	}

	/**
	 * Adds the entity id as a replacement token.
	 */
	protected void addEntityReplacementToken()
	{
		String methodName = "addEntityReplacementToken";
		LOG.logFinestEntering(methodName);

		mReplacementTokens.put(MetadataTokenKey.ENTITY_ID.getReplacementToken(),
			mFetchContext.getEntity() != null ? mFetchContext.getEntity().getSqlValue() : "-99");

		LOG.logFinestExiting(methodName);
	}

	protected String getQualifiedTableName(ModuleStepSqlDerivedTable pTable)
	{
		if (FlexCommonUtils.isNotEmpty(pTable.getSchema()))
		{
			return String.format("%s.%s", pTable.getSchema(), pTable.getObjectName());
		}
		return pTable.getObjectName();
	}

	/**
	 * Returns all the tables that will be used, based on the check exists. If any sql statement fails check exist then we have a big problem...
	 */
	protected Map<String, ModuleStepSqlDerivedTable> getTables(ModuleStepSql pStepSql)
	{
		return pStepSql.getStepSqlTables().parallelStream()
					   .collect(Collectors.toMap(ModuleStepSqlTable::getCode, this::getTable));
	}

	protected ModuleStepSqlDerivedTable getTable(ModuleStepSqlTable pTable) throws ModuleStepSQLException
	{
		String methodName = "getTable";
		LOG.logFinestEntering(methodName, pTable);

		// The first derived table in list order whose check exists condition passes wins, so list
		// order sets precedence.
		ModuleStepSqlDerivedTable acceptedTable = pTable.getDerivedTables().stream()
			.filter(table -> evaluateCheckExistCondition(table.getCheckExistsConditionObject()))
			.findFirst()
			.orElseThrow(() -> createException(String.format("Checked %s tables and found no valid table.", pTable.getDerivedTables().size())));

		LOG.logFinestExiting(methodName, acceptedTable);
		return acceptedTable;
	}

	/**
	 * Returns the first select SQL to ensure that if a list has multiple parsable select we are injecting back the correct one.
	 * In the event the list has multiple entries we will only take the first valid one for any of the occurrences (you should always use check exist
	 * on the field).
	 */
	protected FieldSql getFieldSelectSql(ModuleStepField pFieldDefinition, int pIndex) throws IndexOutOfBoundsException
	{
		String methodName = "getFieldSelectSql";
		LOG.logFinestEntering(methodName, pFieldDefinition);

		// Check if the field sql's check exists condition is met
		FieldSql acceptedSelectSql =
			pFieldDefinition.getFieldSqls().get(pIndex).stream()
							// get first field sql where the check exist is true.
							.filter(selectSql ->
								evaluateCheckExistCondition(selectSql.getCheckExistsConditionObject()))
							// Handles relationship where there is a missing sql defined for a field, the goal is to prevent a null select sql in all
							// cases
							.findFirst().orElse(CSS_FIELD_NOT_IMPLEMENTED);

		// The shared constant and metadata objects are cloned before additionalSql is cleared, so
		// the cached metadata is left unchanged.
		if (!mShouldJoinFieldSql && !hasStepFieldFilter(pFieldDefinition.getCode()))
		{
			// For this case we are going to simply build out the base select without any additional sql defined in the field sql section..
			FieldSql clonedFieldSql = SerializationUtils.clone(acceptedSelectSql);
			clonedFieldSql.setAdditionalSql(null);

			LOG.logFinestExiting(methodName, clonedFieldSql);

			return clonedFieldSql;
		}

		LOG.logFinestExiting(methodName, acceptedSelectSql);

		return acceptedSelectSql;
	}

	/**
	 * Returns true if the current field has a filter defined for it.
	 */
	private boolean hasStepFieldFilter(String pFieldCode)
	{
		// Built lazily once per builder; filters added to the context later are not seen. When
		// several filters share a field code, the first one is kept.
		if (mFilterMap == null)
		{
			mFilterMap = mFetchContext.getStepFilters().getStepFilters().stream()
									  .collect(Collectors.toMap(StepFieldFilterValue::getFieldCode, Function.identity(), (a, b) -> a));
		}

		return mFilterMap.get(pFieldCode) != null;
	}

	public ModuleStepSQLBuilder withApplicationSpecificSelectSqlMapper(Function<ApplicationSpecificConfig, String> pMapper)
	{
		mApplicationSpecificSelectSqlMapper = pMapper;
		return this;
	}

	private ModuleStepSQLException createException(String pMessage)
	{
		return new ModuleStepSQLException(getModuleStep(), getEnvironment(), pMessage);
	}

	/**
	 * Returns the base step to parse. Override if you need to parse a different underlying basestep in a module.
	 */
	protected BaseModuleStep getModuleStep()
	{
		return mFetchContext.getBaseModuleStep();
	}
}
