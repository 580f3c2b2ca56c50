package jaltenix.css.model.api;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;

/**
 * A transaction on the repository for the CSS APIs; it becomes the current transaction of the
 * thread, and rolls back on close unless committed.
 */
public class CSSAPITransaction extends FlexTransaction {

    /**
     * pName identifies the transaction; initiateTransaction passes "ClassName.method".
     */
    public CSSAPITransaction(String pName) {
        super(pName);
    }
}
