/*
 * Classifies requests for the filters in this package using headers, cookies, URI and query
 * string. Each helper reads the application context root from settings on every call.
 */
package jaltenix.core.ui.filters;

import jaltenix.core.services.settings.FlexSettingsProviderFactory;

import javax.servlet.ServletRequest;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

class FlexFilterUtils {
	private FlexFilterUtils() {}
	
	/**
	 * A request counts as coming from the next UI if any x-keep-session header is present, or if
	 * the Referer contains "/<root>/next". For example, root "app" gives "/app/next".
	 */
	static boolean isCalledFromNextUI(ServletRequest request) {
		HttpServletRequest httpRequest=(HttpServletRequest)request;
		String referer=httpRequest.getHeader("Referer");
		String uiContext="/"+FlexSettingsProviderFactory.getInstance().getApplicationContextRoot()+"/next";
		return httpRequest.getHeader("x-keep-session")!=null || (referer!=null && referer.contains(uiContext));
	}
	
	static boolean isWebsocketBasicRequest(ServletRequest request) {
		HttpServletRequest httpRequest=(HttpServletRequest)request;
		String rURI=httpRequest.getRequestURI();
		if(!isWebsocketUri(rURI)) return false;
		String queryStr=httpRequest.getQueryString();
		Cookie[] cookies=httpRequest.getCookies();
		// A websocket URI qualifies as basic when the request sends no cookies at all, or when its
		// query string contains "auth" anywhere.
		return cookies==null || (queryStr!=null && queryStr.contains("auth"));
	}
	
	static boolean isWebsocketRequest(ServletRequest request) {
		HttpServletRequest httpRequest=(HttpServletRequest)request;
		return isWebsocketUri(httpRequest.getRequestURI());		
	}
	private static boolean isWebsocketUri(String uri) {
		// Paths under "/<root>/webhooks/v2/" are never treated as websocket. Any other URI
		// containing "websocket" is.
		return !uri.startsWith("/"+FlexSettingsProviderFactory.getInstance().getApplicationContextRoot()+"/webhooks/v2/") && uri.contains("websocket");
	}
}
