/*
 * Serves GET v2/init, which sends the current Shiro user to the right start page. An inactive or
 * locked user, or one with an expired password, is logged out and sent to the UI login page. A
 * user with no record or no id goes to login if just-in-time user creation is disabled, and to the
 * configured new-user URL otherwise. Everyone else is redirected to "/<root>/next/".
 */
package jaltenix.core.ws.rest;

import jaltenix.core.security.api.UserAPI;
import jaltenix.core.security.cache.UserDetailsCache;
import jaltenix.core.security.pojo.FlxUserDataObject;
import jaltenix.core.security.pojo.UserAccountStatus;
import jaltenix.core.security.shiro.subject.FlexShiroSubjectUtils;
import jaltenix.core.services.settings.FlexSettingsProviderFactory;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.net.URI;
import java.net.URISyntaxException;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.core.Response;

@Path("v2")
public class FlexInitREST extends FlexRESTAPI {
	private static final String CLZ_NAM=FlexInitREST.class.getName();
	private static final FlexLogger LOG=FlexLogger.getLogger(CLZ_NAM);
	
	@GET
	@Path("init")
	public Response getStartupPage() {
		String methodName="getStartupPage";
		try {
			FlxUserDataObject user=UserDetailsCache.singleton().getUserDetails(getUserName());
			// Only users that have an id get these checks. Locking is derived from the count and
			// time of failed logins.
			if(user!=null && user.getUserId()!=null) {
				UserAccountStatus usrAccStatus=new UserAccountStatus(user.getLoginFailedAttempts(),user.getLastLoginFailedOn());
				if(!user.getIsActive() || usrAccStatus.isLocked() || new UserAPI().isUserPasswordExpired(user.getUserName())) {
					clearSessionAndLogout();
					return redirectTo(new URI(getLoginURL()));
				}
			}
			// A null user and a user without an id both take this branch.
			if(user==null || user.getUserId()==null) {
				if(FlexSettingsProviderFactory.getInstance().isJITUserCreationDisabled()) {
					clearSessionAndLogout();
					return redirectTo(new URI(getLoginURL()));
				}
				return redirectTo(new URI(FlexSettingsProviderFactory.getInstance().getNewUserURL()));
			} 	
            String url="/"+FlexSettingsProviderFactory.getInstance().getApplicationContextRoot()+"/next/";
            return redirectTo(new URI(url));
		} catch (URISyntaxException e) {
			LOG.logWarning(methodName,e,"Ignoring exception");
			return Response.ok().build();
		}
	}
	@Override
	public String getUserName() {
		String methodName="getUserName";
		String user=FlexShiroSubjectUtils.getCurrentUserName();
		// The name is lowercased before the user-details cache lookup. Null or empty names are
		// returned unchanged.
		if(FlexCommonUtils.isNotEmpty(user)) user=user.toLowerCase();
		LOG.logInfo(methodName, "Username is {0}", new Object[] {user});
		return user;
	}
	private String getLoginURL() {
		return "/"+FlexSettingsProviderFactory.getInstance().getApplicationContextRoot()+"/next/#/login";		
	}
}
