/*
 * Exposes user records as a GraphQL type backed by JDBC, keyed by the Long user id. Paged reads
 * and batch lookups by id go to UserAPI, and so do create, update and patch, which first copy the
 * id argument onto the input. On top of the base class's generated queries and mutations it adds a
 * lookup by user name through a DataLoader, password match and password strength checks, an
 * account unlock and a forced password expiry. One static instance is handed out by singleton(),
 * while every UserAPI call here uses a new UserAPI object.
 */
package jaltenix.core.security.graphql.graph.jdbc.user;

import static graphql.Scalars.GraphQLBoolean;
import static graphql.Scalars.GraphQLInt;
import static graphql.Scalars.GraphQLString;

import jaltenix.core.dataaccess.graphql.execution.ExecutionUtils;
import jaltenix.core.dataaccess.graphql.graph.NestedJoinKey;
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
import jaltenix.core.security.api.UserAPI;
import jaltenix.core.security.jdbc.generated.entities.FlxUserTableDef;
import jaltenix.core.security.pojo.ConfirmPasswordInput;
import jaltenix.core.security.pojo.FlxUserDataObject;
import jaltenix.core.security.utils.PasswordStrengthUtils;

import graphql.schema.DataFetcher;
import graphql.schema.DataFetchingEnvironment;
import graphql.schema.GraphQLArgument;
import graphql.schema.GraphQLInputType;
import graphql.schema.GraphQLNonNull;
import graphql.schema.GraphQLOutputType;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.dataloader.DataLoader;

/**
 * Defines the user graph.
 */
public class UserGraph extends BaseJDBCGraph<FlxUserDataObject, Long> {

	/**
	 * Created when the class is initialised; because the constructor is protected, code outside
	 * the package and subclasses can only reach an instance through singleton().
	 */
	private static final UserGraph singleton = new UserGraph();

	/**
	 * Protected constructor; use singleton().
	 */
	protected UserGraph(){

        //no-op
    }

	/**
	 * Returns the singleton for this class.
	 *
	 * @return The singleton
	 */
	public static UserGraph singleton(){

		return singleton;
	}

	/**
	 * Get the jdbc definition for the pojo that this Graph represents
	 *
	 * @return The Def
	 */
	@Override
	public FlexJDBCDef getJDBCDef() {

		// Ties this graph to the shared FlxUserTableDef instance.
		return FlxUserTableDef.singleton();
	}

	@Override
	public List<Query> getQueries() {
		// The base list must be mutable, because the three custom queries are appended to it with
		// addAll below.
		List<Query> queries = super.getQueries();
		Query getByUserName = new Query() {

			@Override
			public String getName() {
				return "userByName";
			}

			@Override
			public String getDescription() {
				return "Return a FlexDeploy User by user name";
			}

			@Override
			public List<GraphQLArgument> getArgs() {
				return Arrays.asList(
						GraphQLArgument.newArgument()
								.name("userName")
								.type(GraphQLNonNull.nonNull(GraphQLString))
								.build()
				);
			}

			@Override
			public GraphQLOutputType getOutput() {
				// Returns this graph's own object type, so a userByName result has the same fields
				// as any user node.
				return getGraphType();
			}

			@Override
			public Object runDataFetcher(DataFetchingEnvironment pDataFetchingEnvironment) {
				return null;
			}

			@Override
			public DataFetcher<CompletableFuture<FlxUserDataObject>> getDataFetcher() {
				// The lambda does not read the user itself; it queues the name on the DataLoader
				// and returns its CompletableFuture, so several userByName lookups in one request
				// can be batched, with the environment passed as the key context.
				return (env) -> {
					String userName = env.getArgument("userName");
					// The name must match the key under which the loader is registered in the
					// request's DataLoaderRegistry.
					DataLoader<String, FlxUserDataObject> dl = env.getDataLoader("usersByName");
					return dl.load(userName, env);
				};
			}
		};

		Query passwordMatch = new Query() {

			@Override
			public String getName() {
				return "userPasswordMatch";
			}

			@Override
			public String getDescription() {
				return "Validates whether the supplied password matches the authenticated user password";
			}

			@Override
			public List<GraphQLArgument> getArgs() {
				// The argument is non-null, so a request without input fails GraphQL validation
				// before runDataFetcher is reached.
				GraphQLInputType input = SchemaUtils.registerInputObject("ConfirmPasswordInput", null, ConfirmPasswordInput.class, false);
				return Arrays.asList(
						GraphQLArgument.newArgument()
								.name("input")
								.type(GraphQLNonNull.nonNull(input))
								.build()
				);
			}

			@Override
			public GraphQLOutputType getOutput() {
				return GraphQLBoolean;
			}

			@Override
			public Object runDataFetcher(DataFetchingEnvironment pDataFetchingEnvironment) {
				// parseArgumentInput returns a list; only element 0 is used because the input
				// argument is a single object.
				ConfirmPasswordInput input = ExecutionUtils.parseArgumentInput(pDataFetchingEnvironment,
						"input",
						ConfirmPasswordInput.class,
						false)
					.get(0);
				return new UserAPI().checkCurrentUserPassword(input);
			}
		};

		Query passwordStrength = new Query() {

			@Override
			public String getName() {
				return "userPasswordStrength";
			}

			@Override
			public String getDescription() {
				return "Estimate strength of a provided user password on a scale of 0 (weakest) to 4 (strongest)";
			}

			@Override
			public List<GraphQLArgument> getArgs() {
				return Arrays.asList(
						GraphQLArgument.newArgument()
								.name("password")
								.type(GraphQLNonNull.nonNull(GraphQLString))
								.build(),
						GraphQLArgument.newArgument()
								.name("forUsername")
								.type(GraphQLString) // optional
								.build()
				);
			}

			@Override
			public GraphQLOutputType getOutput() {
				return GraphQLInt;
			}

			@Override
			public Object runDataFetcher(DataFetchingEnvironment pDataFetchingEnvironment) {
				// forUsername is optional; when a request leaves it out, getArgument gives null
				// and null is passed on to getScore.
				String password = pDataFetchingEnvironment.getArgument("password");
				String username = pDataFetchingEnvironment.getArgument("forUsername");
				// The description gives a 0 to 4 range, the same as the scores in
				// PasswordStrengthEnum, but the int returned is whatever
				// PasswordStrengthUtils.getScore computes; no enum lookup is done here.
				return PasswordStrengthUtils.getScore(password, username);
			}
		};

		queries.addAll(Arrays.asList(
			getByUserName,
			passwordMatch,
			passwordStrength
		));

		return queries;
	}

