package jaltenix.core.dataaccess.graphql.reflectionschema;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a public static method as a GraphQL mutation. The arguments are the method parameters, named as
 * in the source (compiled with -parameters) and non-null unless annotated Nullable; the output
 * type is the return type.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface GQLMutation {

	/** Field name in the schema. */
	String name();

	/** Field description in the schema. */
	String description() default "";
}
