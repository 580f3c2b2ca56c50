package jaltenix.core.security.api.internal;

import jaltenix.core.dataaccess.api.internal.AbstractAPIExecutor;
import jaltenix.core.dataaccess.api.internal.GenericCall;
import jaltenix.core.dataaccess.api.internal.ScalingThreadPoolExecutor;
import jaltenix.core.dataaccess.exceptions.FlexValidationException;
import jaltenix.core.dataaccess.graphql.FlexGraphQLSchema;
import jaltenix.core.security.FlexCoreSecurityServicesConstants;
import jaltenix.core.security.FlexHttpURLConnection;
import jaltenix.core.security.api.FlexAppCallAPI;
import jaltenix.core.security.api.FlexServerRegistryAPI;
import jaltenix.core.security.api.RealmsAPI;
import jaltenix.core.security.api.TwoFactorAuthAPI;
import jaltenix.core.security.api.UserAPI;
import jaltenix.core.security.api.UserLoginAttemptsAPI;
import jaltenix.core.security.api.UserTokenAPI;
import jaltenix.core.security.graphql.FlexCoreSecurityServicesGraphQLSchemaBuilder;
import jaltenix.core.security.jdbc.generated.queries.user.FlxUserByUserTokenQueryResultRow;
import jaltenix.core.security.pojo.FlxRealmDataObject;
import jaltenix.core.security.pojo.FlxServerRegistryDataObject;
import jaltenix.core.security.pojo.FlxUserLoginAttemptsDataObject;
import jaltenix.core.security.pojo.InternalUserTokenKeyDataObject;
import jaltenix.core.security.pojo.SecureStringDataObject;
import jaltenix.core.security.pojo.TwoFactorAuthInput;
import jaltenix.core.security.pojo.UserAccountStatus;
import jaltenix.core.services.settings.FlexSettingsProviderFactory;
import jaltenix.core.services.settings.enums.ApplicationOwnerEnum;
import jaltenix.ff.common.core.context.FlexContext;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.userprofile.FlexUserProfile;
import jaltenix.ff.common.core.utils.FlexCommonUtils;
import jaltenix.ff.common.core.utils.FlexThreadFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

/**
 * API executor for the core security services.
 */
public class FlexCoreSecurityServicesAPIExecutor extends AbstractAPIExecutor
{
    private static final String CLZ_NAM = FlexCoreSecurityServicesAPIExecutor.class.getName();

    private static final FlexLogger              LOG  = FlexLogger.getLogger(CLZ_NAM);

    /**
     * Built eagerly at class load, so the thread pool exists before any caller reaches
     * singleton().
     */
    private static final FlexCoreSecurityServicesAPIExecutor sSingleton = new FlexCoreSecurityServicesAPIExecutor();

    /**
     * Static getter for singleton.
     *
     * @return
     */
    public static FlexCoreSecurityServicesAPIExecutor singleton()
    {
        return sSingleton;
    }

    //================= Instance Methods =================

    /**
     * Default Constructor.
     */
    private FlexCoreSecurityServicesAPIExecutor()
    {
        // Pool keeps 1 core thread, grows to at most 25, and lets idle threads go after 15
        // minutes; threads come from a FlexThreadFactory named "SecurityAPICall".
        mService = ScalingThreadPoolExecutor.newScalingThreadPool(1, 25, 15, TimeUnit.MINUTES,
                new FlexThreadFactory("SecurityAPICall", true));
    }

