package jaltenix.core.security.shiro.subject;

import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import io.buji.pac4j.subject.Pac4jPrincipal;

import java.util.HashMap;
import java.util.Map;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.PrincipalCollection;
import org.apache.shiro.subject.Subject;

/**
 * A Gateway for handling subject 
 */
public class FlexPac4jSubject extends FlexShiroSubject {
	/**
	 * The class name used by Java logger.
	 */
	static final private String CLZ_NAM = FlexPac4jSubject.class.getName();
	/**
	 * Java logger.
	 */
	static private final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);
	

	/**
	 * A Pac4jPrincipal anywhere in the collection takes precedence over the primary principal.
	 */
	private Object preferredPrincipal(PrincipalCollection principals) {
		if (principals == null) {
			return null;
		} else {
			Object pac4jPrincipal = principals.oneByType(Pac4jPrincipal.class);
			if (pac4jPrincipal != null) {
				return pac4jPrincipal;
			} else {
				return principals.getPrimaryPrincipal();
			}
		}
	}



	/**
	 * Get the current user name in Shiro.
	 * @return The current user name.
	 */
	@Override
	public String getUserName() {
		String methodName = "getUserName";
		LOG.logFinestEntering( methodName ) ;
		
		PrincipalCollection principals = SecurityUtils.getSubject().getPrincipals();
		LOG.logFine( methodName, "Shiro current user principals {0}", new Object[]{principals});
		String userName = getUserName(principals);

		LOG.logFinestExiting( methodName, userName ) ;
		return userName ;
	}	

	/**
	 * Get the user name for the designated Shiro subject.
	 * @param pSubject - The session subject.
	 * @return The current user id.
	 */
	@Override
	public String getUserName( Subject pSubject ) {
        PrincipalCollection principals = pSubject.getPrincipals();
        return getUserName(principals);
	}	
	

	/**
	 * Get the user name for the designated Shiro principals.
	 * @param principals - The session principals.
	 * @return The current user id.
	 */
	@Override
	public String getUserName(PrincipalCollection principals) {
		String methodName = "getUserName";
		LOG.logFinestEntering( methodName, new Object[]{principals} ) ;

		String userName = null;
		if( principals != null ) {
			Object primaryPrincipal = preferredPrincipal(principals);
			// Fallback order for the name: profile username, then the first attribute whose key
			// ends with "username", then the profile id.
			if( primaryPrincipal instanceof Pac4jPrincipal) {
				userName = ((Pac4jPrincipal)primaryPrincipal).getProfile().getUsername() ;
				if( FlexCommonUtils.isEmpty( userName ) ) {
					LOG.logInfo(methodName, "username not found in attributes {0}, look for attribute names ending with username", new Object[]{primaryPrincipal});
					Map<String, Object> attributes = ((Pac4jPrincipal)primaryPrincipal).getProfile().getAttributes();
					if( attributes != null) {
						// Map iteration order decides which key is chosen when several end with
						// "username".
						for( String key: attributes.keySet() ) {
							if( key != null && key.endsWith("username") ) {
								// A non-String attribute value throws ClassCastException here.
								userName = (String) attributes.get(key);
								LOG.logInfo(methodName, "Using attribute {0} in place of username with value {1}", new Object[]{key, userName});
								break;
							}
						}
					}
				}

				if( FlexCommonUtils.isEmpty( userName ) ) {
					userName = ((Pac4jPrincipal)primaryPrincipal).getProfile().getId() ;
					LOG.logInfo(methodName, "username not found, use id attribute instead {0}", new Object[]{userName});
				}
			} else {
				// Non-pac4j principals are expected to be Strings; anything else fails the cast.
				userName = (String)primaryPrincipal;
			}
		}

		LOG.logFinestExiting( methodName, userName ) ;

		return userName ;
	}		
	
	/**
	 * Get the profile principals that a user that belong to the current credential.
	 * @return The profile principals (first name, last name and email).
	 */
	@Override
	public Map<String, String> getProfilePrincipals() {
		String methodName = "getProfilePrincipals";
		LOG.logFinestEntering( methodName ) ;
		
		Map<String, String> profilePrincipals = new HashMap<String, String>();
		Object primaryPrincipal = preferredPrincipal(SecurityUtils.getSubject().getPrincipals());
		if(primaryPrincipal instanceof Pac4jPrincipal) {
			Map<String, Object> attributes = ((Pac4jPrincipal)primaryPrincipal).getProfile().getAttributes();
			// Only the OpenID-style keys given_name, family_name and email are mapped; all other
			// attributes are ignored.
			for(String key : attributes.keySet()) {
				if("given_name".equals(key)) {
					// A null attribute value would throw NullPointerException from toString.
					profilePrincipals.put("firstName", attributes.get(key).toString());
				} else if("family_name".equals(key)) {
					profilePrincipals.put("lastName", attributes.get(key).toString());
				}
				if("email".equals(key)) {
					profilePrincipals.put("email", attributes.get(key).toString());
				}
			}
		}

		LOG.logFinestExiting( methodName, profilePrincipals ) ;
		return profilePrincipals ;
	}

	
}
