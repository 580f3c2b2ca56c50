/*
 * REST endpoints under "v2" that sign users in through Apache Shiro, check second-factor codes,
 * start and complete password resets, and log out. login builds a login-attempt record that starts
 * as FAILED. It then takes one of several paths: a recovery-code request, a password-only login, a
 * remembered-device login, a login with a code, or a first step that checks the password and
 * answers 209 to ask for a code. Its finally block records the attempt for every path except the
 * recovery-code request and that 209 step. Wrong codes from both login and validateAuthCode go
 * through wrongAuthCodeResponse, which counts failures and may lock the account. Successful logins
 * copy the user's details into the FlexContext user profile.
 */
package jaltenix.core.ws.rest;

import jaltenix.core.security.FlexCoreSecurityServicesConstants;
import jaltenix.core.security.api.TwoFactorAuthAPI;
import jaltenix.core.security.api.UserAPI;
import jaltenix.core.security.api.internal.FlexCoreSecurityServicesAPIExecutor;
import jaltenix.core.security.cache.UserDetailsCache;
import jaltenix.core.security.enums.LoginSourceEnum;
import jaltenix.core.security.enums.LoginStatusEnum;
import jaltenix.core.security.enums.LoginTwoFactorTypeEnum;
import jaltenix.core.security.exceptions.FlexUserLockedException;
import jaltenix.core.security.pojo.ConfirmPasswordInput;
import jaltenix.core.security.pojo.FlxTwoFactorAuthDeviceDataObject;
import jaltenix.core.security.pojo.FlxUserDataObject;
import jaltenix.core.security.pojo.FlxUserLoginAttemptsDataObject;
import jaltenix.core.security.pojo.ResetPasswordInput;
import jaltenix.core.security.pojo.TwoFactorAuthInput;
import jaltenix.core.security.pojo.UserAccountStatus;
import jaltenix.core.security.shiro.FlexShiroIntegration;
import jaltenix.core.services.settings.FlexSettingsProviderFactory;
import jaltenix.core.ws.rest.pojo.LoginDataObject;
import jaltenix.core.ws.rest.pojo.RequestPasswordResetInput;
import jaltenix.ff.common.core.context.FlexContext;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.userprofile.FlexUserProfile;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.sql.Timestamp;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.subject.Subject;

@Path("v2")
@Consumes(MediaType.APPLICATION_JSON)
public class FlexLoginREST extends FlexRESTAPI {
  private static final String CLZ_NAM = FlexLoginREST.class.getName();
  private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

  /**
   * One message serves unknown users, inactive accounts, wrong passwords and most exceptions, so
   * the caller cannot tell which of these cases occurred.
   */
  private static final String DEFAULT_LOGIN_ERROR = "Invalid username/password or password is expired";

