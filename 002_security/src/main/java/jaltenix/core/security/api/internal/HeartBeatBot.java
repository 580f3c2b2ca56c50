package jaltenix.core.security.api.internal;

import jaltenix.core.dataaccess.api.internal.PeriodicTaskRunner;
import jaltenix.core.security.api.FlexServerRegistryAPI;
import jaltenix.core.services.settings.FlexSettingsProviderFactory;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.time.Duration;

/**
 * Bot that runs in the background to record in the server registry, every minute, that this server
 * is alive and at which base URL.
 */
public class HeartBeatBot extends PeriodicTaskRunner
{
    private static final String CLZ_NAM = HeartBeatBot.class.getName();

    private static final FlexLogger   LOG = FlexLogger.getLogger(CLZ_NAM);

    public static HeartBeatBot singleton()
    {
        return sSingleton;
    }

    private HeartBeatBot()
    {
        // One minute (60,000 ms) between heartbeats.
        super(Duration.ofMinutes(1).toMillis());
    }

    @Override
    protected String getDefaultUserName()
    {
        return "HeartBeatBot";
    }

    @Override
    protected void startupDelay()
    {
        String methodName = "startupDelay";
        LOG.logInfoEntering(methodName);

        // Wait a few second (to let initialization finish) before starting cycle
        FlexCommonUtils.sleep(Duration.ofSeconds(30).toMillis());
        // Retries once a minute until getInstance stops throwing. There is no limit, so without a
        // settings provider this waits indefinitely.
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
     * Nothing is recorded while the server base URL is not configured.
     */
    @Override
    protected void periodicTaskInvoke0()
    {
        // Checked on every cycle, so configuring the base URL later starts the heartbeats without
        // a restart.
        if (FlexSettingsProviderFactory.getInstance().isServerBaseURLConfigured())
        {
            new FlexServerRegistryAPI().recordHeartBeat(getHostName());
        }
    }

    private static String getHostName()
    {
        try
        {
            return InetAddress.getLocalHost().getHostName();
        }
        catch (UnknownHostException e)
        {
            // If the local host name cannot be resolved, the heartbeat is still recorded under
            // "localhost".
            return "localhost";
        }
    }

    /**
     * Declared after LOG, so LOG is already initialized when this constructor runs.
     */
    private static final HeartBeatBot   sSingleton = new HeartBeatBot();
}
