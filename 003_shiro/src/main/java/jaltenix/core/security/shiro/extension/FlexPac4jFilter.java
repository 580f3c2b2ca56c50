/*
 * Wraps pac4j's SecurityFilter so that an unauthenticated request cannot cycle through the SSO
 * redirect without end. Requests whose Shiro subject already has a principal go straight down the
 * chain. For other requests, a map stored in the session and keyed by request URI counts how many
 * times that URI has been handed to the SSO filter. After three passes, the fourth request is sent
 * to the application login page with an error code, and the count for that URI is dropped so the
 * cycle can start again.
 */
package jaltenix.core.security.shiro.extension;

import jaltenix.core.services.settings.FlexSettingsProviderFactory;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.session.Session;
import org.apache.shiro.subject.Subject;
import org.pac4j.jee.filter.SecurityFilter;

/**
 * This 'Decorator' of Pac4j SecurityFilter stops a redirect loop after 3 attempts for same redirect URI
 * by redirecting the user to the login page.
 */
public class FlexPac4jFilter extends SecurityFilter
{
	private static final String CLZ_NAM = FlexPac4jFilter.class.getName();
	private static final FlexLogger  LOG = FlexLogger.getLogger(CLZ_NAM);
	private static final String SSO_REDIRECTS = "fd.sso.redirects";


	@Override
	public void doFilter(ServletRequest pServletRequest, ServletResponse pServletResponse, FilterChain pFilterChain) throws IOException, ServletException
	{
		String methodName = "doFilter";
		LOG.logFinerEntering(methodName, pServletRequest, pServletResponse, pFilterChain);

		Subject sub = SecurityUtils.getSubject();

		Session session = sub.getSession();

		if(sub.getPrincipal() != null)
		{
			//User state is Authenticated, do not redirect.
			pFilterChain.doFilter(pServletRequest, pServletResponse);
		}
		else
		{
			if(session != null)
			{
				// The map is stored as a session attribute once and then changed in place by later
				// requests of the same session.
				Map<String, Integer> redirectInfo = (Map<String, Integer>)session.getAttribute(SSO_REDIRECTS);
				if(redirectInfo == null)
				{
					redirectInfo = new HashMap<>();
					session.setAttribute(SSO_REDIRECTS, redirectInfo);
				}

				HttpServletResponse response = (HttpServletResponse)pServletResponse;
				String requestedURI = ((HttpServletRequest)pServletRequest).getRequestURI();

				// A URI not seen before counts as 1. Trace: passes one to three log, store 2, 3
				// and 4, and reach super.doFilter; the fourth request reads 4 and is redirected.
				int retries = redirectInfo.getOrDefault(requestedURI, 1);
				if(retries > 3)
				{
					LOG.logWarning(methodName, "Redirecting to {0} as there was too many redirects to {1}. Check SSO configuration.", getLoginURL(), requestedURI);
					response.sendRedirect(getLoginURL() + "?redirectCode=INVALID_SSO_CONFIG");
					redirectInfo.remove(requestedURI);
					LOG.logFinerExiting(methodName);
					return; //Redirect is via sendRedirect; the next filter must not be invoked when redirecting the user.
				}

				if(retries == 1)
				{
					LOG.logInfo(methodName, "Redirect to {0}", requestedURI);
				}
				else
				{
					LOG.logWarning(methodName, "Redirect attempt {0} to {1}", retries, requestedURI);
				}
				redirectInfo.put(requestedURI, retries+1);
			}

			super.doFilter(pServletRequest, pServletResponse, pFilterChain);
		}

		LOG.logFinerExiting(methodName);
	}

	private String getLoginURL()
	{
		// For a configured context root of app this yields /app/next/#/login.
		return "/" + FlexSettingsProviderFactory.getInstance().getApplicationContextRoot() + "/next/#/login";
	}

}
