package jaltenix.core.ws.rest;

import jaltenix.core.dataaccess.exceptions.FlexAPIException;
import jaltenix.core.dataaccess.exceptions.FlexRowNotFoundException;
import jaltenix.core.dataaccess.exceptions.FlexSecurityViolationException;
import jaltenix.core.security.api.internal.FlexCoreSecurityServicesAPIExecutor;
import jaltenix.core.security.cache.UserDetailsCache;
import jaltenix.core.security.cache.UserLastLoginCache;
import jaltenix.core.security.pojo.FlxUserDataObject;
import jaltenix.core.security.shiro.FlexShiroIntegration;
import jaltenix.core.security.shiro.subject.FlexShiroSubjectUtils;
import jaltenix.core.ws.rest.pojo.RestErrorResponse;
import jaltenix.ff.common.core.context.FlexContext;
import jaltenix.ff.common.core.context.NamedContext;
import jaltenix.ff.common.core.exceptions.FlexCheckedException;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.userprofile.FlexUserProfile;
import jaltenix.ff.common.core.utils.FlexCommonUtils;
import jaltenix.ff.common.core.utils.FlexDateTimeUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.Supplier;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;
import javax.ws.rs.core.UriBuilder;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.Subject;

/**
 * This class represents a rather generic REST API Controller that can be then leveraged by the more specific controllers.
 * <p>
 * Security is handled through Shiro.
 *
 */
public class FlexRESTAPI
{
   private static final String CLZ_NAM = FlexRESTAPI.class.getName();
   private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

   @Context
   protected HttpServletRequest mHttpRequest;

   /**
    * Retrieve the stored user profile
    *
    * @return UserProfile
    */
   protected FlexUserProfile getUserProfile() {
      return FlexContext.singleton().getUserProfile();
   }

   /**
    * This method takes care of most of the setup required to make every REST WS call work: it bootstraps the call context and fills the
    * user profile of the current user. Subclasses should reference the userProfile rather than the security framework directly. Note:
    * Usually, this setup method is called before doing any work.
    */
   protected void setup() {
      String methodName = "setup";
      LOG.logFinestEntering(methodName);

      // Ensure that the root context has been properly bootstrapped with the
      // request related attributes we know of so far!
      final NamedContext flexContext = FlexContext.singleton().getFlexFoundationContext();
      // A fresh id is generated on every call, replacing any id already in this thread's root
      // context.
      flexContext.putString("callContextId", UUID.randomUUID().toString());

      // Ascertain we have the current user from the security subject
      String userName = getUserName();
      if (FlexCommonUtils.isNotEmpty(userName)) {
         FlexUserProfile userProfile = FlexContext.singleton().getUserProfile();
         // Fetch additional details - typically, user_id
         FlxUserDataObject user = UserDetailsCache.singleton().getUserDetails(userName);
         // With no cached details, the profile keeps whatever internal id and names it already
         // held; only the user name is set.
         if (user != null) {
            userProfile.setUserInternalId(user.getUserId());
            userProfile.setFirstName(user.getFirstName());
            userProfile.setLastName(user.getLastName());
            userProfile.setEmail(user.getEmail());
         }

         userProfile.setUserName(userName);

         // Only the profile's user name is replaced by the header value. The last-login update,
         // group sync and role lookup below still use the subject's user name.
         if ("flex_internal_user".equalsIgnoreCase(userName) && mHttpRequest.getHeader("CONTEXT_USER_NAME")!=null){          
            userProfile.setUserName(mHttpRequest.getHeader("CONTEXT_USER_NAME"));
         }

         // Set last login date, update lastlogin cache and synchronize external roles

         if (!UserLastLoginCache.singleton().isUpdatedUserLastLogin(userName)) {
            FlexCoreSecurityServicesAPIExecutor.singleton().updateLastLoginTime(userName);
            final Collection<String> extGroups = new FlexShiroIntegration().getUserExternalFlexGroups();
            FlexCoreSecurityServicesAPIExecutor.singleton().syncExtGroups(userName, extGroups);
         }

         // Roles are filled only when absent, so a profile that already carries roles keeps them.
         // New roles are stored read-only.
         if (userProfile.getRoles() == null) {
            userProfile.setRoles(Collections.unmodifiableCollection(new FlexShiroIntegration().getUserExternalAndInternalFlexGroups()));
         }
         LOG.logFiner(methodName, "UserProfile is {0}", userProfile);
      }
      LOG.logFinestExiting(methodName);
   }

