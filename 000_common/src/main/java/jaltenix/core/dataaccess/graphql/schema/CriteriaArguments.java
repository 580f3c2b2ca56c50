package jaltenix.core.dataaccess.graphql.schema;

import static graphql.Scalars.GraphQLBoolean;
import static graphql.Scalars.GraphQLInt;
import static graphql.Scalars.GraphQLString;

import jaltenix.core.dataaccess.graphql.reflectionschema.filter.FilterJoinConfig;
import jaltenix.core.dataaccess.graphql.reflectionschema.filter.FilterJoinConfig.FilterJoinConfigEntry;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBOrderByCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.core.dataaccess.jdbc.framework.FlexJDBCDef;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexPageInput;

import graphql.schema.DataFetchingEnvironment;
import graphql.schema.GraphQLArgument;
import graphql.schema.GraphQLInputObjectField;
import graphql.schema.GraphQLInputType;
import graphql.schema.GraphQLList;
import graphql.schema.GraphQLNonNull;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The filter, orderBy and page arguments of a list query over a table definition, and their
 * conversion to FlexDBQueryCriteria, FlexDBOrderByCriteria and FlexPageInput.
 * <ul>
 * <li>filter: one field per column, named by the attribute name ("planId"), taking eq and in
 * (timestamps also before and after); one field per join of the FilterJoinConfig, taking a filter
 * on the child table. All terms are ANDed.</li>
 * <li>orderBy: a list of {field, descending}, field being an attribute name.</li>
 * <li>page: {limit, offset}; no limit when absent.</li>
 * </ul>
 */
public class CriteriaArguments {

	public static final String FILTER = "filter";
	public static final String ORDER_BY = "orderBy";
	public static final String PAGE = "page";

	private final FlexJDBCDef mDef;
	private final FilterJoinConfig mJoinConfig;
	private final String mTypeName;

	/**
	 * @param pDef the table whose columns are filtered and ordered
	 * @param pJoinConfig the joins, may be null
	 * @param pTypeName name of the filter input type, unique per query
	 */
	public CriteriaArguments(FlexJDBCDef pDef, FilterJoinConfig pJoinConfig, String pTypeName) {
		mDef = pDef;
		mJoinConfig = pJoinConfig;
		mTypeName = pTypeName;
	}

	/**
	 * The filter and orderBy arguments, and page when paged.
	 */
	public List<GraphQLArgument> getArguments(boolean pPaged) {
		List<GraphQLArgument> args = new ArrayList<>();
		// OrderBy and Page use the same key and name for every query; only the filter type is
		// named per query.
		args.add(GraphQLArgument.newArgument().name(FILTER).type(filterType(mDef, mJoinConfig, mTypeName)).build());
		GraphQLInputType orderBy = SchemaUtils.getInputObject("OrderBy", "OrderByInput", b -> b
				.field(field("field", GraphQLNonNull.nonNull(GraphQLString)))
				.field(field("descending", GraphQLBoolean)));
		args.add(GraphQLArgument.newArgument().name(ORDER_BY).type(GraphQLList.list(GraphQLNonNull.nonNull(orderBy))).build());
		if (pPaged) {
			GraphQLInputType page = SchemaUtils.getInputObject("Page", "PageInput", b -> b
					.field(field("limit", GraphQLInt))
					.field(field("offset", GraphQLInt)));
			args.add(GraphQLArgument.newArgument().name(PAGE).type(page).build());
		}
		return args;
	}

	/**
	 * The criteria for the filter argument; no terms when it is absent.
	 */
	public FlexDBQueryCriteria getQueryCriteria(DataFetchingEnvironment pEnv) {
		// Always returns a criteria object, empty when filter is absent, whereas
		// getOrderByCriteria returns null for an absent orderBy.
		FlexDBQueryCriteria criteria = mDef.createQueryCriteria();
		Map<String, Object> filter = pEnv.getArgument(FILTER);
		if (filter != null) {
			applyFilter(criteria, mDef, mJoinConfig, filter);
		}
		return criteria;
	}

	/**
	 * The order for the orderBy argument, or null when it is absent.
	 */
	public FlexDBOrderByCriteria getOrderByCriteria(DataFetchingEnvironment pEnv) {
		List<Map<String, Object>> orderBy = pEnv.getArgument(ORDER_BY);
		if (orderBy == null) {
			return null;
		}
		FlexDBOrderByCriteria criteria = mDef.createOrderByCriteria();
		// Terms are added in list order. A field such as "planId" is looked up as column "PlanId".
		for (Map<String, Object> term : orderBy) {
			int index = column(mDef, (String) term.get("field")).getAttributeIndex();
			if (Boolean.TRUE.equals(term.get("descending"))) {
				criteria.descending(index);
			} else {
				criteria.ascending(index);
			}
		}
		return criteria;
	}

