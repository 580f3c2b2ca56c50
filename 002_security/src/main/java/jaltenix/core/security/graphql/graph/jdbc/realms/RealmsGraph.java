/*
 * Builds the GraphQL surface for authentication realms on top of BaseJDBCGraph. The inherited
 * paged and by-key reads go to RealmsAPI. getQueries and getMutations extend the inherited lists
 * with typed LDAP and SSO realm operations, realm ordering, realm group names, SSO external
 * groups, LDAP group refresh and connection tests, and the SSO on/off switches. Each operation is
 * an anonymous Query or Mutation made by the query and mutation factories from a name, a
 * description, an output type, non-null arguments and a fetcher lambda that creates a new
 * RealmsAPI per call. The input helper parses the input argument into the realm class and copies a
 * given id onto it.
 */
package jaltenix.core.security.graphql.graph.jdbc.realms;

import static graphql.Scalars.GraphQLString;

import jaltenix.core.dataaccess.graphql.execution.ExecutionUtils;
import jaltenix.core.dataaccess.graphql.graph.jdbc.BaseJDBCGraph;
import jaltenix.core.dataaccess.graphql.schema.SchemaUtils;
import jaltenix.core.dataaccess.graphql.schema.mutation.Mutation;
import jaltenix.core.dataaccess.graphql.schema.query.Query;
import jaltenix.core.dataaccess.graphql.schema.scalars.LongScalar;
import jaltenix.core.dataaccess.graphql.schema.scalars.VoidScalar;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBOrderByCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexJDBCDef;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexPageInput;
import jaltenix.core.dataaccess.pojo.common.PaginatedResponse;
import jaltenix.core.security.api.RealmsAPI;
import jaltenix.core.security.jdbc.generated.entities.FlxRealmTableDef;
import jaltenix.core.security.pojo.FlxRealmDataObject;
import jaltenix.core.security.pojo.FlxRealmGroupDataObject;
import jaltenix.core.security.pojo.LDAPRealmDataObject;
import jaltenix.core.security.pojo.SSORealmDataObject;
import jaltenix.core.security.pojo.StatusMessagePojo;

import graphql.schema.DataFetchingEnvironment;
import graphql.schema.GraphQLArgument;
import graphql.schema.GraphQLInputType;
import graphql.schema.GraphQLList;
import graphql.schema.GraphQLNonNull;
import graphql.schema.GraphQLOutputType;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

/**
 * The authentication realms. The graph is also the loader of realms by id under its graph key.
 * LDAP and SSO realms are read and written through their own types (ldapRealm, createLdapRealm,
 * ..., ssoRealm, createSsoRealm, ...); the input's realmClass says which realm the row is.
 */
public class RealmsGraph extends BaseJDBCGraph<FlxRealmDataObject, Long> {
	/**
	 * Instance returned by singleton(); RealmsGraph itself declares no instance fields, so the
	 * instance carries no per-request data of its own.
	 */
	private static final RealmsGraph singleton = new RealmsGraph();

	public static RealmsGraph singleton() {
		return singleton;
	}

	@Override
	public Class<FlxRealmDataObject> getPojoClass() {
		return FlxRealmDataObject.class;
	}

	@Override
	public String getGraphKey() {
		return "realm";
	}

	@Override
	public FlexJDBCDef getJDBCDef() {
		return FlxRealmTableDef.singleton();
	}

	@Override
	protected PaginatedResponse<FlxRealmDataObject> get(FlexPageInput pPageData, FlexDBQueryCriteria pQuery, FlexDBOrderByCriteria pOrderBy,
			DataFetchingEnvironment pDataFetchingEnvironment) {
		// The API's result is wrapped in a new PaginatedResponse; the query, order and page input
		// are passed through unchanged.
		return new PaginatedResponse<>(new RealmsAPI().getRealmsByQueryAndOrderCriteria(pQuery, pOrderBy, pPageData));
	}

	@Override
	protected List<FlxRealmDataObject> getIN(List<Long> pKeys, DataFetchingEnvironment pDataFetchingEnvironment) {
		// Loads realms by their ids for the graph's key loader; the environment is not used.
		return new RealmsAPI().getRealmsIN(pKeys);
	}

	@Override
	public Long getPrimaryKey(FlxRealmDataObject pItem) {
		return pItem.getRealmId();
	}