  @POST
  @Path("login")
  public Response login(LoginDataObject pPojo) {
    final String methodName = "login";
    LOG.logInfoEntering(methodName);
    Response response;
    // Read before the try block because both the catch and finally blocks branch on it.
    Boolean sendBackupCode = pPojo.getSendBackupCode();
    // Created outside the try block so that the finally block can record it even when a step
    // throws.
    FlxUserLoginAttemptsDataObject loginAttempt = new FlxUserLoginAttemptsDataObject();
    try {
      Boolean rememberMe = pPojo.getRememberMe();
      String username = pPojo.getUsername();
      String password = pPojo.getPassword();
      String fingerprint = pPojo.getFingerprint();
      String deviceIdentification = pPojo.getDeviceIdentification();
      String code = pPojo.getAuthCode();
      Boolean rememberDevice = pPojo.getRememberDevice();
      String sharedSecretKey = pPojo.getSharedSecretKey();

      loginAttempt.setAttemptedOn(new Timestamp(System.currentTimeMillis()));
      loginAttempt.setFingerprint(fingerprint);
      String xForwardedForIP = mHttpRequest.getHeader("X-Forwarded-For");
      String ipAddressRequestCameFrom = mHttpRequest.getRemoteAddr();
      // X-Forwarded-For may list a chain of comma-separated hops; only the text before the first
      // comma is kept. The socket's remote address is used only when the header is absent.
      String ip = xForwardedForIP != null ? xForwardedForIP.split(",")[0] : ipAddressRequestCameFrom;
      loginAttempt.setIpAddress(ip);
      loginAttempt.setLoginSource(LoginSourceEnum.UI);
      loginAttempt.setUserName(username);
      // Pessimistic defaults: every path that ends in failure, including exceptions, leaves FAILED
      // and NONE in place, and only the success paths overwrite them.
      loginAttempt.setStatus(LoginStatusEnum.FAILED);
      loginAttempt.setTwoFactorAuth(LoginTwoFactorTypeEnum.NONE);


      TwoFactorAuthAPI twoFactorAuthAPI = new TwoFactorAuthAPI();
      // A recovery-code request returns 200 without checking the password, and the finally block
      // skips recording it.
      if (sendBackupCode) {
        LOG.logInfo(methodName, "User requested recovery code.");
        twoFactorAuthAPI.sendBackupCode(username);
        Response backupCodeResponse = Response.ok().build();
        LOG.logInfoExiting(methodName, backupCodeResponse);
        return backupCodeResponse;
      }

      boolean twoFactorAuthenticationEnabled = new TwoFactorAuthAPI().isTwoFactorAuthEnabled(username);
      if (!twoFactorAuthenticationEnabled) {
        UsernamePasswordToken passwordToken = new UsernamePasswordToken(username, password, rememberMe);
        Subject subject = SecurityUtils.getSubject();

        // Shiro throws here on bad credentials, so execution jumps to the catch block and the
        // caller gets a 401 with the generic message.
        subject.login(passwordToken);

        FlxUserDataObject user = UserDetailsCache.singleton().getUserDetails(username);
        // The realm accepted the credentials but there is no local user record. Either the session
        // is cleared with a 401, or, when just-in-time creation is allowed, the attempt counts as
        // a success and the caller is redirected to the new-user URL.
        boolean userDoesNotExist = user == null || user.getUserId() == null;
        if (userDoesNotExist) {
          if (FlexSettingsProviderFactory.getInstance().isJITUserCreationDisabled()) {
            clearSessionAndLogout();
            response = Response.ok(DEFAULT_LOGIN_ERROR).status(Response.Status.UNAUTHORIZED).build();
          } else {
            LOG.logInfo(methodName, "No user found, redirecting to NEW_USER_URL: " + FlexSettingsProviderFactory.getInstance().getNewUserURL());
            loginAttempt.setStatus(LoginStatusEnum.SUCCESS);
            response = redirectTo(FlexSettingsProviderFactory.getInstance().getNewUserURL());
          }
        } else {
          // Only an explicit FALSE counts as inactive; a null flag is treated as active.
          if (Boolean.FALSE.equals(user.getIsActive())) {
            clearSessionAndLogout();
            response = Response.ok(DEFAULT_LOGIN_ERROR).status(Response.Status.UNAUTHORIZED).build();
          } else {
            loginAttempt.setStatus(LoginStatusEnum.SUCCESS);
            updateUserProfile(user, true);
            response = Response.ok().build();
          }
        }
      } else {
        LOG.logInfo(methodName, "2FA is enabled for {0}", username);
        // An unknown user here makes user.getUserId() below throw, which ends in the catch block's
        // generic 401.
        FlxUserDataObject user = UserDetailsCache.singleton().getUserDetails(username);

        // A device counts as remembered by user id, fingerprint and device identification; when it
        // matches, the password alone completes the login and the attempt is marked REMEMBERED.
        boolean isRememberedDeviceFor2FA = twoFactorAuthAPI.isRememberedDevice(username, new FlxTwoFactorAuthDeviceDataObject(user.getUserId(), fingerprint, deviceIdentification));
        if (isRememberedDeviceFor2FA) {
          LOG.logInfo(methodName, "Device previously remembered for {0}, proceed with login using user/password combination.", username);
          UsernamePasswordToken passwordToken = new UsernamePasswordToken(username, password, rememberMe);
          Subject subject = SecurityUtils.getSubject();

          subject.login(passwordToken);

          updateUserProfile(user, true);
          loginAttempt.setStatus(LoginStatusEnum.SUCCESS);
          loginAttempt.setTwoFactorAuth(LoginTwoFactorTypeEnum.REMEMBERED);
          response = Response.ok().build();
        } else if (!FlexCommonUtils.isEmpty(code)) {
          loginAttempt.setTwoFactorAuth(LoginTwoFactorTypeEnum.OTP);
          TwoFactorAuthInput twoFactorAuthInput = new TwoFactorAuthInput();
          twoFactorAuthInput.setAuthCode(code);
          twoFactorAuthInput.setDevice(new FlxTwoFactorAuthDeviceDataObject(user.getUserId(), fingerprint, deviceIdentification));
          twoFactorAuthInput.setRememberDevice(rememberDevice);
          twoFactorAuthInput.setUsername(username);
          twoFactorAuthInput.setSharedSecretKey(sharedSecretKey);

          // The remember-device flag and shared secret travel to the executor together with the
          // code.
          boolean success = FlexCoreSecurityServicesAPIExecutor.singleton().isValidCode(twoFactorAuthInput);
          if (success) {
            UsernamePasswordToken passwordToken = new UsernamePasswordToken(username, password, rememberMe);
            Subject subject = SecurityUtils.getSubject();

            subject.login(passwordToken);

            updateUserProfile(user, true);
            loginAttempt.setStatus(LoginStatusEnum.SUCCESS);
            response = Response.ok().build();
          } else {
            response = wrongAuthCodeResponse(username, user.getUserId());
          }
        } else {
          // First step of a two-factor login without a code: the password is checked without a
          // Shiro login. The context profile is filled without roles before the check, and the
          // check receives only the password.
          ConfirmPasswordInput confirmPassword = new ConfirmPasswordInput(password);
          updateUserProfile(user, false);
          boolean validPassword = new UserAPI().checkCurrentUserPassword(confirmPassword, false);
          if (!validPassword) {
            // Returned early, but the finally block still runs. At this point the type is still
            // NONE, so the attempt is recorded as FAILED.
            Response invalidPasswordResponse = Response.ok(DEFAULT_LOGIN_ERROR).status(Response.Status.UNAUTHORIZED).build();
            LOG.logInfoExiting(methodName, invalidPasswordResponse);
            return invalidPasswordResponse;
          }
          loginAttempt.setTwoFactorAuth(LoginTwoFactorTypeEnum.OTP);
          // Status 209 tells the client to resend with a code. Setting the type to OTP while the
          // code is empty makes the finally block skip recording this step; the follow-up request
          // that carries the code is recorded instead.
          response = Response.ok("Two factor authentication code required").status(209).build();
        }
      }
    } catch (Exception pExc) {
      // A lock takes priority over everything else. A failed recovery-code request returns the
      // exception message with a 500, and any other failure returns the generic 401.
      if (pExc instanceof FlexUserLockedException) {
        LOG.logFinest(methodName, "Login exception", pExc);
        response = lockedAccountResponse();
      } else if (sendBackupCode) {
        LOG.logFinest(methodName, "2FA backup code exception", pExc);
        response = Response.ok(pExc.getMessage()).status(Response.Status.INTERNAL_SERVER_ERROR).build();
      } else {
        LOG.logFinest(methodName, "Login exception", pExc);
        response = Response.ok(DEFAULT_LOGIN_ERROR).status(Response.Status.UNAUTHORIZED).build();
      }
    } finally {
      // The attempt is recorded unless it was a recovery-code request, or unless no code was sent
      // and the type is OTP, which is only the 209 step. Example: a code was sent and validation
      // threw; the type is OTP but the code is non-empty, so a FAILED attempt is recorded.
      if (!sendBackupCode && (!FlexCommonUtils.isEmpty(pPojo.getAuthCode()) || !LoginTwoFactorTypeEnum.OTP.equals(loginAttempt.getTwoFactorAuth()))) {
        String realmName = null;
        if (LoginStatusEnum.SUCCESS.equals(loginAttempt.getStatus())) {
          Subject subject = SecurityUtils.getSubject();
          // The session id is only read after a successful login, when the subject has a session
          // tied to the signed-in user.
          loginAttempt.setSessionId((String) subject.getSession().getId());
          if (subject.getPrincipals() != null) {
            Set<String> realms = subject.getPrincipals().getRealmNames();
            // Only the first realm name is recorded when the principals carry several.
            realmName = realms.iterator().next();
          }
        }
        FlexCoreSecurityServicesAPIExecutor.singleton().recordLoginAttempt(loginAttempt, realmName);
      }
    }

    LOG.logInfoExiting(methodName, response);
    return response;
  }

