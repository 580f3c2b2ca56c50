/*
 * Packages a username, token hash and origin string for Shiro authentication. The username serves
 * as the principal and the token hash as the credentials that a realm matches.
 */
package jaltenix.core.security.shiro.token;

import org.apache.shiro.authc.AuthenticationToken;

public class FlexAPIToken implements AuthenticationToken
{
  private static final long serialVersionUID = 2999349033487520851L;

  private String mUsername;
  private String mTokenHash;
  private String mOrigin;

  public FlexAPIToken(String pUsername, String pTokenHash, String pOrigin)
  {
    mUsername  = pUsername;
    mTokenHash = pTokenHash;
    mOrigin    = pOrigin;
  }
  
  /**
   * Leaves all three fields null, and the class has no setters, so a token built this way keeps a
   * null principal and null credentials.
   */
  public FlexAPIToken()
  {
  } 
  
  public String getUsername() 
  {
    return mUsername;
  }
  
  public String getTokenHash() 
  {
    return mTokenHash;
  }
  
  public String getOrigin() 
  {
    return mOrigin;
  }

  @Override
  public Object getPrincipal()
  {
    return this.getUsername();
  }

  @Override
  public Object getCredentials()
  {
    return this.getTokenHash();
  }

}
