package jaltenix.core.security.pojo;

import jaltenix.core.dataaccess.graphql.annotations.GraphQueryFieldMeta;
import jaltenix.core.dataaccess.pojo.FlexDataObject;
import jaltenix.core.security.utils.FlexTokenCipher;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.List;

/**
 * Input of a password reset: the encrypted token from the link and the new password typed twice.
 * All three are left out of toString.
 */
public class ResetPasswordInput extends FlexDataObject {
  private static final long serialVersionUID = 1L;

  private String mConfirmPassword;
  private String mPassword;
  private String mToken;

  @Override
  protected List<String> toStringOmittedAttributes() {
    return List.of("mConfirmPassword", "mPassword", "mToken");
  }

  /**
   * A token and a password are given, and the password is typed the same way twice.
   */
  public boolean isValid() {
    // The password is tested for emptiness before equals is called on it, so a null password gives
    // false, not an exception. A null confirmation also gives false.
    return FlexCommonUtils.isNotEmpty(mToken) && FlexCommonUtils.isNotEmpty(mPassword) && mPassword.equals(mConfirmPassword);
  }

  /**
   * The token as stored, from the encrypted form that the reset link carries; null when it cannot
   * be decrypted.
   */
  public String getDecryptedToken() {
    return FlexTokenCipher.decrypt(mToken);
  }

  @GraphQueryFieldMeta(nullable = true)
  public String getConfirmPassword() {
    return mConfirmPassword;
  }

  public void setConfirmPassword(final String pConfirmPassword) {
    mConfirmPassword = pConfirmPassword;
  }

  @GraphQueryFieldMeta(nullable = true)
  public String getPassword() {
    return mPassword;
  }

  public void setPassword(final String pPassword) {
    mPassword = pPassword;
  }

  @GraphQueryFieldMeta(nullable = true)
  public String getToken() {
    return mToken;
  }

  public void setToken(final String pToken) {
    mToken = pToken;
  }
}
