package jaltenix.core.security.api.internal;

import jaltenix.core.dataaccess.api.internal.PeriodicTaskRunner;
import jaltenix.core.security.api.UserTokenAPI;
import jaltenix.core.services.settings.FlexSettingsProviderFactory;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.time.Duration;

/**
 * Bot that runs in the background to clean expired tokens
 */
public class ExpiredTokenPurgeBot extends PeriodicTaskRunner
{
    //================= Internal Constants =================

    private static final String CLZ_NAM = ExpiredTokenPurgeBot.class.getName();

    private static final FlexLogger   LOG = FlexLogger.getLogger(CLZ_NAM);

    //================= Static Methods =================

    public static ExpiredTokenPurgeBot singleton()
    {
        return sSingleton;
    }

    //================= Instance Methods =================

    /**
     * Private Default constructor for singleton.
     */
    private ExpiredTokenPurgeBot()
    {
        // Runs the purge every 30 minutes (30 * 60 * 1000 = 1,800,000 ms) once startupDelay has
        // returned.
        super(Duration.ofMinutes(30).toMillis());
    }

    @Override
    protected String getDefaultUserName()
    {
        // Name the runner uses as its user identity when no other user is supplied.
        return "ExpiredTokenPurgeBot";
    }

    @Override
    protected void startupDelay()
    {
        String methodName = "startupDelay";
        LOG.logInfoEntering(methodName);

        // Wait a few second (to let initialization finish) before starting cycle
        FlexCommonUtils.sleep(Duration.ofSeconds(30).toMillis());
        // Loops until getInstance() stops throwing, retrying once a minute with no upper bound, so
        // the first purge never runs before a settings provider is registered.
        boolean settingsAvailable = false;
        while (!settingsAvailable)
        {
            try
            {
                FlexSettingsProviderFactory.getInstance();
                settingsAvailable = true;
            }
            catch (Exception pE)
            {
                LOG.logInfo(methodName, "**** Waiting for Settings Provider to register. ****");
                FlexCommonUtils.sleep(Duration.ofMinutes(1).toMillis());
            }
        }

        LOG.logInfoExiting(methodName);
    }

    /**
     * Exceptions from clearExpiredTokens propagate to the runner rather than being handled here.
     */
    @Override
    protected void periodicTaskInvoke0()
    {
        // Do the actual purging
        // No need to try/catch as runner will do that for us
        new UserTokenAPI().clearExpiredTokens();
    }

    /**
     * Static initializer runs when the class is first loaded, so singleton() always returns this
     * one instance; it must stay the only construction site since the constructor is private.
     */
    private static final ExpiredTokenPurgeBot   sSingleton = new ExpiredTokenPurgeBot();
}