	/**
	 * Perform the get PaginatedResponse from the supplied criteria return the data
	 *
	 * @param pPageData
	 * @param pQuery
	 * @param pOrderBy
	 * @return The data
	 */
	@Override
	protected PaginatedResponse<FlxUserDataObject> get(FlexPageInput pPageData, FlexDBQueryCriteria pQuery, FlexDBOrderByCriteria pOrderBy, DataFetchingEnvironment pDataFetchingEnvironment) {
		// UserAPI applies filter, order and page together and returns a PaginatedResponse
		// directly, while LoginAttemptsGraph wraps its result in a new one.
		return new UserAPI().getUsersByQueryAndOrderCriteria(pQuery, pOrderBy, pPageData);
	}

	/**
	 * Get the java class for the type T that this graph represents.
	 *
	 * @return The POJO class
	 */
	@Override
	public Class<FlxUserDataObject> getPojoClass() {
		return FlxUserDataObject.class;
	}

	@Override
	public String getGraphKey() {
		return "user";
	}

	@Override
	protected List<FlxUserDataObject> getIN(List<Long> pKeys, DataFetchingEnvironment pDataFetchingEnvironment) {
		// Batch lookup by primary key; the keys are user ids of the kind getPrimaryKey returns.
		return new UserAPI().getUsersIN(pKeys);
	}

    @Override
    public String getPluralGraphName() {

        return "users";
    }

	@Override
	protected List<JdbcMutations> generateMutations() {
		// Only create, update and patch are generated for users; no other JdbcMutations value is
		// listed.
		return Arrays.asList(JdbcMutations.CREATE, JdbcMutations.UPDATE, JdbcMutations.PATCH);
	}

	@Override
	protected FlxUserDataObject create(FlxUserDataObject pInput) {
		return new UserAPI().createUser(pInput);
	}

	@Override
	protected FlxUserDataObject patch(Long pId, FlxUserDataObject pInput) {
		// The id argument overwrites any userId in the input, so id 42 with an input holding
		// userId 7 patches user 42; the caller's input object is changed in place.
		pInput.setUserId(pId);
		return new UserAPI().patchUser(pInput);
	}

	@Override
	protected FlxUserDataObject update(Long pId, FlxUserDataObject pInput) {
		// Same as patch: the id argument, not the body, selects the user to update.
		pInput.setUserId(pId);
		return new UserAPI().updateUser(pInput);
	}

	@Override
	public Long getPrimaryKey(FlxUserDataObject pItem) {
		return pItem.getUserId();
	}

	@Override
	public List<Mutation> getMutations() {
		// The base mutations come first, then unlockUser and expireUserPassword, which again needs
		// a mutable list from super.
		List<Mutation> mutations = super.getMutations();
		Mutation unlockUser = new Mutation() {

			@Override
			public String getName() {
				return "unlockUser";
			}

			@Override
			public String getDescription() {
				return "Unlock a FlexDeploy User account";
			}

			@Override
			public List<GraphQLArgument> getArgs() {
				return Arrays.asList(
					GraphQLArgument.newArgument()
						.name("userName")
						.type(GraphQLNonNull.nonNull(GraphQLString))
						.build()
				);
			}

			@Override
			public GraphQLOutputType getOutput() {
				return getGraphType();
			}

			@Override
			public Object runDataFetcher(DataFetchingEnvironment pDataFetchingEnvironment) {
				String userName = pDataFetchingEnvironment.getArgument("userName");
				// The value from unlockUser is returned as the user type declared in getOutput.
				return new UserAPI().unlockUser(userName);
			}
		};

		mutations.add(unlockUser);

		mutations.add(new Mutation() {
			@Override
			public String getName() {
				return "expireUserPassword";
			}

			@Override
			public String getDescription() {
				return "Force a user to reset their password. Only admins can perform this mutation.";
			}

			@Override
			public List<GraphQLArgument> getArgs() {
				return Collections.singletonList(
						GraphQLArgument
								.newArgument()
								.name("id")
								.type(GraphQLNonNull.nonNull(LongScalar.instance))
								.build()
				);
			}

			@Override
			public GraphQLOutputType getOutput() {
				return VoidScalar.instance;
			}

			@Override
			public Object runDataFetcher(DataFetchingEnvironment pDataFetchingEnvironment) {
				// The generic getArgument is cast to Long, which relies on LongScalar handing back
				// a Long for the id.
				Long userId = pDataFetchingEnvironment.getArgument("id");
				// Called only for its effect; the declared VoidScalar output gets null.
				new UserAPI().expireUserPassword(userId);
				return null;
			}
		});

		return mutations;
	}

	@Override
	public NestedJoinKey getJoinKey(String pSourceTypeName, String pKey) {
		// pSourceTypeName and pKey are ignored: any parent that nests a user joins on equal
		// USER_ID columns.
		return new NestedJoinKey("USER_ID", "USER_ID");
	}
}