  @POST
  @Path("login/validate-auth-code")
  public Response validateAuthCode(Map<String, Object> pPayload) {
    final String methodName = "validateAuthCode";
    LOG.logInfoEntering(methodName);
    Response response = null;
    boolean success = false;
    try {
      // A value of the wrong type makes these casts throw, and the caller gets the 401 from the
      // catch block.
      String code = (String) pPayload.get("authCode");
      String fingerprint = (String) pPayload.get("fingerprint");
      String deviceIdentification = (String) pPayload.get("deviceIdentification");
      String username = (String) pPayload.get("username");
      Boolean rememberDevice = (Boolean) pPayload.get("rememberDevice");
      // The shared secret key is optional; when it is absent, null is passed on.
      String sharedSecretKey = pPayload.containsKey("sharedSecretKey") ? (String) pPayload.get("sharedSecretKey") : null;

      FlxUserDataObject user = UserDetailsCache.singleton().getUserDetails(username);
      boolean userDoesNotExist = user == null || user.getUserId() == null;
      if (userDoesNotExist) {
        // Unlike login, this endpoint answers an unknown user with a distinct 400 message.
        response = Response.ok("User does not exist").status(Response.Status.BAD_REQUEST).build();
        LOG.logInfoExiting(methodName, response);
        return response;
      }

      TwoFactorAuthInput twoFactorAuthInput = new TwoFactorAuthInput();
      twoFactorAuthInput.setAuthCode(code);
      twoFactorAuthInput.setDevice(new FlxTwoFactorAuthDeviceDataObject(user.getUserId(), fingerprint, deviceIdentification));
      twoFactorAuthInput.setRememberDevice(rememberDevice);
      twoFactorAuthInput.setUsername(username);
      twoFactorAuthInput.setSharedSecretKey(sharedSecretKey);

      success = FlexCoreSecurityServicesAPIExecutor.singleton().isValidCode(twoFactorAuthInput);
      if (!success) {
        response = wrongAuthCodeResponse(username, user.getUserId());
      } else {
        response = Response.ok().build();
      }
    } catch (Exception pExc) {
      LOG.logFinest(methodName, "Login exception", pExc);
      response = Response.ok("Invalid username, password, or OTP").status(Response.Status.UNAUTHORIZED).build();
      success = false;
    }

    LOG.logInfoExiting(methodName, response);
    return response;
  }

