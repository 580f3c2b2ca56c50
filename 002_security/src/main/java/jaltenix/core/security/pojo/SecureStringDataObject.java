/*
 * Wraps a single string value that is named to the base class as a field to leave out of the
 * string form. The bean can be built empty or with the value, and the value getter is nullable.
 */
package jaltenix.core.security.pojo;

import jaltenix.core.dataaccess.graphql.annotations.GraphQueryFieldMeta;
import jaltenix.core.dataaccess.pojo.FlexDataObject;

import java.util.List;

public class SecureStringDataObject extends FlexDataObject {
  private static final long serialVersionUID = 1L;

  private String mValue;

  public SecureStringDataObject() {
  }

  public SecureStringDataObject(String pValue) {
    mValue = pValue;
  }

  @Override
  protected List<String> toStringOmittedAttributes() {
    return List.of("mValue");
  }

  @GraphQueryFieldMeta(nullable = true)
  public String getValue() {
    return mValue;
  }

  public void setValue(final String pValue) {
    mValue = pValue;
  }
}
