package jaltenix.core.services.api;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;

/**
 * A transaction of the core services APIs.
 */
public class FlexCoreServicesTransaction extends FlexTransaction {

    /**
     * The name labels the transaction, for example as built by initiateTransaction.
     */
    public FlexCoreServicesTransaction(String pName) {
        super(pName);
    }
}