	/**
	 * The page for the page argument; all rows when it is absent.
	 */
	public FlexPageInput getPageInput(DataFetchingEnvironment pEnv) {
		Map<String, Object> page = pEnv.getArgument(PAGE);
		Integer limit = page == null ? null : (Integer) page.get("limit");
		Integer offset = page == null ? null : (Integer) page.get("offset");
		// -1 stands for no limit and 0 for no offset: no page gives (-1, 0), and {limit: 20} gives
		// (20, 0).
		return new FlexPageInput(limit == null ? -1 : limit, offset == null ? 0 : offset);
	}

	private static GraphQLInputType filterType(FlexJDBCDef pDef, FilterJoinConfig pJoinConfig, String pName) {
		// Keyed by "filter:" plus the name. A join "plan" under "UsersFilter" nests as type
		// "UsersFilterPlan", and the recursion follows the child's own joins.
		return SchemaUtils.getInputObject("filter:" + pName, pName, b -> {
			for (FlexDBColumn column : pDef.getColumns()) {
				// Field names are decapitalised attribute names; column() maps them back by
				// upper-casing the first character.
				b.field(field(SchemaUtils.decapitalize(column.getAttributeName()), operatorType(column.getValueClass())));
			}
			if (pJoinConfig != null) {
				pJoinConfig.getJoinConfig().forEach((key, join) -> b.field(field(key, filterType(join.getChildDef(),
						join.getChildConfig(), pName + Character.toUpperCase(key.charAt(0)) + key.substring(1)))));
			}
		});
	}

	/**
	 * The comparisons of a column type: eq and in, and before and after for timestamps.
	 */
	private static GraphQLInputType operatorType(Class<?> pValueClass) {
		GraphQLInputType scalar = SchemaUtils.getInputType(pValueClass);
		// Subclasses of Timestamp also get before and after.
		boolean time = Timestamp.class.isAssignableFrom(pValueClass);
		// Named by the simple class name, so Timestamp columns get "TimestampFilter".
		return SchemaUtils.getInputObject("operator:" + pValueClass.getName(), pValueClass.getSimpleName() + "Filter", b -> {
			b.field(field("eq", scalar)).field(field("in", GraphQLList.list(GraphQLNonNull.nonNull(scalar))));
			if (time) {
				b.field(field("before", scalar)).field(field("after", scalar));
			}
		});
	}

	private static GraphQLInputObjectField field(String pName, GraphQLInputType pType) {
		return GraphQLInputObjectField.newInputObjectField().name(pName).type(pType).build();
	}

	@SuppressWarnings("unchecked")
	private static void applyFilter(FlexDBQueryCriteria pCriteria, FlexJDBCDef pDef, FilterJoinConfig pJoinConfig, Map<String, Object> pFilter) {
		for (Map.Entry<String, Object> e : pFilter.entrySet()) {
			Map<String, Object> value = (Map<String, Object>) e.getValue();
			// The join lookup comes first, so a join key hides a column of the same name.
			FilterJoinConfigEntry join = pJoinConfig == null ? null : pJoinConfig.getJoinConfig().get(e.getKey());
			// An explicit null for a field adds no term.
			if (value == null) {
				continue;
			}
			if (join != null) {
				// The child definition must be a FlexDBTable. The static filter is applied before
				// the client's terms.
				FlexDBTable<?> child = (FlexDBTable<?>) join.getChildDef();
				FlexDBQueryCriteria childCriteria = child.createQueryCriteria();
				if (join.getStaticFilter() != null) {
					join.getStaticFilter().accept(childCriteria);
				}
				applyFilter(childCriteria, child, join.getChildConfig(), value);
				// An empty child filter gives "parentColumn IN (SELECT childColumn FROM table)"
				// with no WHERE.
				String where = childCriteria.getWhereClause();
				// IN rather than a correlated EXISTS: the parent column stands outside the
				// sub-select, so no table alias is needed on either side.
				pCriteria.andWhereClause(join.getParentColumn() + " IN (SELECT " + join.getChildColumn() + " FROM "
						+ child.getQualifiedTableName() + (where.isEmpty() ? "" : " WHERE " + where) + ")",
						childCriteria);
				continue;
			}
			int index = column(pDef, e.getKey()).getAttributeIndex();
			// eq is tested with containsKey, so an explicit eq: null still reaches andEqual, while
			// a null in, before or after adds nothing.
			if (value.containsKey("eq")) {
				pCriteria.andEqual(index, value.get("eq"));
			}
			if (value.get("in") != null) {
				pCriteria.andIN(index, value.get("in"));
			}
			if (value.get("before") != null) {
				pCriteria.andBefore(index, (Timestamp) value.get("before"));
			}
			if (value.get("after") != null) {
				pCriteria.andAfter(index, (Timestamp) value.get("after"));
			}
		}
	}

	private static FlexDBColumn column(FlexJDBCDef pDef, String pField) {
		// The field name must be non-empty; "planId" looks up column "PlanId".
		return pDef.getColumn(Character.toUpperCase(pField.charAt(0)) + pField.substring(1));
	}
}
