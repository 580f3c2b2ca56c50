package jaltenix.css.model.api.internal;

import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

/**
 * Runs an API call on the calling thread and tries it again, a second later, when it fails; the
 * failure of the last try is thrown.
 */
public abstract class InlineAPICallWithRetry {

    private static final String CLZ_NAM = InlineAPICallWithRetry.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    /**
     * The total number of tries is mRetries + 1; 0 means a single try.
     */
    private final int mRetries;

    /**
     * @param pRetries how many times a failed call is tried again
     */
    protected InlineAPICallWithRetry(int pRetries) {
        mRetries = pRetries;
    }

    protected abstract void invokeAPI();

    public void invoke() {
        final String methodName = "invoke";
        for (int attempt = 0;; attempt++) {
            try {
                invokeAPI();
                return;
            } catch (RuntimeException e) {
                // With mRetries = 2, the tries are attempts 0, 1 and 2, and the third failure is
                // thrown.
                if (attempt >= mRetries) {
                    throw e;
                }
                LOG.logWarning(methodName, e, "API call failed, retry {0} of {1}", attempt + 1, mRetries);
                FlexCommonUtils.sleep(1000L);
            }
        }
    }
}