   /**
    * Redirect response to the specified URI.
    *
    * @param pUri
    *           String value of URI.
    * @return Response
    */
   protected Response redirectTo(String pUri) {
      try {
         return redirectTo(new URI(pUri));
      }
      catch (URISyntaxException pE) {
         return handleException(pE, "redirectTo - " + pUri);
      }
   }

   /**
    * Redirect response to the specified URI.
    * <p>
    * Change the scheme (HTTP, HTTPS) parameter of the redirect request according to the value of the x-forwarded-proto header.
    *
    * @param pUri
    *           URI.
    * @return Response
    */
   protected Response redirectTo(URI pUri) {
      String methodName = "redirectTo";
      LOG.logFinestEntering(methodName, pUri);

      // Change the scheme (HTTP, HTTPS) parameter of the redirect request according to the value of the x-forwarded-proto header.
      final String reqForwardedProto = mHttpRequest.getHeader("x-forwarded-proto");
      final String reqScheme = mHttpRequest.getScheme();

      Response response;
      if ((reqForwardedProto != null) && (reqScheme != null) && !reqForwardedProto.equalsIgnoreCase(reqScheme)) {
         URI redirectUri = UriBuilder.fromUri(pUri).scheme(reqForwardedProto).build();
         LOG.logFiner(methodName, "Changing response scheme according to x-forwarded-proto header. Redirecting to {0}",
               redirectUri.toString());

         // See Other (303) makes the client follow up with a GET.
         response = Response.seeOther(redirectUri).build();
      }
      else {
         //Redirect the call
         LOG.logFiner(methodName, "Redirecting to {0}", pUri.toString());
         response = Response.seeOther(pUri).build();
      }

      LOG.logFinestExiting(methodName, response);
      return response;
   }

   /**
    * This method handles the exception and create the output (REST) response with the exception details.
    *
    * @param pException
    *           Throwable
    * @param pMethodName
    *           String
    * @return Response
    */
   @SuppressWarnings("unused")
   protected Response handleException(Throwable pException, String pMethodName) {
      RestErrorResponse errorResponse = new RestErrorResponse(pException.getMessage());
      LOG.logSevere(pMethodName, errorResponse.getErrorMessage(), pException);

      Response response = null;

      // by default - generic error message with the localized error text
      if (pException instanceof FlexAPIException apiExc) {
         errorResponse.setErrorMessage(apiExc.getPlainMessage());
         errorResponse.setErrorAttributeName(apiExc.getErrorAttributeName());
      }

      if (pException instanceof FlexSecurityViolationException) {
         errorResponse.setErrorCode(((FlexSecurityViolationException) pException).getCode());
         response = Response.status(Response.Status.FORBIDDEN).entity(errorResponse).type(MediaType.APPLICATION_JSON).build();
      }
      else {
         // throwNotFound always throws, so for this type no response is returned. The
         // NotFoundException leaves this method and the caller's error handling.
         if (pException instanceof FlexRowNotFoundException) {
            throwNotFound(errorResponse);
         }
         else {
            // The exception's own response is returned as is, and errorResponse is discarded.
            if (pException instanceof WebApplicationException) {
               response = ((WebApplicationException) pException).getResponse();
            }
            else {
               // The first matching branch wins: an exception matching several of these types gets
               // the status of the earliest check.
               if (pException instanceof FlexCheckedException) {
                  errorResponse.setErrorCode(((FlexCheckedException) pException).getCode());
                  errorResponse.setErrorMessage(((FlexCheckedException) pException).getPlainMessage());
                  response = Response.status(Response.Status.BAD_REQUEST).entity(errorResponse).type(MediaType.APPLICATION_JSON).build();
               }
               else {
                  if (pException instanceof IllegalArgumentException) {
                     response = Response.status(Response.Status.BAD_REQUEST).entity(errorResponse).type(MediaType.APPLICATION_JSON).build();
                  }
                  else {
                     if (pException instanceof FlexAPIException) {
                        errorResponse.setErrorCode(((FlexAPIException) pException).getCode());
                        response = Response.status(Response.Status.BAD_REQUEST).entity(errorResponse).type(MediaType.APPLICATION_JSON).build();
                     }
                     else {
                        errorResponse.setErrorMessage("Unexpected error in " + pMethodName + ": " + pException.getMessage());
                        LOG.logSevere(pMethodName, errorResponse.getErrorMessage(), pException);
                        response = Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(errorResponse).type(MediaType.APPLICATION_JSON).build();
                     }
                  }
               }
            }
         }
      }

      LOG.logWarning(pMethodName, "Error: {0}", response);
      return response;
   }

