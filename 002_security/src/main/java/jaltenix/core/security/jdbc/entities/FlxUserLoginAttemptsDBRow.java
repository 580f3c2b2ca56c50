/*
 * Maps one login-attempt table row to and from FlxUserLoginAttemptsDataObject. Enum fields are
 * stored as their constant names: fromDataObject writes name() strings and toDataObject reads them
 * back with valueOf. When the row is created, it takes the application owner from the settings
 * provider. The registered behaviors truncate the listed string columns, and the validators check
 * the enum-backed columns against their enum classes.
 */
package jaltenix.core.security.jdbc.entities;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexRowAttributeSetBehavior;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexRowValidator;
import jaltenix.core.security.enums.LoginSourceEnum;
import jaltenix.core.security.enums.LoginStatusEnum;
import jaltenix.core.security.enums.LoginTwoFactorTypeEnum;
import jaltenix.core.security.jdbc.generated.entities.FlxUserLoginAttemptsGenDBRow;
import jaltenix.core.security.pojo.FlxUserLoginAttemptsDataObject;
import jaltenix.core.services.settings.FlexSettingsProviderFactory;
import jaltenix.core.services.settings.enums.ApplicationOwnerEnum;

import java.sql.SQLException;
import java.util.List;

public class FlxUserLoginAttemptsDBRow extends FlxUserLoginAttemptsGenDBRow{

	@Override
	public FlxUserLoginAttemptsDataObject toDataObject() {
		FlxUserLoginAttemptsDataObject dobj = new FlxUserLoginAttemptsDataObject();
		dobj.setApplicationOwner(this.getApplicationOwner());
		dobj.setAttemptedOn(this.getAttemptedOn());
		dobj.setFingerprint(this.getFingerprint());
		dobj.setIpAddress(this.getIpAddress());
		// Enum.valueOf throws IllegalArgumentException when the stored text is not a constant name
		// of the enum, and NullPointerException when it is null. The source, status and two-factor
		// columns must therefore hold exact constant names.
		dobj.setLoginSource(LoginSourceEnum.valueOf(this.getLoginSource()));
		dobj.setRealmId(this.getRealmId());
		dobj.setSessionId(this.getSessionId());
		dobj.setStatus(LoginStatusEnum.valueOf(this.getStatus()));
		dobj.setTwoFactorAuth(LoginTwoFactorTypeEnum.valueOf(this.getTwoFactorAuth()));
		dobj.setUserName(this.getUserName());
		return dobj;
	}

	@Override
	public void fromDataObject(FlxUserLoginAttemptsDataObject dobj) {
		// All of the available fields (regardless of if they populate) are going to be set on new inserts only.  Updates are not expected to take place
		if(this.isNew()){
			this.setRealmId(dobj.getRealmId());
			this.setAttemptedOn(dobj.getAttemptedOn());
			this.setFingerprint(dobj.getFingerprint());
			this.setIpAddress(dobj.getIpAddress());
			// Because name() is called here and on status and two-factor type below, each of these
			// must be non-null on the data object, or this throws NullPointerException before any
			// insert.
			this.setLoginSource(dobj.getLoginSource().name());
			this.setSessionId(dobj.getSessionId());
			this.setStatus(dobj.getStatus().name());
			this.setTwoFactorAuth(dobj.getTwoFactorAuth().name());
			this.setUserName(dobj.getUserName());
		}
	}
	
	@Override
	protected void _initializeCalledFromCreate(FlexTransaction pTxn)
			throws SQLException {
		super._initializeCalledFromCreate(pTxn);
		// super runs first. The owner is then stored as the enum constant's name, which is the
		// form the validator on APPLICATIONOWNER_INDEX checks against ApplicationOwnerEnum.
		this.setApplicationOwner(FlexSettingsProviderFactory.getInstance().getApplicationOwner().name());
	}
	
	@Override
	protected void _defineRowAttributeSetBehaviors(List<FlexRowAttributeSetBehavior<FlxUserLoginAttemptsDBRow>> pFlexRowAttributeSetBehaviors) {
		super._defineRowAttributeSetBehaviors(pFlexRowAttributeSetBehaviors);

		// Truncation is registered only for these seven columns; application owner, realm id and
		// attempt time get no truncating behavior.
		pFlexRowAttributeSetBehaviors.add(_truncateSetAttributeBehavior(FlxUserLoginAttemptsDBRow.USERNAME_INDEX));
		pFlexRowAttributeSetBehaviors.add(_truncateSetAttributeBehavior(FlxUserLoginAttemptsDBRow.FINGERPRINT_INDEX));
		pFlexRowAttributeSetBehaviors.add(_truncateSetAttributeBehavior(FlxUserLoginAttemptsDBRow.IPADDRESS_INDEX));
		pFlexRowAttributeSetBehaviors.add(_truncateSetAttributeBehavior(FlxUserLoginAttemptsDBRow.LOGINSOURCE_INDEX));
		pFlexRowAttributeSetBehaviors.add(_truncateSetAttributeBehavior(FlxUserLoginAttemptsDBRow.SESSIONID_INDEX));
		pFlexRowAttributeSetBehaviors.add(_truncateSetAttributeBehavior(FlxUserLoginAttemptsDBRow.STATUS_INDEX));
		pFlexRowAttributeSetBehaviors.add(_truncateSetAttributeBehavior(FlxUserLoginAttemptsDBRow.TWOFACTORAUTH_INDEX));
	}
	
	@Override
	protected void _defineAdditionalValidators(List<FlexRowValidator<FlxUserLoginAttemptsDBRow>> pAllValidators) {
		super._defineAdditionalValidators(pAllValidators);

		// Each _lovValidator ties a column to an enum class. Three of them are the same enums that
		// toDataObject and fromDataObject convert with valueOf and name().
		pAllValidators.add(_lovValidator(FlxUserLoginAttemptsDBRow.STATUS_INDEX, LoginStatusEnum.class));
		pAllValidators.add(_lovValidator(FlxUserLoginAttemptsDBRow.TWOFACTORAUTH_INDEX, LoginTwoFactorTypeEnum.class));
		pAllValidators.add(_lovValidator(FlxUserLoginAttemptsDBRow.LOGINSOURCE_INDEX, LoginSourceEnum.class));
		pAllValidators.add(_lovValidator(FlxUserLoginAttemptsDBRow.APPLICATIONOWNER_INDEX, ApplicationOwnerEnum.class));
	}

}
