/*
 * Runs GraphQL requests end to end against an in-memory H2 database holding a small item tree and
 * its tags. setUp creates the tables and registers a schema builder that supplies ItemGraph, keyed
 * "item", plus the annotated static methods of ItemMethods. Each test sends a query string through
 * FlexGraphQLSchema.singleton().execute, requires an empty error list, and compares the returned
 * data map. The static connection is shared by select, the rename mutation and setUp. LOADED
 * captures the key batches that reach getIN, so a test can check how parent lookups were grouped.
 */
package jaltenix.core.dataaccess.graphql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jaltenix.core.dataaccess.graphql.dataloader.FlexGraphQLDataLoader;
import jaltenix.core.dataaccess.graphql.graph.BaseGraph;
import jaltenix.core.dataaccess.graphql.graph.jdbc.BaseJDBCGraph;
import jaltenix.core.dataaccess.graphql.reflectionschema.GQLMutation;
import jaltenix.core.dataaccess.graphql.reflectionschema.GQLPagedQuery;
import jaltenix.core.dataaccess.graphql.reflectionschema.GQLQuery;
import jaltenix.core.dataaccess.graphql.reflectionschema.ReflectionSchema;
import jaltenix.core.dataaccess.graphql.reflectionschema.filter.FilterJoinConfig;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBOrderByCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBRow;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.core.dataaccess.jdbc.framework.FlexJDBCDef;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexLongDBColumn;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexPageInput;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexStringDBColumn;
import jaltenix.core.dataaccess.pojo.FlexDataObject;
import jaltenix.core.dataaccess.pojo.common.PaginatedResponse;
import jaltenix.core.dataaccess.utils.FlexCoreContext;
import jaltenix.ff.common.core.logging.FlexLogger;

import graphql.ExecutionResult;
import graphql.schema.DataFetchingEnvironment;
import graphql.schema.GraphQLCodeRegistry;
import graphql.schema.GraphQLObjectType;
import graphql.schema.GraphQLSchema;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import javax.annotation.Nullable;

import org.dataloader.DataLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Builds a schema from a registered builder holding a JDBC graph and a GQL-annotated class, over
 * tables T.ITEM and T.TAG in H2, and executes requests through graphql-java.
 */
class FlexGraphQLSchemaTest {

	/**
	 * Opened once in setUp; DB_CLOSE_DELAY=-1 keeps the in-memory database alive for the whole JVM
	 * rather than only while a connection is open.
	 */
	private static Connection sConnection;
	/**
	 * Each ItemGraph.getIN call appends its key list here, and listLoadsParentsInOneBatch clears
	 * it before running.
	 */
	private static final List<List<Long>> LOADED = new ArrayList<>();

	/**
	 * Bean that select fills from T.ITEM rows; the parent id has a setter but no getter, so the
	 * parent is reached only through getParent.
	 */
	public static class Item {
		private Long mItemId;
		private String mName;
		private Long mParentId;

		public Long getItemId() {
			return mItemId;
		}

		public void setItemId(Long pItemId) {
			mItemId = pItemId;
		}

		public String getName() {
			return mName;
		}

		public void setName(String pName) {
			mName = pName;
		}

		public void setParentId(Long pParentId) {
			mParentId = pParentId;
		}

		/**
		 * The parent comes from the data loader registered under the graph key "item", so lookups
		 * from sibling items in one request can be grouped into one getIN call; the root row
		 * passes a null mParentId.
		 */
		public CompletableFuture<Item> getParent(DataFetchingEnvironment pEnv) {
			DataLoader<Long, Item> loader = pEnv.getDataLoader("item");
			return loader.load(mParentId, pEnv);
		}
	}

	public static class Row extends FlexDBRow<FlexDataObject, Row> {
		Row(Def pDef) {
			super(pDef);
		}
	}

	/**
	 * Table definition in schema T whose name and columns are fixed per instance; ItemDef uses it
	 * for T.ITEM and TagJoin for T.TAG.
	 */
	public static class Def extends FlexDBTable<Row> {
		private final String mTable;
		private final List<FlexDBColumn> mColumns;

		Def(String pTable, FlexDBColumn... pColumns) {
			mTable = pTable;
			mColumns = List.of(pColumns);
		}

		@Override
		protected List<FlexDBColumn> initStructure() {
			return mColumns;
		}

		@Override
		public String getSchemaName() {
			return "T";
		}

		@Override
		public String getTableName() {
			return mTable;
		}

		@Override
		public Row createRowInstance() {
			return new Row(this);
		}

		@Override
		protected FlexLogger getLogger() {
			return FlexLogger.getLogger(Def.class.getName());
		}
	}

