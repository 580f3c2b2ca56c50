/*
 * Carries a new two-factor setup: an otpauth URI and the shared secret key. Both fields are named
 * to the base class as ones to leave out of the string form.
 */
package jaltenix.core.security.pojo;

import jaltenix.core.dataaccess.pojo.FlexDataObject;

import java.util.List;

public class TwoFactorAuthSetupDataObject extends FlexDataObject {
  private static final long serialVersionUID = 1L;

  private String mOtpAuthUri;
  private String mSharedSecretKey;

  public String getOtpAuthUri() {
    return mOtpAuthUri;
  }

  public void setOtpAuthUri(final String pOtpAuthUri) {
    mOtpAuthUri = pOtpAuthUri;
  }

  public String getSharedSecretKey() {
    return mSharedSecretKey;
  }

  public void setSharedSecretKey(final String pSharedSecretKey) {
    mSharedSecretKey = pSharedSecretKey;
  }

  /**
   * The URI is omitted as well as the secret, because a URI in the form FlexTotp.getUri builds
   * carries the secret in its secret parameter.
   */
  @Override
  protected List<String> toStringOmittedAttributes() {
    return List.of("mOtpAuthUri", "mSharedSecretKey");
  }
}