  @POST
  @Path("login/request-password-reset")
  public Response requestPasswordReset(@Context HttpServletRequest httpRequest, RequestPasswordResetInput pInput) {
    final String methodName = "requestPasswordReset";
    LOG.logInfoEntering("requestPasswordReset");
    Response response = null;
    try {
      // A null body or an empty username becomes a 400 carrying the exception's message; every
      // other failure becomes a 500.
      if (pInput == null || FlexCommonUtils.isEmpty(pInput.getUsername())) {
        throw new IllegalArgumentException("Username is required");
      }
      LOG.logInfo("requestPasswordReset", "Password reset being requested for user {0} on remote addr {1}", pInput.getUsername(), httpRequest.getRemoteAddr());
      FlexCoreSecurityServicesAPIExecutor.singleton().requestPasswordReset(pInput.getUsername());
      // The same confirmation text is returned for any username that the executor call does not
      // reject.
      response = Response.ok("An email with a password reset link has been sent to the account for the provided username.").build();
    } catch (IllegalArgumentException iae) {
      response = Response.status(Response.Status.BAD_REQUEST).entity(iae.getMessage()).build();
    } catch (Exception e) {
      response = Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity("Unable to send forgot password email: " + e.getMessage()).build();
    }
    LOG.logInfoExiting("requestPasswordReset", response);
    return response;
  }