	/**
	 * Index 0 in the criteria calls below is the first column listed here, ITEM_ID.
	 */
	public static class ItemDef extends Def {
		private static final ItemDef INSTANCE = new ItemDef();

		ItemDef() {
			super("ITEM", new FlexLongDBColumn(1, "ITEM_ID", Types.NUMERIC, true, true, 20, "ItemId"),
					new FlexStringDBColumn(2, "NAME", Types.VARCHAR, false, true, 50, "Name"),
					new FlexLongDBColumn(3, "PARENT_ID", Types.NUMERIC, false, false, 20, "ParentId"));
		}

		public static ItemDef singleton() {
			return INSTANCE;
		}
	}

	/**
	 * Maps the filter key "tags" to T.TAG, joined from ITEM_ID to ITEM_ID, so a taggedItems filter
	 * can test TAG values.
	 */
	public static class TagJoin extends FilterJoinConfig {
		private static final long serialVersionUID = 1L;

		@Override
		public Map<String, FilterJoinConfigEntry> getJoinConfig() {
			return Map.of("tags", new FilterJoinConfigEntry("ITEM_ID", "ITEM_ID",
					new Def("TAG", new FlexLongDBColumn(1, "ITEM_ID", Types.NUMERIC, false, true, 20, "ItemId"),
							new FlexStringDBColumn(2, "TAG", Types.VARCHAR, false, true, 50, "Tag"))));
		}
	}

	public static class ItemGraph extends BaseJDBCGraph<Item, Long> {

		@Override
		public FlexJDBCDef getJDBCDef() {
			return ItemDef.singleton();
		}

		/**
		 * Paging and ordering are ignored and every matching row is returned; the items test asks
		 * for limit 10, which is more than the four rows.
		 */
		@Override
		protected PaginatedResponse<Item> get(FlexPageInput pPage, FlexDBQueryCriteria pQuery, FlexDBOrderByCriteria pOrderBy,
				DataFetchingEnvironment pEnv) {
			return select(pQuery);
		}

		@Override
		public Class<Item> getPojoClass() {
			return Item.class;
		}

		@Override
		public String getGraphKey() {
			return "item";
		}

		@Override
		public Long getPrimaryKey(Item pItem) {
			return pItem.getItemId();
		}

		/**
		 * Records the batch before querying, so the test sees exactly the keys that the loader
		 * grouped.
		 */
		@Override
		protected List<Item> getIN(List<Long> pKeys, DataFetchingEnvironment pEnv) {
			LOADED.add(pKeys);
			return select(ItemDef.singleton().createQueryCriteria().andIN(0, pKeys)).getItems();
		}
	}

	public static class ItemMethods {

		@GQLQuery(name = "itemName")
		public static String getItemName(Long id) {
			// Fails the request unless the core context flags this call as both a GraphQL
			// execution and a root query.
			assertTrue(FlexCoreContext.singleton().isGraphqlExecution() && FlexCoreContext.singleton().isGraphqlRootQuery());
			// get(0) throws when no row has the id, which the request then reports as an error.
			return select(ItemDef.singleton().createQueryCriteria().andEqual(0, id)).getItems().get(0).getName();
		}

		@GQLPagedQuery(name = "taggedItems", jdbcDef = ItemDef.class, joinConfig = TagJoin.class)
		public static PaginatedResponse<Item> getTaggedItems(FlexDBQueryCriteria pQuery, FlexDBOrderByCriteria pOrderBy, FlexPageInput pPage) {
			return select(pQuery);
		}

		@GQLMutation(name = "renameItem")
		public static Item rename(Item input, @Nullable String suffix) throws Exception {
			try (PreparedStatement ps = sConnection.prepareStatement("UPDATE T.ITEM SET NAME = ? WHERE ITEM_ID = ?")) {
				ps.setString(1, input.getName() + (suffix == null ? "" : suffix));
				ps.setLong(2, input.getItemId());
				ps.executeUpdate();
			}
			// Re-reads the row so that the returned name is the stored one; for example, "b2" plus
			// "!" gives "b2!".
			return getIN(input.getItemId());
		}

		private static Item getIN(Long pId) {
			return select(ItemDef.singleton().createQueryCriteria().andEqual(0, pId)).getItems().get(0);
		}
	}