    /**
     * Startup bots
     */
    public void startup()
    {
        // Each bot is submitted as a long-running task, so all three permanently hold pool
        // threads, leaving at most 22 threads for API calls.
        String methodName = "startup";
        LOG.logInfoEntering(methodName);

        // The user, group, realm and login attempt graphs join the GraphQL schema.
        FlexGraphQLSchema.singleton().registerFlexSchemaBuilder(new FlexCoreSecurityServicesGraphQLSchemaBuilder());

        // The local realm and the internal user must exist before the first login; the internal
        // user is the one recorded as creating them.
        FlexUserProfile profile = FlexContext.singleton().getUserProfile();
        String userName = profile.getUserName();
        profile.setUserName(FlexCoreSecurityServicesConstants.FLEX_INTERNAL_USER_NAME);
        try
        {
            consume(RealmsAPI.class, RealmsAPI::ensureFlexLocalRealm);
            consume(UserAPI.class, UserAPI::createInternalUserOnStartup);
        }
        finally
        {
            profile.setUserName(userName);
        }

        // Start/kick off Server Heart Beat Bot.
        mService.submit(HeartBeatBot.singleton());

        // Start/kick off Expired Token Purge Bot
        mService.submit(ExpiredTokenPurgeBot.singleton());

        // Start/kick off InActive User Purge Bot
        mService.submit(InactivateUserPurgeBot.singleton());

        LOG.logInfoExiting(methodName);
    }

    /**
     * Shutdown bots
     */
    public void shutdown()
    {
        // Only signals each bot to stop; the executor itself is left running.
        String methodName = "shutdown";
        LOG.logInfoEntering(methodName);

        //--- Shutdown HeartBeatBot
        HeartBeatBot.singleton().stop();

        //--- Shutdown ExpiredTokenPurgeBot
        ExpiredTokenPurgeBot.singleton().stop();

        //--- Shutdown InactivateUserPurgeBot
        InactivateUserPurgeBot.singleton().stop();

        LOG.logInfoExiting(methodName);
    }

    /**
     * API executor that returns a result.
     *
     * @param pAPIClazz  Core API Class
     * @param pGetter Function to get get result
     * @return
     * @param <T> Return type
     * @param <C> Core API Type
     */
    public <T, C> T invoke(final Class<C> pAPIClazz, final Function<C, T> pGetter)
    {
        String methodName = "invoke";
        LOG.logFinestEntering(methodName, pAPIClazz, pGetter);

        T result = null;

        // Core API calls run on a pool thread rather than the caller's thread; future.get() blocks
        // until the call finishes.
        GenericCall<T, C> call = new GenericCall<>(pAPIClazz, pGetter);
        try
        {
            Future<T> future = mService.submit(call);
            result = future.get();
        }
        catch (Exception e)
        {
            // Any failure, including interruption or an ExecutionException wrapping the API's own
            // exception, goes to handleException; if it returns normally the result stays null.
            handleException(e);
        }

        LOG.logFinestExiting(methodName, result);

        return result;
    }

    /**
     * API executor that returns no result.  Runs in Background.
     *
     * @param pAPIClazz Core API Class
     * @param pGetter Function to do work
     * @param <C> Core API Type
     */
    public <C> void consumeBackground(final Class<C> pAPIClazz, final Consumer<C> pGetter)
    {
        String methodName = "consumeBackground";
        LOG.logFinestEntering(methodName, pAPIClazz, pGetter);

        // Fire-and-forget: only submission failures reach handleException, and errors thrown later
        // by the API call are not observed here.
        GenericCall<Void, C> call = new GenericCall<>(pAPIClazz, pGetter);
        try
        {
            mService.submit(call);
        }
        catch (Exception pE)
        {
            handleException(pE);
        }

        LOG.logFinestExiting(methodName);
    }

    /**
     * API executor that returns no result.
     *
     * @param pAPIClazz  Core API Class
     * @param pGetter Function to do work
     * @param <C> Core API Type
     */
    public <C> void consume(final Class<C> pAPIClazz, final Consumer<C> pGetter)
    {
        String methodName = "consume";
        LOG.logFinestEntering(methodName, pAPIClazz, pGetter);

        // Same as invoke but discards the result; the caller waits for completion.
        GenericCall<Void, ?> call = new GenericCall<>(pAPIClazz, pGetter);
        try
        {
            Future<Void> future = mService.submit(call);
            future.get();
        }
        catch (Exception pE)
        {
            handleException(pE);
        }

        LOG.logFinestExiting(methodName);
    }

