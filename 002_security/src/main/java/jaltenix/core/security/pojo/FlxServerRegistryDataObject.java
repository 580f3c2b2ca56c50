/*
 * Holds one server registry entry: its id, an application owner string, a base URL string, a host
 * name, the time of the last heartbeat and creation audit fields. Accessors read and write fields
 * directly, with no format checks on the URL or host name, and no getter is marked nullable for
 * GraphQL.
 */
package jaltenix.core.security.pojo;

import jaltenix.core.dataaccess.pojo.FlexDataObject;

import java.sql.Timestamp;

public class FlxServerRegistryDataObject extends FlexDataObject {
  private static final long serialVersionUID = 1L;

  private Long mServerRegistryId;
  private String mApplicationOwner;
  private String mBaseUrl;
  private String mHostName;
  /**
   * Changed only through setLastHeartbeatOn; the object keeps whatever Timestamp instance it is
   * given, so the caller's later changes to it show here.
   */
  private Timestamp mLastHeartbeatOn;
  private Timestamp mCreatedOn;
  private String mCreatedBy;

  public Long getServerRegistryId() {
    return mServerRegistryId;
  }

  public void setServerRegistryId(final Long pServerRegistryId) {
    mServerRegistryId = pServerRegistryId;
  }

  public String getApplicationOwner() {
    return mApplicationOwner;
  }

  public void setApplicationOwner(final String pApplicationOwner) {
    mApplicationOwner = pApplicationOwner;
  }

  public String getBaseUrl() {
    return mBaseUrl;
  }

  public void setBaseUrl(final String pBaseUrl) {
    mBaseUrl = pBaseUrl;
  }

  public String getHostName() {
    return mHostName;
  }

  public void setHostName(final String pHostName) {
    mHostName = pHostName;
  }

  public Timestamp getLastHeartbeatOn() {
    return mLastHeartbeatOn;
  }

  public void setLastHeartbeatOn(final Timestamp pLastHeartbeatOn) {
    mLastHeartbeatOn = pLastHeartbeatOn;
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
