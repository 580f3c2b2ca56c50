package jaltenix.core.dataaccess.graphql.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Controls the GraphQL input field generated for a setter.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface GraphInputFieldMeta {

	/** The property is left out of the input type. */
	boolean ignore() default false;

	/** Forces the input field to this scalar instead of the type of the setter argument. */
	ScalarEnum scalarType() default ScalarEnum.NONE;
}
