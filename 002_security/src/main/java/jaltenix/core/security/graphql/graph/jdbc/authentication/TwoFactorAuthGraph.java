/*
 * Graph for setting up the current user's two-factor authentication, adding one query and two
 * mutations to the inherited ones. The setup query makes a new secret and its otpauth URI, and
 * nothing here stores them. enableTwoFactorAuth takes that secret back with a code and returns
 * what TwoFactorAuthAPI.isValidCode decides. disableTwoFactorAuth calls the API and returns
 * nothing. The user name comes from FlexContext's profile and never from the arguments.
 */
package jaltenix.core.security.graphql.graph.jdbc.authentication;

import static graphql.Scalars.GraphQLBoolean;
import static graphql.Scalars.GraphQLString;

import jaltenix.core.dataaccess.graphql.graph.BaseGraph;
import jaltenix.core.dataaccess.graphql.schema.mutation.Mutation;
import jaltenix.core.dataaccess.graphql.schema.query.Query;
import jaltenix.core.dataaccess.graphql.schema.scalars.VoidScalar;
import jaltenix.core.security.api.TwoFactorAuthAPI;
import jaltenix.core.security.pojo.TwoFactorAuthInput;
import jaltenix.core.security.pojo.TwoFactorAuthSetupDataObject;
import jaltenix.core.security.twofactorauth.FlexTotp;
import jaltenix.core.services.settings.FlexSettingsProviderFactory;
import jaltenix.ff.common.core.context.FlexContext;

import graphql.schema.DataFetchingEnvironment;
import graphql.schema.GraphQLArgument;
import graphql.schema.GraphQLNonNull;
import graphql.schema.GraphQLOutputType;

import java.util.List;

/**
 * Two-factor authentication of the current user: a new shared secret to scan into an
 * authenticator app, turning it on with a first code, and turning it off.
 */
public class TwoFactorAuthGraph extends BaseGraph<TwoFactorAuthSetupDataObject, String> {
	private static final TwoFactorAuthGraph singleton = new TwoFactorAuthGraph();

	public static TwoFactorAuthGraph singleton() {
		return singleton;
	}

	@Override
	public Class<TwoFactorAuthSetupDataObject> getPojoClass() {
		return TwoFactorAuthSetupDataObject.class;
	}

	@Override
	public String getGraphKey() {
		return "twoFactorAuth";
	}

	@Override
	protected List<TwoFactorAuthSetupDataObject> getIN(List<String> pKeys, DataFetchingEnvironment pDataFetchingEnvironment) {
		// Lookup by key always returns an empty list. Setups are built fresh by the query, and
		// nothing here reads one back.
		return List.of();
	}

	@Override
	public String getPrimaryKey(TwoFactorAuthSetupDataObject pItem) {
		// The shared secret serves as the key of a setup object.
		return pItem.getSharedSecretKey();
	}

	@Override
	public List<Query> getQueries() {
		// Starts from the inherited queries and appends the setup query to that list.
		List<Query> queries = super.getQueries();
		queries.add(new Query() {
			@Override
			public String getName() {
				return "twoFactorAuthSetup";
			}

			@Override
			public String getDescription() {
				return "A new shared secret for the current user and its otpauth URI for an authenticator app";
			}

			@Override
			public List<GraphQLArgument> getArgs() {
				return List.of();
			}

			@Override
			public GraphQLOutputType getOutput() {
				return getGraphType();
			}

			@Override
			public Object runDataFetcher(DataFetchingEnvironment pDataFetchingEnvironment) {
				TwoFactorAuthSetupDataObject setup = new TwoFactorAuthSetupDataObject();
				// Each call makes a new secret, so two calls give two different setups. The client
				// must send the secret it kept to enableTwoFactorAuth.
				setup.setSharedSecretKey(FlexTotp.generateSecret());
				// The URI is built from the application owner's enum name, the current user's name
				// and the new secret.
				setup.setOtpAuthUri(FlexTotp.getUri(FlexSettingsProviderFactory.getInstance().getApplicationOwner().name(),
						FlexContext.singleton().getUserProfile().getUserName(), setup.getSharedSecretKey()));
				return setup;
			}
		});
		return queries;
	}

	@Override
	public List<Mutation> getMutations() {
		List<Mutation> mutations = super.getMutations();
		mutations.add(new Mutation() {
			@Override
			public String getName() {
				return "enableTwoFactorAuth";
			}

			@Override
			public String getDescription() {
				return "Turns two-factor authentication on with the shared secret, if the code is the secret's current one";
			}

			@Override
			public List<GraphQLArgument> getArgs() {
				return List.of(
						GraphQLArgument.newArgument().name("sharedSecretKey").type(GraphQLNonNull.nonNull(GraphQLString)).build(),
						GraphQLArgument.newArgument().name("authCode").type(GraphQLNonNull.nonNull(GraphQLString)).build());
			}

			@Override
			public GraphQLOutputType getOutput() {
				return GraphQLBoolean;
			}

			@Override
			public Object runDataFetcher(DataFetchingEnvironment pDataFetchingEnvironment) {
				TwoFactorAuthInput input = new TwoFactorAuthInput();
				// The code is checked for the caller's own user name. No argument can name another
				// user.
				input.setUsername(FlexContext.singleton().getUserProfile().getUserName());
				input.setSharedSecretKey(pDataFetchingEnvironment.getArgument("sharedSecretKey"));
				input.setAuthCode(pDataFetchingEnvironment.getArgument("authCode"));
				// The Boolean result of isValidCode becomes the mutation's output.
				return new TwoFactorAuthAPI().isValidCode(input);
			}
		});
		mutations.add(new Mutation() {
			@Override
			public String getName() {
				return "disableTwoFactorAuth";
			}

			@Override
			public String getDescription() {
				return "Turns two-factor authentication off for the current user";
			}

			@Override
			public List<GraphQLArgument> getArgs() {
				return List.of();
			}

			@Override
			public GraphQLOutputType getOutput() {
				return VoidScalar.instance;
			}

			@Override
			public Object runDataFetcher(DataFetchingEnvironment pDataFetchingEnvironment) {
				new TwoFactorAuthAPI().disableTwoFactorAuth();
				// Null is the only value returned, matching the void output type.
				return null;
			}
		});
		return mutations;
	}
}