	/**
	 * Appends the criteria's WHERE clause only when it is non-empty, orders by ITEM_ID and binds
	 * the criteria parameters from index 1. The table alias R is kept in the SQL. Any failure is
	 * rethrown unchecked, so the graph and reflection methods declare no checked exceptions.
	 */
	static PaginatedResponse<Item> select(FlexDBQueryCriteria pQuery) {
		String where = pQuery.getWhereClause();
		try (PreparedStatement ps = sConnection.prepareStatement("SELECT ITEM_ID, NAME, PARENT_ID FROM T.ITEM R"
				+ (where.isEmpty() ? "" : " WHERE " + where) + " ORDER BY ITEM_ID")) {
			pQuery.bindParameters(ps, 1);
			List<Item> items = new ArrayList<>();
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					Item item = new Item();
					item.setItemId(rs.getLong(1));
					item.setName(rs.getString(2));
					// getObject with Long.class keeps a NULL PARENT_ID as null; getLong would turn
					// it into 0.
					item.setParentId(rs.getObject(3, Long.class));
					items.add(item);
				}
			}
			return new PaginatedResponse<>(items);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@BeforeAll
	static void setUp() throws Exception {
		sConnection = DriverManager.getConnection("jdbc:h2:mem:graphql;DB_CLOSE_DELAY=-1");
		// Seed tree: item 1 "root" has no parent, items 2 and 3 are children of 1, and item 4 is a
		// child of 2; items 2 and 4 are tagged red and item 3 is tagged blue.
		sConnection.createStatement().execute("CREATE SCHEMA T;"
				+ "CREATE TABLE T.ITEM (ITEM_ID NUMERIC(20) PRIMARY KEY, NAME VARCHAR(50), PARENT_ID NUMERIC(20));"
				+ "CREATE TABLE T.TAG (ITEM_ID NUMERIC(20), TAG VARCHAR(50));"
				+ "INSERT INTO T.ITEM VALUES (1, 'root', NULL), (2, 'a', 1), (3, 'b', 1), (4, 'c', 2);"
				+ "INSERT INTO T.TAG VALUES (2, 'red'), (3, 'blue'), (4, 'red')");
		ItemGraph graph = new ItemGraph();
		// The builder holds the graph, no extra data loaders and no base schema changes, and it
		// lets ReflectionSchema add the ItemMethods members to the query and mutation types.
		FlexGraphQLSchema.singleton().registerFlexSchemaBuilder(new IFlexGraphQLSchemaBuilder() {

			@Override
			public List<BaseGraph<?, ?>> getGraphs() {
				return List.of(graph);
			}

			@Override
			public List<FlexGraphQLDataLoader<?, ?>> getDataLoaders() {
				return List.of();
			}

			@Override
			public void buildJavaSchema(GraphQLObjectType.Builder pQuery, GraphQLObjectType.Builder pMutation,
					GraphQLObjectType.Builder pSubscription, GraphQLCodeRegistry.Builder pCodeRegistry) {
				ReflectionSchema.buildJavaSchema(List.of(ItemMethods.class), pQuery, pMutation, pCodeRegistry);
			}

			@Override
			public void generateBaseSchema(GraphQLSchema.Builder pSchemaBuilder) {
			}
		});
	}

	/**
	 * Null variables and context are passed, and any GraphQL error fails the test before the data
	 * is compared.
	 */
	private static Object execute(String pQuery) {
		ExecutionResult result = FlexGraphQLSchema.singleton().execute(pQuery, null, null);
		assertEquals(List.of(), result.getErrors());
		return result.getData();
	}

	@Test
	void queryByIdAndReflectionQuery() {
		// Item 2 is "a" and its parent 1 is "root"; itemName(id: 4) resolves through ItemMethods
		// to "c".
		assertEquals(Map.of("item", Map.of("name", "a", "parent", Map.of("name", "root")), "itemName", "c"),
				execute("{ item(id: 2) { name parent { name } } itemName(id: 4) }"));
	}

	@Test
	void listLoadsParentsInOneBatch() {
		LOADED.clear();
		// Items 2 and 3 both point to parent 1, item 4 points to 2 and the root has no parent, so
		// a single batch [1, 2] is expected: the repeated 1 is merged and no load is made for the
		// null parent.
		execute("{ items(page: {limit: 10}) { totalCount items { name parent { itemId } } } }");
		assertEquals(List.of(List.of(1L, 2L)), LOADED);
	}

	@Test
	void pagedQueryFiltersOnJoinedTable() {
		// parentId eq 2 matches only item 4, and the red/green tag test matches items 2 and 4, so
		// their intersection leaves item 4.
		assertEquals(Map.of("taggedItems", Map.of("items", List.of(Map.of("itemId", 4L)))),
				execute("{ taggedItems(filter: {parentId: {eq: 2}, tags: {tag: {in: [\"red\", \"green\"]}}}) { items { itemId } } }"));
	}

	@Test
	void mutationConvertsInputObject() {
		// The input object arrives as an Item with id 3 and name "b2", and the suffix "!" is
		// appended to it.
		assertEquals(Map.of("renameItem", Map.of("name", "b2!")),
				execute("mutation { renameItem(input: {itemId: 3, name: \"b2\"}, suffix: \"!\") { name } }"));
	}
}
