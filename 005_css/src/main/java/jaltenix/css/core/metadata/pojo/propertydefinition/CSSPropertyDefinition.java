/*
 * Extends the base property definition with an encrypted flag, an active flag, a sequence number
 * and a list of credential type strings. CSSPropertyDefinitionSet uses the sequence number to
 * order definitions when it lists them. The class holds only state, with accessors and a toString
 * that also prints the inherited code, name and data type.
 */
package jaltenix.css.core.metadata.pojo.propertydefinition;

import com.fasterxml.jackson.annotation.JsonFormat;

import jaltenix.css.core.metadata.pojo.BasePropertyDefinition;

import java.util.List;

public class CSSPropertyDefinition extends BasePropertyDefinition {

  private static final long serialVersionUID = 7586085681031116571L;

  private boolean mIsEncrypted;
  private boolean mIsActive;
  private int mSequenceNumber;

  /**
   * With this Jackson feature a single JSON string such as "A" is read as the list ["A"], so input
   * may give either one credential type or an array; the getter and setter carry the same
   * annotation.
   */
  @JsonFormat(with = JsonFormat.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY)
  private List<String> mCredentialType;

  public boolean isEncrypted() {
    return mIsEncrypted;
  }

  public void setEncrypted(boolean pEncrypted) {
    mIsEncrypted = pEncrypted;
  }

  public int getSequenceNumber() {
    return mSequenceNumber;
  }

  public void setSequenceNumber(final int pSequenceNumber) {
    mSequenceNumber = pSequenceNumber;
  }

  public boolean isActive() {
    return mIsActive;
  }

  public void setActive(final boolean pActive) {
    mIsActive = pActive;
  }

  @JsonFormat(with = JsonFormat.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY)
  public List<String> getCredentialType() {
    return mCredentialType;
  }

  @JsonFormat(with = JsonFormat.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY)
  public void setCredentialType(final List<String> pCredentialType) {
    mCredentialType = pCredentialType;
  }

  @Override
  public String toString() {
    return "CSSPropertyDefinition{" +
        "mCode=" + mCode +
        ", mName=" + mName +
        ", mDataType=" + mDataType +
        ", mIsEncrypted=" + mIsEncrypted +
        ", mIsActive=" + mIsActive +
        ", mSequenceNumber=" + mSequenceNumber +
        ", mCredentialType=" + mCredentialType +
        '}';
  }

}
