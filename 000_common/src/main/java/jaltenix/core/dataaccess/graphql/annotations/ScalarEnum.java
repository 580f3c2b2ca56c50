package jaltenix.core.dataaccess.graphql.annotations;

/**
 * Scalar that a property can be forced to in the generated GraphQL schema.
 */
public enum ScalarEnum {

	/** No forced scalar: the type follows the Java type of the property. */
	NONE,

	/** The value travels as a JSON object (a map) instead of a typed GraphQL object. */
	JSON_MAP
}
