/*
 * Requires a known or remembered Shiro user for UI, init, oauth and non-REST traffic. Other /rest
 * calls are left to the basic-auth filter. A denied UI or websocket call gets a 401 response,
 * while other denied requests are redirected to the login URL carrying the original URI.
 */
package jaltenix.core.ui.filters;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.web.filter.authc.UserFilter;
import org.apache.shiro.web.util.WebUtils;

public class FlexShiroUserFilter extends UserFilter {
	@Override
	public boolean isEnabled(ServletRequest request, ServletResponse response, String path, Object mappedValue) {
		HttpServletRequest httpRequest=(HttpServletRequest)request;
		// For example, a REST client calling /app/rest/v2/items with no UI Referer or header is
		// skipped here. /app/rest/v3/init is always checked, because any single-digit version
		// matches.
		return httpRequest.getRequestURI().matches(".*rest/v[0-9]/init.*") ||
				httpRequest.getRequestURI().matches(".*rest/v[0-9]/oauth.*") ||
			   FlexFilterUtils.isCalledFromNextUI(request)  ||
			   !httpRequest.getServletPath().equals("/rest");
	}
	@Override
	protected void redirectToLogin(ServletRequest req, ServletResponse res) throws IOException {
		
		HttpServletRequest request=(HttpServletRequest)req;
		if(FlexFilterUtils.isCalledFromNextUI(request)) {
			((HttpServletResponse)res).sendError(HttpServletResponse.SC_UNAUTHORIZED);
		} else {
			String loginUrl = getLoginUrl();
			// For example, /app/rest/v2/init?x=1 becomes
			// loginUrl?redirect=%2Fapp%2Frest%2Fv2%2Finit%3Fx%3D1.
			String redirect=String.format("%s%s", request.getRequestURI(),
					request.getQueryString()!=null?"?"+request.getQueryString() : "");
			loginUrl=loginUrl.concat("?redirect="+URLEncoder.encode(redirect,StandardCharsets.UTF_8));
			WebUtils.issueRedirect(request, res, loginUrl);
		}
	}
	@Override
	protected void saveRequestAndRedirectToLogin(ServletRequest pServletRequest,
			ServletResponse pServletResponse) throws IOException {
		// A denied UI or websocket call gets 401 without the request being saved. Any other
		// request is saved by the parent, which then calls `redirectToLogin` above.
		if(FlexFilterUtils.isCalledFromNextUI(pServletRequest) || FlexFilterUtils.isWebsocketRequest(pServletRequest))
			((HttpServletResponse)pServletResponse).sendError(HttpServletResponse.SC_UNAUTHORIZED);
		else super.saveRequestAndRedirectToLogin(pServletRequest,pServletResponse);
	}
}
