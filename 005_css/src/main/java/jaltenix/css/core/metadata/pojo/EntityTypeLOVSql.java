package jaltenix.css.core.metadata.pojo;

/**
 * The query that lists the entities of an entity type (ENTITY_ID, ENTITY_NAME).
 */
public class EntityTypeLOVSql extends CSSListDataSql {

    /**
     * Adds nothing to CSSListDataSql; the subclass only gives the query its own type.
     */
    private static final long serialVersionUID = -5385030620183522460L;
}
