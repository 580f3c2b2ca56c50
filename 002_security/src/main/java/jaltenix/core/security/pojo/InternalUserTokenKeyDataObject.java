package jaltenix.core.security.pojo;

import jaltenix.core.dataaccess.pojo.FlexDataObject;

/**
 * Key object holding only an application owner. The no-argument constructor leaves the owner null
 * until it is set.
 */
public class InternalUserTokenKeyDataObject extends FlexDataObject {
  private static final long serialVersionUID = 1L;

  private String mApplicationOwner;

  public InternalUserTokenKeyDataObject() {
  }

  /**
   * Key of the token the internal user presents to the application of the given owner.
   */
  public InternalUserTokenKeyDataObject(String pApplicationOwner) {
    mApplicationOwner = pApplicationOwner;
  }

  public String getApplicationOwner() {
    return mApplicationOwner;
  }

  public void setApplicationOwner(final String pApplicationOwner) {
    mApplicationOwner = pApplicationOwner;
  }
}