   /**
    * The cleanup method should be called at the end of every call to any REST controller API. Unless the session should be kept, it logs
    * out the current subject and then invalidates the HttpSession. It always removes the root context of the current thread.
    */
   protected void cleanup() {
      String methodName = "cleanup";
      LOG.logFinestEntering(methodName);
      try {
         final Boolean keepSession = shouldKeepSession();
         // shouldKeepSession never returns null, so the unboxing here cannot fail.
         if (!keepSession) {
            // clear the session and logout
            restAPILogout();
            // Remove the session after having logged out the subject.
            if (mHttpRequest != null) {
               // Passing false never creates a session just to invalidate it.
               HttpSession session = mHttpRequest.getSession(false);
               if (session != null) {
                  LOG.logFinest(methodName, "Invalidating HTTP session.");
                  session.invalidate();
               }
               else {
                  LOG.logFinest(methodName, "No HTTP Session present.");
               }
            }
            else {
               LOG.logFinest(methodName, "No HTTP Request present.");
            }
         }
      }
      catch (Exception e) {
         LOG.logSevere(methodName, "Exception occurred while cleaning up the session.", e);
      }

      LOG.logFinestExiting(methodName);
      // This sits outside the try, so the thread's root context is removed even when logout or
      // session invalidation fails.
      FlexContext.singleton().removeRootContext();
   }

   /**
    * Tell if the session should be kept alive. It is true if the requested session Id is from an HTTP Cookie or if the header x-keep-session
    * is set.
    *
    * @return True if the session should be kept alive.
    */
   private Boolean shouldKeepSession() {
      // Any value of this header, even an empty one, keeps the session; only its presence is
      // checked.
      String keepSession = mHttpRequest.getHeader("x-keep-session");
      if (keepSession != null) {
         return true;
      }

      // Clients that send their session id in a cookie keep the session, while URL-based or absent
      // ids lead to logout.
      if (mHttpRequest.isRequestedSessionIdFromCookie()) {
         return true;
      }

      return false;
   }

   /**
    * Helper method to convert String representation of Date to Java Date
    *
    * @param pDateAsString
    * @throws FlexCheckedException
    * @return Date
    */
   public Date convertStringToDate(String pDateAsString) throws FlexCheckedException {
      String methodName = "convertStringToDate";
      LOG.logFinestEntering(methodName, pDateAsString);

      // The string must carry an ISO offset such as "+01:00". A value without an offset does not
      // match this pattern.
      Date date = FlexDateTimeUtils.stringToDate(pDateAsString, "yyyy-MM-dd'T'HH:mm:ssXXX", TimeZone.getDefault());

      LOG.logFinestExiting(methodName, date);
      return date;
   }

   /**
    * Clears the HTTP Session and if present a security session and performs a Shiro logout.
    */
   protected void clearSessionAndLogout() {
      final String methodName = "clearSessionAndLogout";
      // Let's terminate the current user session.
      Subject subject = org.apache.shiro.SecurityUtils.getSubject();
      // Perform a Shiro logout
      LOG.logInfo("clearSessionAndLogout", "Invalid login detected {0}, perform logout.", subject);
      // The subject is logged out before the HTTP session is invalidated.
      subject.logout();
      // Invalidate the current HTTP session
      HttpSession session = mHttpRequest.getSession(false);
      if (session != null) {
         LOG.logInfo("clearSessionAndLogout", "Invalidating HTTP session.");
         session.invalidate();
      }
   }

   /**
    * Throws a NotFoundException using the error response to build the HTTP response entity.
    *
    * @param pErrorResponse
    *           RestErrorResponse
    * @throws NotFoundException
    *            NotFoundException
    */
   public void throwNotFound(RestErrorResponse pErrorResponse) throws NotFoundException {
      // An empty message is replaced with the request path, e.g. "/api/items/7 not found.".
      if (FlexCommonUtils.isEmpty(pErrorResponse.getErrorMessage())) {
         pErrorResponse.setErrorMessage(mHttpRequest.getRequestURI() + " not found.");
      }
      throw new NotFoundException(Response.status(Response.Status.NOT_FOUND).entity(pErrorResponse).type(MediaType.APPLICATION_JSON).build());
   }

