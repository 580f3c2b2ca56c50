/*
 * Shiro session listener that, when a session starts, replaces its timeout with the configured
 * inactivity timeout, converted from seconds to milliseconds. Session stop and expiration are only
 * logged.
 */
package jaltenix.core.security.shiro.extension;

import jaltenix.core.services.settings.FlexSettingsProviderFactory;
import jaltenix.ff.common.core.logging.FlexLogger;

import org.apache.shiro.session.Session;
import org.apache.shiro.session.SessionListener;

public class FlexShiroSessionListener implements SessionListener
{
    private static final String CLZ_NAM = FlexShiroSessionListener.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    public void onStart(Session pSession)
    {
        String methodName = "onStart";
        LOG.logFinestEntering(methodName);

        // Override session timeout with the configured inactivity timeout.
        int timeout = getSessionInactivityTimeoutMillis();

        LOG.logInfo(methodName, "Session created, adjust timeout to {0} milliseconds.", timeout);
        // This runs for every new session, so the configured value overwrites whatever timeout the
        // session started with.
        pSession.setTimeout(timeout);

        LOG.logFinestExiting(methodName);
    }

    public void onStop(Session pSession)
    {
        String methodName = "onStop";
        LOG.logInfo(methodName, "Session stopped {0}", pSession);
    }

    public void onExpiration(Session pSession)
    {
        String methodName = "onExpiration";
        LOG.logInfo(methodName, "Session expired {0}", pSession);
    }

    private int getSessionInactivityTimeoutMillis()
    {
        String methodName = "getSessionInactivityTimeoutMillis";
        int timeout = FlexSettingsProviderFactory.getInstance().getSessionInactivityTimeout();
        // A setting of 0 is replaced by 300 seconds; any other value, including a negative one,
        // passes through unchanged.
        if(timeout == 0)
        {
            LOG.logWarning("getSessionInactivityTimeoutMillis", "Session timeout is invalid - default to 300 (5 minutes). This should be corrected in FlexSettingsProvider");
            timeout = 300;
        }

        // Example: a setting of 1800 becomes 1800000 ms, and the 0 fallback becomes 300000 ms, the
        // unit Session.setTimeout takes.
        timeout = timeout * 1000;//seconds to milliseconds
        return timeout;
    }
}
