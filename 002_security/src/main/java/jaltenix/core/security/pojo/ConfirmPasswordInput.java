/*
 * Carries a single password string as a data object, built either empty or with the given
 * password.
 */
package jaltenix.core.security.pojo;

import jaltenix.core.dataaccess.graphql.annotations.GraphQueryFieldMeta;
import jaltenix.core.dataaccess.pojo.FlexDataObject;

import java.util.List;

public class ConfirmPasswordInput extends FlexDataObject {
  private static final long serialVersionUID = 1L;

  private String mPassword;

  public ConfirmPasswordInput() {
  }

  public ConfirmPasswordInput(String pPassword) {
    mPassword = pPassword;
  }

  /**
   * Names the field mPassword so the inherited string form leaves the password out; the entry is
   * the field's exact name and must change with it.
   */
  @Override
  protected List<String> toStringOmittedAttributes() {
    return List.of("mPassword");
  }

  @GraphQueryFieldMeta(nullable = true)
  public String getPassword() {
    return mPassword;
  }

  public void setPassword(final String pPassword) {
    mPassword = pPassword;
  }
}
