package jaltenix.css.model.api;

/**
 * Base of the CSS APIs that are not bound to one table.
 */
public abstract class AbstractCSSAPI implements CSSTransactionCallbacks {
}
