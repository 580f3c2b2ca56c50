/*
 * Extends the external realm contract with a settable user search base and user search filter.
 */
package jaltenix.core.security.shiro.realm;

public interface FlexDirectoryServerRealm extends FlexExternalRealm{
	
	public void setUserSearchBase(String pSearchBase);
	
	public String getUserSearchBase();
	
	public void setUserSearchFilter(String pSearchFilter);
	
	public String getUserSearchFilter();

}
