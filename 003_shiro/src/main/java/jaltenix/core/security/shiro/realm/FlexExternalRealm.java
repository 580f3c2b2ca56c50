/*
 * Contract for a configurable realm: a name, a role-mapping flag and an id, each with a getter and
 * setter, plus authorization lookup for a principal collection.
 */
package jaltenix.core.security.shiro.realm;

import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.subject.PrincipalCollection;

public interface FlexExternalRealm {
	
	public void setRealmName(String pRealmName);
	
	public String getRealmName();

	public void setEnableRoleMapping(Boolean pEnableRoleMapping);
	
	public Boolean getEnableRoleMapping();
	
	public void setId(Long pId);
	
	public Long getId();
	
	AuthorizationInfo getAuthorizationInfo(final PrincipalCollection pPrincipals);

}
