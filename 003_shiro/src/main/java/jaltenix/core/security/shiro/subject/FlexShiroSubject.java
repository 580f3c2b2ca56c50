package jaltenix.core.security.shiro.subject;

import jaltenix.ff.common.core.logging.FlexLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.PrincipalCollection;
import org.apache.shiro.subject.SimplePrincipalCollection;
import org.apache.shiro.subject.Subject;

/**
 * A Gateway for handling LDAP credential 
 */
public class FlexShiroSubject {
	/**
	 * The class name used by Java logger.
	 */
	static final private String CLZ_NAM = FlexShiroSubject.class.getName();
	/**
	 * Java logger.
	 */
	static private final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);
	

	/**
	 * Get the user name that belongs to the current credential.
	 * @return The current user name.
	 */
	public String getUserName() {
		String methodName = "getUserName";
		LOG.logFinestEntering( methodName ) ;
		
        Subject currentUser = SecurityUtils.getSubject();
        LOG.logFine( methodName, "Shiro current user {0}", new Object[]{currentUser});
        String user = getUserName(currentUser);

		LOG.logFinestExiting( methodName, user ) ;
		return user ;
	}

	/**
	 * Get the user name for the designated Shiro subject.
	 * @param pSubject - The session subject.
	 * @return The current user id.
	 */
	public String getUserName( Subject pSubject ) {
		
        // The primary principal must be a String or this cast fails. No subject means a
        // NullPointerException.
        return (String)pSubject.getPrincipal();
	}	
	
	/**
	 * Get the user name for the designated Shiro principals.
	 * @param principals - The session principals.
	 * @return The current user id.
	 */
	public String getUserName(PrincipalCollection principals) {
		String methodName = "getUserName";
		LOG.logFinestEntering( methodName, new Object[]{principals} ) ;
		
        String primary = null;
        if( principals != null ) {
	        // The cast assumes String principals, as in the LDAP setup this class serves.
	        primary = (String)principals.getPrimaryPrincipal();
        }
        
		LOG.logFinestExiting( methodName, primary ) ;
        return primary;
	}		
	
	/**
	 * Get the profile principals that a user that belong to the current credential.
	 * @return The profile principals (first name, last name and email).
	 * @throws NamingException When there is a naming error
	 */
	public Map<String, String> getProfilePrincipals() throws NamingException {
		String methodName = "getProfilePrincipals";
		LOG.logFinestEntering( methodName ) ;
		
		Subject currentUser = SecurityUtils.getSubject();
		// Principals must be a SimplePrincipalCollection. An unauthenticated subject gives null
		// and fails at iterator().
		SimplePrincipalCollection principals = (SimplePrincipalCollection)currentUser.getPrincipals();
		Iterator principalsIterator = principals.iterator();
		Map<String, String> profilePrincipals = new HashMap<String, String>();
		
		while(principalsIterator.hasNext()) {
			Object currentPrincipal = principalsIterator.next();
	    	// Only JNDI Attribute principals carry profile data; the LDAP ids givenName, sn and
	    	// mail map to firstName, lastName and email.
	    	if(currentPrincipal instanceof Attribute) {
	    		Attribute attribute = (Attribute) currentPrincipal;
	    		String attributeId = attribute.getID();
	    		if("givenName".equals(attributeId)) {
	    			// attribute.get() returns only the first value of a multi-valued attribute.
	    			profilePrincipals.put("firstName", attribute.get().toString());
	    		} else if("sn".equals(attributeId)) {
	    			profilePrincipals.put("lastName", attribute.get().toString());
	    		}
	    		if("mail".equals(attributeId)) {
	    			profilePrincipals.put("email", attribute.get().toString());
	    		}
	    	}
		}

		LOG.logFinestExiting( methodName, profilePrincipals ) ;
		return profilePrincipals ;
	}

	
}