   /**
    * Throws a NotFoundException using the object name and its ID.
    *
    * @param pObjectType
    *           String
    * @param pId
    *           Long
    * @throws NotFoundException
    *            NotFoundException
    */
   public void throwNotFound(String pObjectType, Long pId) throws NotFoundException {
      // For example, "Order" and 42 give "Order not found: 42"; a null id gives "Order not found:
      // null".
      RestErrorResponse errorResponse = new RestErrorResponse(pObjectType + " not found: " + pId);
      throwNotFound(errorResponse);
   }

   /**
    * Throws a NotFoundException using the object name and its name (identifier).
    *
    * @param pObjectType
    *           String
    * @param pName
    *           String
    * @throws NotFoundException
    *            NotFoundException
    */
   public void throwNotFound(String pObjectType, String pName) throws NotFoundException {
      RestErrorResponse errorResponse = new RestErrorResponse(pObjectType + " not found: " + pName);
      throwNotFound(errorResponse);
   }

   /**
    * Retrieve the current user name.
    *
    * @return String parameter - the username.
    */
   protected String getUserName() {
      // Names are lower-cased, so the cache and last-login lookups in setup see one spelling per
      // user.
      return FlexShiroSubjectUtils.getLowerCaseUserName();
   }

   /**
    * Helper method for common setup of REST API methods which are used by all REST resources/APIs.
    * <p>
    * Ensures {@code cleanup} is called at the end to avoid leaking the FlexContext on the current thread.
    *
    * @param responseGenerator
    *           The method-specific logic within a REST resource/API that must be executed after setup.
    * @param methodName
    *           Name of the calling method, used when handling an exception.
    * @return The REST response object generated by the method callback, or the response built by {@code handleException} if an exception
    *         was thrown.
    */
   protected Response setupAndInvokeWithErrorHandling(final Supplier<Response> responseGenerator, final String methodName) {
      Response response = null;
      boolean cleanupAfterStream = false;
      try {
         setup();
         response = responseGenerator.get();

         // handle streams specifically
         if ((response != null) && response.hasEntity() && (response.getEntity() instanceof StreamingOutput)) {
            final StreamingOutput body = (StreamingOutput) response.getEntity();
            // cleanup() is then called once the stream has been written
            response = Response.fromResponse(response).entity(withCleanupAfterStream(body)).build();
            // This flag keeps the finally block from cleaning up a second time, and too early, for
            // a deferred stream. If anything before this line throws, the flag stays false and
            // cleanup runs here.
            cleanupAfterStream = true;
         }
      }
      catch (Exception e) {
         // A NotFoundException thrown from handleException is not caught here. It propagates after
         // the finally block has run cleanup.
         response = handleException(e, methodName);
      }
      finally {
         if (!cleanupAfterStream)
            cleanup();
      }

      return response;
   }

   /**
    *
    * @param body
    *           The streaming output to wrap.
    * @return Wrapped streaming output that will call {@code cleanup} once the stream is finished or an exception is thrown.
    */
   protected final StreamingOutput withCleanupAfterStream(final StreamingOutput body) {
      // Cleanup runs exactly once per write, whether the body finishes, throws a not-found error,
      // or throws anything else.
      return os -> {
         try {
            body.write(os);
         }
         catch (FlexRowNotFoundException rowEx) {
            RestErrorResponse errorResponse = new RestErrorResponse(rowEx.getMessage());
            errorResponse.setErrorMessage(rowEx.getPlainMessage());
            errorResponse.setErrorAttributeName(rowEx.getErrorAttributeName());
            throwNotFound(errorResponse);
         }
         finally {
            cleanup();
         }
      };
   }

   /**
    * Method is used to forcefully trigger the Shiro Security Manager to logout the current subject.
    *
    */
   public void restAPILogout() {
      String methodName = "logout";
      LOG.logFinestEntering(methodName);
      SecurityUtils.getSubject().logout();
      LOG.logFinestExiting(methodName);
   }

}
