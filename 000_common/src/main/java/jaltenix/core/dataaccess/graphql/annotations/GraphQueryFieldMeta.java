package jaltenix.core.dataaccess.graphql.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Controls the GraphQL output field generated for a getter. Only getters of a primitive type give
 * non-null fields unless marked nullable; any other getter (boxed, String, Timestamp, list,
 * loader-backed future) may return null and gives a nullable field.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface GraphQueryFieldMeta {

	/** The field may resolve to null. */
	boolean nullable() default false;

	/** The getter is not a field of the GraphQL type. */
	boolean ignore() default false;

	/**
	 * The field is kept, but its type is referenced by name rather than generated from this
	 * getter; the type itself is generated after the rest of the schema.
	 */
	boolean skipSchema() default false;
}
