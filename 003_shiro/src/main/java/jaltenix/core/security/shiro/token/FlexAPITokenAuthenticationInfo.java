/*
 * Extends Shiro's SimpleAuthenticationInfo with a token name and an expiry timestamp. These sit
 * alongside the principal, hashed credentials and realm name that the superclass holds.
 */
package jaltenix.core.security.shiro.token;

import java.sql.Timestamp;

import org.apache.shiro.authc.SimpleAuthenticationInfo;

public class FlexAPITokenAuthenticationInfo extends SimpleAuthenticationInfo
{
  private static final long serialVersionUID = -64479917080443284L;
  private String mTokenName;
  private Timestamp mTokenExpiry;

  public FlexAPITokenAuthenticationInfo()
  {
    super();
  }
  
  /**
   * Passes the principal, hashed credentials and realm name straight to the superclass. The token
   * name and expiry stay null until their setters are called.
   */
  public FlexAPITokenAuthenticationInfo( Object pPrincipal, Object pHashedCredentials, String pRealmName )
  {
    super( pPrincipal, pHashedCredentials, pRealmName );
  }

  public void setTokenName( String pTokenName )
  {
    mTokenName = pTokenName;
  }
  
  public String getTokenName()
  {
    return mTokenName;
  }
  
  public void setTokenExpiry( Timestamp pTokenExpiry )
  {
    mTokenExpiry = pTokenExpiry;
  }
  
  public Timestamp getTokenExpiry()
  {
    return mTokenExpiry;
  }
}
