/*
 * Holds one remembered two-factor device record: its id, a device identification string, a
 * fingerprint, the time it is remembered until, the owning user id and creation audit fields.
 * Accessors read and write fields directly; the identification and fingerprint getters are marked
 * nullable for GraphQL.
 */
package jaltenix.core.security.pojo;

import jaltenix.core.dataaccess.graphql.annotations.GraphQueryFieldMeta;
import jaltenix.core.dataaccess.pojo.FlexDataObject;

import java.sql.Timestamp;

public class FlxTwoFactorAuthDeviceDataObject extends FlexDataObject {
  private static final long serialVersionUID = 1L;

  private Long mDeviceId;
  private String mDeviceIdentification;
  private String mFingerprint;
  /**
   * The Timestamp is stored by reference, so changing the passed object later changes this value
   * too.
   */
  private Timestamp mRememberedUntil;
  private Long mUserId;
  private Timestamp mCreatedOn;
  private String mCreatedBy;

  /**
   * Leaves every field null.
   */
  public FlxTwoFactorAuthDeviceDataObject() {
  }

  /**
   * Sets only the user id, fingerprint and device identification; the device id, remembered-until
   * time and audit fields stay null until their setters run.
   */
  public FlxTwoFactorAuthDeviceDataObject(Long pUserId, String pFingerprint, String pDeviceIdentification) {
    mUserId = pUserId;
    mFingerprint = pFingerprint;
    mDeviceIdentification = pDeviceIdentification;
  }

  public Long getDeviceId() {
    return mDeviceId;
  }

  public void setDeviceId(final Long pDeviceId) {
    mDeviceId = pDeviceId;
  }

  @GraphQueryFieldMeta(nullable = true)
  public String getDeviceIdentification() {
    return mDeviceIdentification;
  }

  public void setDeviceIdentification(final String pDeviceIdentification) {
    mDeviceIdentification = pDeviceIdentification;
  }

  @GraphQueryFieldMeta(nullable = true)
  public String getFingerprint() {
    return mFingerprint;
  }

  public void setFingerprint(final String pFingerprint) {
    mFingerprint = pFingerprint;
  }

  public Timestamp getRememberedUntil() {
    return mRememberedUntil;
  }

  public void setRememberedUntil(final Timestamp pRememberedUntil) {
    mRememberedUntil = pRememberedUntil;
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
