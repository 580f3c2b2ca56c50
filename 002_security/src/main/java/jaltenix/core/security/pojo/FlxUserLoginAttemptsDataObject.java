/*
 * Carries one login attempt as exposed to callers: owner, time, fingerprint, IP address, source,
 * realm, session, status, two-factor type and user name. Source, status and two-factor type are
 * enum-typed here, although the table row keeps them as Strings. Two GraphQL-only getters, skipped
 * when the schema is generated from fields, resolve the user name to a user object and the realm
 * id to a realm name through request-scoped DataLoaders.
 */
package jaltenix.core.security.pojo;

import jaltenix.core.dataaccess.graphql.annotations.GraphQueryFieldMeta;
import jaltenix.core.dataaccess.pojo.FlexDataObject;
import jaltenix.core.security.enums.LoginSourceEnum;
import jaltenix.core.security.enums.LoginStatusEnum;
import jaltenix.core.security.enums.LoginTwoFactorTypeEnum;
import jaltenix.core.security.graphql.graph.jdbc.realms.RealmsGraph;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import graphql.schema.DataFetchingEnvironment;

import java.sql.Timestamp;
import java.util.concurrent.CompletableFuture;

import org.dataloader.DataLoader;

public class FlxUserLoginAttemptsDataObject extends FlexDataObject {
  private static final long serialVersionUID = 434377784574700978L;

	private String mApplicationOwner;
	private Timestamp mAttemptedOn;
	private String mFingerprint;
	private String mIpAddress;
	/**
	 * Typed as LoginSourceEnum here, while the row stores the same LOGIN_SOURCE column as a
	 * String.
	 */
	private LoginSourceEnum mLoginSource;
	private Long mRealmId;
	private String mSessionId;
	private LoginStatusEnum mStatus;
	private LoginTwoFactorTypeEnum mTwoFactorAuth;
	private String mUserName;

	public String getApplicationOwner() {
		return mApplicationOwner;
	}

	public void setApplicationOwner(final String pApplicationOwner) {
		mApplicationOwner = pApplicationOwner;
	}

	public Timestamp getAttemptedOn() {
		return mAttemptedOn;
	}

	public void setAttemptedOn(final Timestamp pAttemptedOn) {
		mAttemptedOn = pAttemptedOn;
	}

  @GraphQueryFieldMeta(nullable = true)
	public String getFingerprint() {
		return mFingerprint;
	}

	public void setFingerprint(final String pFingerprint) {
		mFingerprint = pFingerprint;
	}

	@GraphQueryFieldMeta(nullable = true)
  public String getIpAddress() {
		return mIpAddress;
	}

	public void setIpAddress(final String pIpAddress) {
		mIpAddress = pIpAddress;
	}

	public LoginSourceEnum getLoginSource() {
		return mLoginSource;
	}

	public void setLoginSource(final LoginSourceEnum pLoginSource) {
		mLoginSource = pLoginSource;
	}

	@GraphQueryFieldMeta(nullable = true)
  public Long getRealmId() {
		return mRealmId;
	}

	public void setRealmId(final Long pRealmId) {
		mRealmId = pRealmId;
	}

  @GraphQueryFieldMeta(nullable = true)
	public String getSessionId() {
		return mSessionId;
	}

	public void setSessionId(final String pSessionId) {
		mSessionId = pSessionId;
	}

	public LoginStatusEnum getStatus() {
		return mStatus;
	}

	public void setStatus(final LoginStatusEnum pStatus) {
		mStatus = pStatus;
	}

	public LoginTwoFactorTypeEnum getTwoFactorAuth() {
		return mTwoFactorAuth;
	}

	public void setTwoFactorAuth(final LoginTwoFactorTypeEnum pTwoFactorAuth) {
		mTwoFactorAuth = pTwoFactorAuth;
	}

	@GraphQueryFieldMeta(nullable = true)
  public String getUserName() {
		return mUserName;
	}

	public void setUserName(final String pUserName) {
		mUserName = pUserName;
	}
  
  @GraphQueryFieldMeta(skipSchema = true, nullable = true)
  public CompletableFuture<FlxUserDataObject> getUser(DataFetchingEnvironment pEnvironment) {
    DataLoader<String, FlxUserDataObject> loader = pEnvironment.getDataLoader("usersByName");
    if (FlexCommonUtils.isEmpty(getUserName())) {
      return null;
    }
    return loader.load(getUserName(), pEnvironment);
  }
  
  @GraphQueryFieldMeta(skipSchema = true, nullable = true)
  public CompletableFuture<String> getRealmName(DataFetchingEnvironment pEnvironment) {
    // The loader key comes from RealmsGraph's singleton, so it must match the key under which that
    // graph registers its realm loader.
    DataLoader<Long, FlxRealmDataObject> loader = pEnvironment.getDataLoader(RealmsGraph.singleton().getGraphKey());
    // A missing realm id yields null, matching nullable = true, and skips the lookup entirely.
    if (getRealmId() == null) {
      return null;
    }
    // Loads the realm by id, then maps the loaded FlxRealmDataObject to just its name, so the
    // GraphQL field resolves to a String rather than the whole realm.
    return loader.load(getRealmId(), pEnvironment)
        .thenApply(FlxRealmDataObject::getRealmName);
  }
  
}
