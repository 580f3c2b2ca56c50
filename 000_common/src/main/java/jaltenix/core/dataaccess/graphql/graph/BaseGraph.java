package jaltenix.core.dataaccess.graphql.graph;

import jaltenix.core.dataaccess.graphql.dataloader.FlexGraphQLDataLoader;
import jaltenix.core.dataaccess.graphql.schema.SchemaField;
import jaltenix.core.dataaccess.graphql.schema.SchemaUtils;
import jaltenix.core.dataaccess.graphql.schema.mutation.Mutation;
import jaltenix.core.dataaccess.graphql.schema.query.Query;

import graphql.schema.GraphQLOutputType;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * A graph: the GraphQL object type of a POJO class and the operations on it. A graph is also the
 * data loader registered under its graph key, reading by primary key through getIN.
 *
 * @param <T> the POJO class
 * @param <K> the primary key
 */
public abstract class BaseGraph<T, K> extends FlexGraphQLDataLoader<T, K> {

	/**
	 * The Java class of the objects of this graph.
	 */
	public abstract Class<T> getPojoClass();

	/**
	 * The key naming this graph's operations and its data loader.
	 */
	public abstract String getGraphKey();

	/**
	 * The name of the list query; the graph key followed by "s" unless overridden.
	 */
	public String getPluralGraphName() {
		// Plain suffix: graph key "category" gives "categorys", so irregular plurals need an
		// override. BaseJDBCGraph also builds the list query name and its filter type name from
		// this value.
		return getGraphKey() + "s";
	}

	@Override
	public String getKey() {
		// The data loader key is the graph key, so two graphs with the same key share one loader
		// key.
		return getGraphKey();
	}

	/**
	 * The query fields of this graph, in a new list the caller may extend.
	 */
	public List<Query> getQueries() {
		// A fresh list on every call, so an override can call super and add to the result without
		// affecting another graph.
		return new ArrayList<>();
	}

	/**
	 * The mutation fields of this graph, in a new list the caller may extend.
	 */
	public List<Mutation> getMutations() {
		return new ArrayList<>();
	}

	/**
	 * The subscription fields of this graph, in a new list the caller may extend.
	 */
	public List<SchemaField> getSubscriptions() {
		return new ArrayList<>();
	}

	/**
	 * The object type generated from the getters of the POJO class.
	 */
	public GraphQLOutputType getGraphType() {
		return SchemaUtils.getOutputType(getPojoClass());
	}

	/**
	 * The columns joining a source type to this graph, or null when the graph does not join.
	 *
	 * @param pSourceTypeName the name of the source type
	 * @param pKey the field of the source type
	 */
	public NestedJoinKey getJoinKey(String pSourceTypeName, String pKey) {
		return null;
	}

	/**
	 * The Java class of the key K, read from the type arguments of the subclass; Long when they
	 * cannot be read.
	 */
	protected Class<?> getKeyClass() {
		// Walks up from the runtime class and takes the first generic superclass with two type
		// arguments whose second is a concrete class; UserGraph extends BaseJDBCGraph<User,
		// Integer> gives Integer.
		for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) {
			Type type = c.getGenericSuperclass();
			if (type instanceof ParameterizedType) {
				Type[] args = ((ParameterizedType) type).getActualTypeArguments();
				if (args.length == 2 && args[1] instanceof Class) {
					return (Class<?>) args[1];
				}
			}
		}
		// Reached when K is still a type variable all the way up, as with a generic intermediate
		// subclass.
		return Long.class;
	}
}
