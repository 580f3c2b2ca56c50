/*
 * Holds one password reset token row: its id, expiry time, the token text, the owning user id and
 * creation stamps. The token text is named to the base class as a field to leave out of the string
 * form.
 */
package jaltenix.core.security.pojo;

import jaltenix.core.dataaccess.graphql.annotations.GraphQueryFieldMeta;
import jaltenix.core.dataaccess.pojo.FlexDataObject;

import java.sql.Timestamp;
import java.util.List;

public class FlxUserPasswordResetTokenDataObject extends FlexDataObject {
  private static final long serialVersionUID = 1L;

  private Long mResetTokenId;
  private Timestamp mExpiresOn;
  private String mResetToken;
  private Long mUserId;
  private Timestamp mCreatedOn;
  private String mCreatedBy;

  /**
   * The string names the field, so it has to be renamed along with mResetToken.
   */
  @Override
  protected List<String> toStringOmittedAttributes() {
    return List.of("mResetToken");
  }

  public Long getResetTokenId() {
    return mResetTokenId;
  }

  public void setResetTokenId(final Long pResetTokenId) {
    mResetTokenId = pResetTokenId;
  }

  public Timestamp getExpiresOn() {
    return mExpiresOn;
  }

  public void setExpiresOn(final Timestamp pExpiresOn) {
    mExpiresOn = pExpiresOn;
  }

  /**
   * This getter is marked nullable, unlike the expiry and user id getters.
   */
  @GraphQueryFieldMeta(nullable = true)
  public String getResetToken() {
    return mResetToken;
  }

  public void setResetToken(final String pResetToken) {
    mResetToken = pResetToken;
  }

  public Long getUserId() {
    return mUserId;
  }

  public void setUserId(final Long pUserId) {
    mUserId = pUserId;
  }

  public Timestamp getCreatedOn() {
    return mCreatedOn;
  }

  public void setCreatedOn(final Timestamp pCreatedOn) {
    mCreatedOn = pCreatedOn;
  }

  public String getCreatedBy() {
    return mCreatedBy;
  }

  public void setCreatedBy(final String pCreatedBy) {
    mCreatedBy = pCreatedBy;
  }
}
