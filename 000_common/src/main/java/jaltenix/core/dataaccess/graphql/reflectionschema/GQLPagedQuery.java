package jaltenix.core.dataaccess.graphql.reflectionschema;

import jaltenix.core.dataaccess.graphql.reflectionschema.filter.FilterJoinConfig;
import jaltenix.core.dataaccess.jdbc.framework.FlexJDBCDef;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a public static method taking (FlexDBQueryCriteria, FlexDBOrderByCriteria, FlexPageInput)
 * as a paged GraphQL query. The criteria are built from the filter, orderBy and page arguments
 * against the columns of jdbcDef; joinConfig adds filters on joined tables.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface GQLPagedQuery {

	/** Field name in the schema. */
	String name();

	/** Field description in the schema. */
	String description() default "";

	/** Table definition class, with a static singleton(), whose columns can be filtered and ordered. */
	Class<? extends FlexJDBCDef> jdbcDef();

	/** Join configuration; FilterJoinConfig itself means no joins. */
	Class<? extends FilterJoinConfig> joinConfig() default FilterJoinConfig.class;
}
