package jaltenix.css.model.jdbc.framework;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBGeneratedQuery;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryResultRow;

/**
 * Base of the CSS generated queries; the SQL of each is the resource &lt;query class&gt;.sql next
 * to it.
 */
public abstract class CSSDBGeneratedQuery<T extends FlexDBQueryResultRow> extends FlexDBGeneratedQuery<T> {
}
