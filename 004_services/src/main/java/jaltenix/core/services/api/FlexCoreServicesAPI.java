package jaltenix.core.services.api;

import jaltenix.core.dataaccess.utils.FlexDataAccessUtils;

/**
 * Base of the core services APIs: each call runs in its own transaction and throws unchecked
 * exceptions only.
 */
public abstract class FlexCoreServicesAPI {

    protected FlexCoreServicesTransaction initiateTransaction(String pMethodName) {
        // The transaction name is the simple class name plus the method name, for example
        // "UserAPI.createUser".
        return new FlexCoreServicesTransaction(getClass().getSimpleName() + "." + pMethodName);
    }

    /**
     * The caller throws the returned exception. Checked exceptions come back as unchecked ones.
     */
    protected RuntimeException handleException(Exception pException) {
        return FlexDataAccessUtils.toRuntimeException(pException);
    }
}
