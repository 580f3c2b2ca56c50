/*
 * Collects what a two-factor step sends in: user name, the entered code, an optional device,
 * whether to remember it, and a shared secret key, all nullable in the schema. Nothing here
 * validates them, so which combination a given step needs is left to the code that reads the bean.
 */
package jaltenix.core.security.pojo;

import jaltenix.core.dataaccess.graphql.annotations.GraphQueryFieldMeta;
import jaltenix.core.dataaccess.pojo.FlexDataObject;

import java.util.List;

public class TwoFactorAuthInput extends FlexDataObject {
  private static final long serialVersionUID = 1L;

  private String mAuthCode;
  /**
   * The device is a nested bean object, kept by reference from the setter.
   */
  private FlxTwoFactorAuthDeviceDataObject mDevice;
  private Boolean mRememberDevice;
  private String mSharedSecretKey;
  private String mUsername;

  @GraphQueryFieldMeta(nullable = true)
  public String getAuthCode() {
    return mAuthCode;
  }

  public void setAuthCode(final String pAuthCode) {
    mAuthCode = pAuthCode;
  }

  @GraphQueryFieldMeta(nullable = true)
  public FlxTwoFactorAuthDeviceDataObject getDevice() {
    return mDevice;
  }

  public void setDevice(final FlxTwoFactorAuthDeviceDataObject pDevice) {
    mDevice = pDevice;
  }

  @GraphQueryFieldMeta(nullable = true)
  public Boolean getRememberDevice() {
    return mRememberDevice;
  }

  public void setRememberDevice(final Boolean pRememberDevice) {
    mRememberDevice = pRememberDevice;
  }

  @GraphQueryFieldMeta(nullable = true)
  public String getSharedSecretKey() {
    return mSharedSecretKey;
  }

  public void setSharedSecretKey(final String pSharedSecretKey) {
    mSharedSecretKey = pSharedSecretKey;
  }

  @GraphQueryFieldMeta(nullable = true)
  public String getUsername() {
    return mUsername;
  }

  public void setUsername(final String pUsername) {
    mUsername = pUsername;
  }

  /**
   * Only the code and the secret are named here. The user name, device and remember flag are not
   * named, so they are not omitted.
   */
  @Override
  protected List<String> toStringOmittedAttributes() {
    return List.of("mAuthCode", "mSharedSecretKey");
  }
}