  @POST
  @Path("login/password-reset")
  public Response resetPassword(ResetPasswordInput pInput) {
    final String methodName = "resetPassword";
    LOG.logInfoEntering("resetPassword");
    Response response = null;
    try {
      // no user is signed in: the password change is recorded as made by the internal user
      FlexCoreSecurityServicesAPIExecutor.asInternalUserWhenAnonymous(() -> {
        // The lambda returns null because the wrapper runs a task that returns a value and no
        // result is needed.
        new UserAPI().resetUserPassword(pInput);
        return null;
      });
      response = Response.ok("Your password has been reset").build();
    } catch (Exception e) {
      response = Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity("Error occurred resetting password: " + e.getMessage()).build();
    }
    LOG.logInfoExiting("resetPassword", response);
    return response;
  }

  @POST
  @Path("logout")
  @Override
  public void restAPILogout() {
    super.restAPILogout();
  }

  /**
   * Counts a wrong second-factor code against the user; the attempt that locks the account also
   * removes its recovery code.
   */
  private Response wrongAuthCodeResponse(String pUsername, Long pUserId) {
    // The call increments the stored failure count and reports whether the account is now locked.
    // While it is not locked, the caller gets a plain 401 saying the code is invalid.
    UserAccountStatus userStatus = FlexCoreSecurityServicesAPIExecutor.singleton().increaseFailAttemptsAndReturnTotalFailedAttempts(pUsername);
    if (userStatus.isLocked()) {
      FlexCoreSecurityServicesAPIExecutor.singleton().removeUserRecoveryCode(pUserId);
      return lockedAccountResponse();
    }
    return Response.ok("Invalid Authentication Code").status(Response.Status.UNAUTHORIZED).build();
  }

  /**
   * Builds the 401 lock message from settings. When an auto-unlock duration is configured, the
   * template that includes it is used; otherwise the plain template is used. Both values are
   * always passed to String.format, which ignores arguments the chosen template does not use.
   * Example: with 5 allowed attempts and an unlock duration of 30, the duration template receives
   * 5 and 30.
   */
  private static Response lockedAccountResponse() {
    int maxFailedLoginAttempts = FlexSettingsProviderFactory.getInstance().getFailedLoginAttemptsBeforeAccountLock();
    Integer unlockDuration = FlexSettingsProviderFactory.getInstance().getUserAutoUnlockDuration();
    String message = unlockDuration == null ? FlexCoreSecurityServicesConstants.USER_LOCKED_ERROR_MESSAGE :
        FlexCoreSecurityServicesConstants.USER_LOCKED_WITH_UNLOCK_DURATION_ERROR_MESSAGE;
    return Response.ok(String.format(message, maxFailedLoginAttempts, unlockDuration)).status(Response.Status.UNAUTHORIZED).build();
  }

  /**
   * Copies name, email and internal id into the context profile. Roles are loaded from the Shiro
   * integration only when pSetRoles is true, which is after a completed login. They are wrapped so
   * the profile's collection cannot be modified through it.
   */
  private void updateUserProfile(FlxUserDataObject pUser, boolean pSetRoles) {
    FlexUserProfile userProfile = FlexContext.singleton().getUserProfile();
    userProfile.setFirstName(pUser.getFirstName());
    userProfile.setLastName(pUser.getLastName());
    userProfile.setUserName(pUser.getUserName());
    userProfile.setEmail(pUser.getEmail());
    userProfile.setUserInternalId(pUser.getUserId());
    if (pSetRoles) {
      userProfile.setRoles(Collections.unmodifiableCollection(new FlexShiroIntegration().getUserExternalAndInternalFlexGroups()));
    }
  }
}