    public void requestPasswordReset(String pUsername)
    {
        String methodName = "requestPasswordReset";
        LOG.logInfoEntering(methodName, pUsername);

        ApplicationOwnerEnum currentAppHostEnum = FlexSettingsProviderFactory.getInstance().getApplicationOwner();
        // Only the FD application owner sends the email itself; every other owner forwards the
        // request to FD over REST.
        if (currentAppHostEnum != ApplicationOwnerEnum.FD)
        {
            LOG.logInfo(methodName, "Call FlexDeploy to send password reset email.");
            // Need to make a rest call to FlexDeploy to initiate password reset email.
            FlexAppCallAPI flexAppCallAPI = new FlexAppCallAPI();
            // Path is /rest/core/user/requestpasswordreset/<owner name>/<username>, for example
            // .../requestpasswordreset/FD/jsmith when built from an owner named FD; the username
            // is appended as is.
            flexAppCallAPI.makeSystemAppCall(ApplicationOwnerEnum.FD, (
                    "/rest/core/user/requestpasswordreset/" +
                            FlexSettingsProviderFactory.getInstance().getApplicationOwner().name() +
                            "/" + pUsername), null, (FlexHttpURLConnection pFlexHttpURLConnection) ->
            {
                try
                {
                    pFlexHttpURLConnection.setRequestMethod(FlexHttpURLConnection.REST_METHOD.DELETE);
                    pFlexHttpURLConnection.connect();
                    // A non-200 response or an IOException is only logged, so the caller is never
                    // told the remote request failed.
                    if (pFlexHttpURLConnection.getResponseCode() != HttpURLConnection.HTTP_OK)
                    {
                        LOG.logWarning("processRequestPasswordReset", "Unable to send password reset request on " +
                                "remote server.");
                    }
                }
                catch (IOException e)
                {
                    LOG.logWarning("processRequestPasswordReset", e, "Failed to send password reset request on remote " +
                            "server.");
                }
                return null;
            });
        }
        else
        {
            LOG.logInfo(methodName, "Running in FlexDeploy, invoke API to send password reset email.");

            // Once server base URL and outgoing email are validated, request the password reset through UserAPI

            if (!FlexSettingsProviderFactory.getInstance().isServerBaseURLConfigured())
            {
                // Flex Deploy Server base URL is not configured.
                throw new FlexValidationException("FSEC-41104");
            }
            // Both settings are checked before queuing so a validation error reaches the caller
            // synchronously instead of being lost in the background task.
            if (!FlexSettingsProviderFactory.getInstance().isOutgoingEmailConfigurationValid())
            {
                // Outgoing email configuration is not valid.
                throw new FlexValidationException("FSEC-41101");
            }

            // URL is resolved on the calling thread and captured by the lambda, so the background
            // task sees the settings current at request time.
            String finalUrl = getFlexDeployURLWithAppContext();
            consumeBackground(UserAPI.class, t ->t.requestPasswordReset(pUsername, finalUrl));
        }

        LOG.logInfoExiting(methodName);
    }

    @NotNull
    private static String getFlexDeployURLWithAppContext()
    {
        String url = FlexSettingsProviderFactory.getInstance().getServerBaseURL();

        // If by any chance we end up with a base URL that might end up with an '/'
        if (url != null && url.endsWith("/"))
        {
            url = url.substring(0, url.length() - 1);
        }
        // A null base URL still concatenates, giving "null/<context root>".
        url = url + "/" + FlexSettingsProviderFactory.getInstance().getApplicationContextRoot();
        return url;
    }

    public void updateLastLoginTime(String pUserName)
    {
        // Empty or null user names are ignored silently rather than reaching the API.
        if(FlexCommonUtils.isNotEmpty(pUserName))
        {
            consume(UserAPI.class, t->t.updateLastLoginTime(pUserName));
        }
    }

    public void recordLoginAttempt(FlxUserLoginAttemptsDataObject pPojo, String pRealmName)
    {
        // Recording a login attempt must not fail the login, so any exception here is logged and
        // dropped.
        try
        {
            consume(UserLoginAttemptsAPI.class, t -> t.recordLoginAttempt(pPojo, pRealmName));
        }
        catch (Exception e)
        {
            LOG.logWarning("recordLoginAttempt", "Ignoring error while recording login attempt {0}. Exception - {1}",
                    pPojo, e);
        }
    }