	@Override
	public List<Query> getQueries() {
		// New queries are appended to the list that super returns, so that list must be mutable,
		// and the inherited queries come first.
		List<Query> queries = super.getQueries();
		for (Class<? extends FlxRealmDataObject> type : List.of(LDAPRealmDataObject.class, SSORealmDataObject.class)) {
			// Yields ldapRealm and ssoRealm. The realm is read by id whatever its class, and the
			// isInstance check turns a realm of the other class into null: asking ssoRealm for the
			// id of an LDAP realm gives null.
			queries.add(query(typeName(type) + "Realm", "Returns a realm of this type by id, with its groups", SchemaUtils.getOutputType(type), env -> {
				FlxRealmDataObject realm = new RealmsAPI().getRealm(env.getArgument("id"));
				return type.isInstance(realm) ? realm : null;
			}, idArgument()));
		}
		queries.add(query("ssoExternalGroups", "Returns the external groups of an SSO realm", SchemaUtils.getOutputType(groupsType()), env -> {
			// The API takes a realm object, so a new SSORealmDataObject with only the realm id set
			// is passed to it.
			SSORealmDataObject realm = new SSORealmDataObject();
			realm.setRealmId(env.getArgument("realmId"));
			return new RealmsAPI().getSsoExternalGroup(realm);
		}, argument("realmId", LongScalar.instance)));
		return queries;
	}

	@Override
	public List<Mutation> getMutations() {
		List<Mutation> mutations = super.getMutations();
		for (Class<? extends FlxRealmDataObject> type : List.of(LDAPRealmDataObject.class, SSORealmDataObject.class)) {
			// Capitalizes the type name: "ldap" gives LdapRealm (createLdapRealm, updateLdapRealm,
			// patchLdapRealm) and "sso" gives SsoRealm.
			String name = Character.toUpperCase(typeName(type).charAt(0)) + typeName(type).substring(1) + "Realm";
			GraphQLOutputType output = SchemaUtils.getOutputType(type);
			// One input argument per realm class, built once and shared by its three mutations;
			// create declares no id argument, so input() leaves the realm id as the input gives
			// it.
			GraphQLArgument input = argument("input", SchemaUtils.registerInputObject(null, null, type, false));
			mutations.add(mutation("create" + name, "Create a realm", output, env -> new RealmsAPI().createRealm(input(env, type)), input));
			// Update and patch also declare id, and input() writes it over any realmId in the
			// input body, so the id argument decides which realm is changed.
			mutations.add(mutation("update" + name, "Update a realm", output, env -> new RealmsAPI().updateRealm(input(env, type)), idArgument(), input));
			mutations.add(mutation("patch" + name, "Patch a realm", output, env -> new RealmsAPI().patchRealm(input(env, type)), idArgument(), input));
		}
		// The fetcher returns null to match the VoidScalar output; the id argument alone names the
		// realm.
		mutations.add(mutation("deleteRealm", "Delete a realm", VoidScalar.instance, env -> {
			new RealmsAPI().deleteRealm(env.getArgument("id"));
			return null;
		}, idArgument()));
		mutations.add(mutation("reorderRealms", "Order the realms by the given indexes; every realm must be given", VoidScalar.instance, env -> {
			// The realms argument is parsed into a list of realm objects and handed to
			// reorderRealms as a whole.
			new RealmsAPI().reorderRealms(ExecutionUtils.parseArgumentInput(env, "realms", FlxRealmDataObject.class, true));
			return null;
		}, argument("realms", GraphQLList.list(GraphQLNonNull.nonNull(SchemaUtils.registerInputObject(null, null, FlxRealmDataObject.class, false))))));
		mutations.add(mutation("updateRealmGroups", "Make the realm's groups the given names", VoidScalar.instance, env -> {
			// groupNames is a non-null list of non-null strings, so neither the list nor any entry
			// may be null.
			new RealmsAPI().updateRealmGroups(env.getArgument("realmId"), env.getArgument("groupNames"));
			return null;
		}, argument("realmId", LongScalar.instance), argument("groupNames", GraphQLList.list(GraphQLNonNull.nonNull(GraphQLString)))));

		// The external group mutations share one group output type and one input argument, built
		// once per call of getMutations.
		GraphQLOutputType group = SchemaUtils.getOutputType(FlxRealmGroupDataObject.class);
		GraphQLArgument groupInput = argument("input", SchemaUtils.registerInputObject(null, null, FlxRealmGroupDataObject.class, false));
		mutations.add(mutation("createExternalGroup", "Create an external group of an SSO realm", group,
				env -> new RealmsAPI().createExternalGroup(groupInput(env)), groupInput));
		mutations.add(mutation("updateExternalGroup", "Update an external group of an SSO realm", group, env -> {
			// The id argument is written onto the parsed input as its realm group id, overriding
			// any id in the input body.
			FlxRealmGroupDataObject input = groupInput(env);
			input.setRealmGroupId(env.getArgument("id"));
			return new RealmsAPI().updateExternalGroup(input);
		}, idArgument(), groupInput));
		mutations.add(mutation("deleteExternalGroup", "Delete an external group of an SSO realm", VoidScalar.instance, env -> {
			new RealmsAPI().deleteExternalGroup(env.getArgument("id"));
			return null;
		}, idArgument()));

		// Both LDAP mutations take a realm's settings as input rather than an id; this argument is
		// shared by them, and input() reads it into an LDAPRealmDataObject.
		GraphQLArgument ldapInput = argument("input", SchemaUtils.registerInputObject(null, null, LDAPRealmDataObject.class, false));
		mutations.add(mutation("refreshExternalGroups", "Add the LDAP realm's directory groups; returns all its groups", SchemaUtils.getOutputType(groupsType()),
				env -> new RealmsAPI().refreshExternalGroups(input(env, LDAPRealmDataObject.class)), ldapInput));
		mutations.add(mutation("testRealmConnection", "Test binding and searching users with the LDAP realm's settings; the message is null when both work",
				SchemaUtils.getOutputType(StatusMessagePojo.class), env -> new RealmsAPI().testConnection(input(env, LDAPRealmDataObject.class)), ldapInput));
		// Both SSO switches take no arguments and return the realms as a list of the graph's own
		// type.
		GraphQLOutputType realms = GraphQLList.list(getGraphType());
		mutations.add(mutation("enableSsoRealm", "Turn single sign-on on, creating the standard SSO realm if there is none", realms, env -> new RealmsAPI().enableSSORealm()));
		mutations.add(mutation("disableSsoRealm", "Turn single sign-on off", realms, env -> new RealmsAPI().disableSSORealm()));
		return mutations;
	}

