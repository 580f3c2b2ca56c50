package jaltenix.core.security.shiro.subject;

import jaltenix.core.services.settings.FlexSettingsProviderFactory;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.Map;

import javax.naming.NamingException;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.PrincipalCollection;
import org.apache.shiro.subject.Subject;

/**
 * Utility class for handling LDAP credentials.
 *
 */
public class FlexShiroSubjectUtils {

	/**
	 * The facade is created lazily and cached for the life of the class. A later change to the SSO
	 * setting is not picked up.
	 */
	private static FlexShiroSubject mSubject = null;
	
	private FlexShiroSubjectUtils() {
		
	}
	
	/**
	 * Get the current user name in a Shiro session.
	 * @return The current user name.
	 */
	public static String getCurrentUserName() {
		return getSubjectFacade().getUserName();
	}
	
	/**
	 * Get the user name for the given Shiro principals.
	 * @param pPrincipals - The session principals.
	 * @return The current user id.
	 */
	public static String getUserName(PrincipalCollection pPrincipals) {
		return getSubjectFacade().getUserName(pPrincipals);
	}	
	
	/**
	 * Get the profile principals that a user that belong to the current credential.
	 * @return The profile principals (first name, last name and email).
	 * @throws NamingException When there is a naming error
	 */
	public static Map<String, String> getProfilePrincipals() throws NamingException {
		return getSubjectFacade().getProfilePrincipals();
	}
	
	/**
	 * Get the subject Facade.
	 * @return The subject Facade.
	 */
	public static FlexShiroSubject getSubjectFacade() {
		// This check is not synchronized, so concurrent first calls may each create an instance.
		// Either instance works, since neither holds state.
		if( mSubject == null ) {
			if( isSSOEnabled() ) {
				// The class is loaded by name, so renaming or moving either subject class breaks
				// this lookup without a compile error.
				mSubject = (FlexShiroSubject)FlexCommonUtils.createInstance("jaltenix.core.security.shiro.subject.FlexPac4jSubject");
			} else { 
				mSubject = (FlexShiroSubject)FlexCommonUtils.createInstance("jaltenix.core.security.shiro.subject.FlexShiroSubject");
			}
		}
		return mSubject;
	}
	
	/**
	 * This check if the single sign on support is enabled. 
	 * @return true if it is enabled, false otherwise.
	 */
	private static boolean isSSOEnabled() {
		return FlexSettingsProviderFactory.getInstance().isSSOEnabled();
	}
	
	/**
	 * This will return the lower case user name of the logged in user
	 * @return String value of the user name in lower case
	 */
	public static String getLowerCaseUserName() {
		String userName = null;
		Subject currentUser = SecurityUtils.getSubject();
		if (currentUser != null) {
			userName = FlexShiroSubjectUtils.getCurrentUserName();
			if (FlexCommonUtils.isNotEmpty(userName)) {
				// toLowerCase uses the default locale, so results can differ by platform locale
				// (for example the Turkish dotless i).
				userName = userName.toLowerCase();
			}
		}
		return userName;
	}
}