    public void updateLastAccessedOnTimeAndOrigin(String pUserName, String pOrigin, String pTokenHash)
    {
        if(FlexCommonUtils.isNotEmpty(pUserName))
        {
            asInternalUserWhenAnonymous(() -> invoke(UserTokenAPI.class, t -> {
                t.updateLastAccessedOnTimeAndOrigin(pUserName, pOrigin, pTokenHash);
                return null;
            }));
        }
    }

    public void syncExtGroups(String pUserName, Collection<String> pExtGroups)
    {
        if(FlexCommonUtils.isNotEmpty(pUserName))
        {
            // Copies into a new list so the API never gets null and the caller's collection is not
            // shared with the pool thread.
            List<String> extGroups = new ArrayList<>();
            if(pExtGroups != null)
            {
                extGroups.addAll(pExtGroups);
            }
            consume(UserAPI.class, t -> t.syncExtGroups(pUserName,
                    extGroups));
        }
    }

    public void resetFailAttemptsAndLastFailedLoginTime(String pUserName)
    {
        if(FlexCommonUtils.isNotEmpty(pUserName))
        {
            asInternalUserWhenAnonymous(() -> invoke(UserAPI.class, t -> {
                t.resetFailAttemptsAndLastFailedLoginTime(pUserName);
                return null;
            }));
        }
    }

    public UserAccountStatus increaseFailAttemptsAndReturnTotalFailedAttempts(String pUserName)
    {
        // Returns null when the user name is empty or when invoke's exception handling returns
        // normally.
        UserAccountStatus usrAccStatus = null;
        if(FlexCommonUtils.isNotEmpty(pUserName))
        {
            usrAccStatus = asInternalUserWhenAnonymous(() -> invoke(UserAPI.class, t -> t.increaseFailAttemptsAndReturnTotalFailedAttempts
                    (pUserName)));
        }
        return usrAccStatus;
    }

    public boolean isValidCode(TwoFactorAuthInput pInput)
    {
        return asInternalUserWhenAnonymous(() -> invoke(TwoFactorAuthAPI.class, t -> t.isValidCode(pInput)));
    }

    public void removeUserRecoveryCode(Long pUserId)
    {
        asInternalUserWhenAnonymous(() -> invoke(TwoFactorAuthAPI.class, t -> {
            t.removeUserRecoveryCode(pUserId);
            return null;
        }));
    }

    /**
     * The realms and the two-factor login keep the failed-login, recovery-code and token-access
     * records, and a password reset request makes the internal user's token for the FD
     * application, while the request has no user yet; the rows they write are then recorded as
     * written by the internal user.
     */
    public static <T> T asInternalUserWhenAnonymous(Supplier<T> pCall)
    {
        FlexUserProfile profile = FlexContext.singleton().getUserProfile();
        if (profile.getUserName() != null)
        {
            return pCall.get();
        }
        profile.setUserName(FlexCoreSecurityServicesConstants.FLEX_INTERNAL_USER_NAME);
        try
        {
            return pCall.get();
        }
        finally
        {
            profile.setUserName(null);
        }
    }

    public FlxUserByUserTokenQueryResultRow getUserDetailByToken(String pUserNameOrToken, String pCredentialsOrToken)
    {
        return invoke(UserTokenAPI.class, t -> t.getUserDetailByToken(pUserNameOrToken, pCredentialsOrToken));
    }

    public List<FlxRealmDataObject> getAllRealms()
    {
        return invoke(RealmsAPI.class, RealmsAPI::getAllRealms);
    }

    public SecureStringDataObject loadToken(InternalUserTokenKeyDataObject pKey)
    {
       return invoke(UserTokenAPI.class, t -> t.loadToken(pKey));
    }

    public String getBaseUrlForApplicationOwner(ApplicationOwnerEnum appOwner)
    {
        // Read uncached so the value is always fresh from the server registry.
        return invoke(FlexServerRegistryAPI.class, t ->
                t.getBaseUrlForApplicationOwnerUncached(appOwner));
    }

    public List<FlxServerRegistryDataObject> getServerRegistryUncached()
    {
        return invoke(FlexServerRegistryAPI.class,t -> t.getServerRegistryUncached());
    }
    //================= Instance Variables =================

    private final ExecutorService                mService;
}
