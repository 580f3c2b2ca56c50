package jaltenix.core.dataaccess.graphql.schema.mutation;

import jaltenix.core.dataaccess.graphql.schema.SchemaField;

/**
 * A field of the Mutation root type.
 */
public abstract class Mutation extends SchemaField {
}
