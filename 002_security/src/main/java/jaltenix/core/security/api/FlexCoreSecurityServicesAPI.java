package jaltenix.core.security.api;

import jaltenix.core.dataaccess.exceptions.FlexFrameworkException;
import jaltenix.core.dataaccess.exceptions.FlexMessages;
import jaltenix.core.security.FlexCoreSecurityServicesMessages;
import jaltenix.ff.common.core.logging.FlexLogger;

/**
 * Base of the core security services APIs: each method runs in its own transaction.
 */
public abstract class FlexCoreSecurityServicesAPI {
	private static final String CLZ_NAM = FlexCoreSecurityServicesAPI.class.getName();
	private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

	static {
		// Registered once, when the first API class loads, so the messages of the exceptions these
		// APIs throw can be resolved.
		FlexMessages.registerMessagesBundle(FlexCoreSecurityServicesMessages.MESSAGES_BUNDLE);
	}

	protected FlexCoreSecurityServicesTransaction initiateTransaction(String pMethodName) {
		// Named after the concrete API and method, e.g. "RealmsAPI.getRealm".
		return new FlexCoreSecurityServicesTransaction(getClass().getSimpleName() + "." + pMethodName);
	}

	/**
	 * The exception to throw for one caught in an API method: unchecked ones as they are, others
	 * wrapped.
	 */
	protected RuntimeException handleException(Exception pException) {
		LOG.logFine("handleException", "API call failed", pException);
		if (pException instanceof RuntimeException runtimeException) {
			return runtimeException;
		}
		return new FlexFrameworkException(pException);
	}
}
