/*
 * Carries one nullable message string and no other field of its own. The getter and setter both
 * accept and return null freely.
 */
package jaltenix.core.security.pojo;

import jaltenix.core.dataaccess.graphql.annotations.GraphQueryFieldMeta;
import jaltenix.core.dataaccess.pojo.FlexDataObject;

public class StatusMessagePojo extends FlexDataObject {
  private static final long serialVersionUID = 1L;

  private String mMessage;

  @GraphQueryFieldMeta(nullable = true)
  public String getMessage() {
    return mMessage;
  }

  public void setMessage(final String pMessage) {
    mMessage = pMessage;
  }
}