	/** "ldap" or "sso". */
	private static String typeName(Class<?> pType) {
		// Any class other than LDAPRealmDataObject maps to "sso", so a new realm class needs its
		// own case here.
		return pType == LDAPRealmDataObject.class ? "ldap" : "sso";
	}

	private static Type groupsType() {
		// A reflective List<FlxRealmGroupDataObject> type, given to SchemaUtils.getOutputType for
		// the group-list output of ssoExternalGroups and refreshExternalGroups.
		return SchemaUtils.parameterized(List.class, FlxRealmGroupDataObject.class);
	}

	/** The input of that realm type, with the id argument (when given) as its realm id. */
	private static <R extends FlxRealmDataObject> R input(DataFetchingEnvironment pEnv, Class<R> pType) {
		// Only the first parsed element is used, because the input argument is registered as a
		// single input object.
		R input = ExecutionUtils.parseArgumentInput(pEnv, "input", pType, false).get(0);
		// containsArgument rather than a null check: create mutations declare no id, so their
		// input keeps its own realm id.
		if (pEnv.containsArgument("id")) {
			input.setRealmId(pEnv.getArgument("id"));
		}
		return input;
	}

	private static FlxRealmGroupDataObject groupInput(DataFetchingEnvironment pEnv) {
		return ExecutionUtils.parseArgumentInput(pEnv, "input", FlxRealmGroupDataObject.class, false).get(0);
	}

	private static GraphQLArgument idArgument() {
		return argument("id", LongScalar.instance);
	}

	private static GraphQLArgument argument(String pName, GraphQLInputType pType) {
		// Every argument built here is wrapped as non-null, so each is required; for a list type
		// the wrapper applies to the list itself.
		return GraphQLArgument.newArgument().name(pName).type(GraphQLNonNull.nonNull(pType)).build();
	}

	private static Query query(String pName, String pDescription, GraphQLOutputType pOutput, Function<DataFetchingEnvironment, Object> pFetcher,
			GraphQLArgument... pArgs) {
		// Adapter that returns the captured name, description, arguments and output, and runs the
		// fetcher lambda for each request.
		return new Query() {

			@Override
			public String getName() {
				return pName;
			}

			@Override
			public String getDescription() {
				return pDescription;
			}

			@Override
			public List<GraphQLArgument> getArgs() {
				// A fixed-size list view of the varargs array; a call with no arguments gives an
				// empty list.
				return Arrays.asList(pArgs);
			}

			@Override
			public GraphQLOutputType getOutput() {
				return pOutput;
			}

			@Override
			public Object runDataFetcher(DataFetchingEnvironment pDataFetchingEnvironment) {
				return pFetcher.apply(pDataFetchingEnvironment);
			}
		};
	}

	private static Mutation mutation(String pName, String pDescription, GraphQLOutputType pOutput, Function<DataFetchingEnvironment, Object> pFetcher,
			GraphQLArgument... pArgs) {
		// The same adapter as query(), built for the Mutation interface.
		return new Mutation() {

			@Override
			public String getName() {
				return pName;
			}

			@Override
			public String getDescription() {
				return pDescription;
			}

			@Override
			public List<GraphQLArgument> getArgs() {
				return Arrays.asList(pArgs);
			}

			@Override
			public GraphQLOutputType getOutput() {
				return pOutput;
			}

			@Override
			public Object runDataFetcher(DataFetchingEnvironment pDataFetchingEnvironment) {
				return pFetcher.apply(pDataFetchingEnvironment);
			}
		};
	}
}
