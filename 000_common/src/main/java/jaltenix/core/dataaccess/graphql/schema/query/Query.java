package jaltenix.core.dataaccess.graphql.schema.query;

import jaltenix.core.dataaccess.graphql.schema.SchemaField;

/**
 * A field of the Query root type (also used for Subscription fields).
 */
public abstract class Query extends SchemaField {
}
