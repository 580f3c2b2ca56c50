package jaltenix.css.core.metadata.pojo.listdata;

/**
 * Where the values of a list come from: its static values or its SQL.
 */
public enum CSSListDataSourceType {
    /**
     * Only Sql lists must give their SQL when run options load.
     */
    Static, Sql
}
