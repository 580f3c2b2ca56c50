package jaltenix.core.security.api.internal;

import jaltenix.core.dataaccess.api.internal.PeriodicTaskRunner;
import jaltenix.core.security.api.UserAPI;
import jaltenix.core.services.settings.FlexSettingsProviderFactory;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.time.Duration;

/**
 * Bot that runs in the background to make user inactive if they are not logging in.
 */
public class InactivateUserPurgeBot extends PeriodicTaskRunner
{
    //================= Internal Constants =================

    private static final String CLZ_NAM = InactivateUserPurgeBot.class.getName();

    private static final FlexLogger   LOG = FlexLogger.getLogger(CLZ_NAM);

    //================= Static Methods =================

    public static InactivateUserPurgeBot singleton()
    {
        return sSingleton;
    }

    //================= Instance Methods =================

    /**
     * Private Default constructor for singleton.
     */
    private InactivateUserPurgeBot()
    {
        // Runs once per day (86,400,000 ms) after startupDelay returns.
        super(Duration.ofDays(1).toMillis());
    }

    @Override
    protected String getDefaultUserName()
    {
        // Name the runner uses as its user identity when no other user is supplied.
        return "InactivateUserPurgeBot";
    }

    @Override
    protected void startupDelay()
    {
        String methodName = "startupDelay";
        LOG.logInfoEntering(methodName);

        // Wait a few second (to let initialization finish) before starting cycle
        FlexCommonUtils.sleep(Duration.ofSeconds(30).toMillis());
        // Loops until getInstance() stops throwing, retrying once a minute with no upper bound, so
        // no deactivation runs before a settings provider is registered.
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
     * Exceptions from inactivateUsersWithNoRecentLoginActivity propagate to the runner rather than
     * being handled here.
     */
    @Override
    protected void periodicTaskInvoke0()
    {
        // Do the actual deactivation.
        // No need to try/catch as runner will do that for us
        new UserAPI().inactivateUsersWithNoRecentLoginActivity();
    }

    /**
     * Static initializer runs when the class is first loaded, so singleton() always returns this
     * one instance; it must stay the only construction site since the constructor is private.
     */
    private static final InactivateUserPurgeBot   sSingleton = new InactivateUserPurgeBot();
}
