/*
 * Maps a user row to and from its data object and, when the row is saved, turns a newly set plain
 * text password into a Shiro hash. Both the insert and the update hook call applyNewPassword,
 * which checks the password against the policy, compares it with the user's stored history on
 * updates, then stores the hash, stamps the change time and inserts a history row in the same
 * transaction. After a commit the user's cached details are removed by user name. The group and
 * external group child lists are read lazily through join definitions.
 */
package jaltenix.core.security.jdbc.entities;

import jaltenix.core.dataaccess.exceptions.FlexValidationException;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBOrderByCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBRow;
import jaltenix.core.dataaccess.jdbc.framework.FlexRowJoinDef;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexPageInput;
import jaltenix.core.dataaccess.jdbc.internal.ReadJoinedDBRows;
import jaltenix.core.security.FlexCoreSecurityServicesMessages;
import jaltenix.core.security.cache.UserDetailsCache;
import jaltenix.core.security.jdbc.entities.tracker.FlxUserChangeHistoryDMLTracker;
import jaltenix.core.security.jdbc.generated.entities.FlxUserGenDBRow;
import jaltenix.core.security.pojo.FlxUserDataObject;
import jaltenix.core.security.settings.FlexPasswordPolicySettings;
import jaltenix.core.security.utils.PasswordStrengthUtils;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

import org.apache.shiro.authc.credential.DefaultPasswordService;
import org.apache.shiro.authc.credential.PasswordService;

/**
 * Row of FF.FLX_USER. A password set on the row in plain text is checked against the password
 * policy and stored as a Shiro hash when the row is written.
 */
public class FlxUserDBRow extends FlxUserGenDBRow {
    private static final String CLZ_NAM = FlxUserDBRow.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);
    private static final long serialVersionUID = 1L;

    /**
     * Prefix of the hashes of Shiro's DefaultPasswordService; anything else in the column is a new
     * plain text password.
     */
    private static final String HASH_PREFIX = "$shiro1$";
    /**
     * One shared DefaultPasswordService both hashes new passwords and checks candidates against
     * stored hashes, so hashes written here are the ones passwordsMatch can verify.
     */
    private static final PasswordService PASSWORD_SERVICE = new DefaultPasswordService();

    static {
        // Every change of a user row is recorded in the change history.
        FlexDBRow.registerDMLTrackerClass(FlxUserDBRow.class, FlxUserChangeHistoryDMLTracker.class);
    }

    /**
     * Child rows cached by the lazy getters below; transient, so a deserialised row starts with
     * null and reads them again.
     */
    private transient List<FlxUserGroupDBRow> mUserGroupRows;
    private transient List<FlxUserExtGroupDBRow> mUserExtGroupRows;

    /**
     * Gives false without calling the service when either value is null, so a user with no stored
     * password never matches.
     */
    public static boolean passwordsMatch(String pPlainPassword, String pStoredPassword) {
        return pPlainPassword != null && pStoredPassword != null && PASSWORD_SERVICE.passwordsMatch(pPlainPassword, pStoredPassword);
    }

    @Override
    public FlxUserDataObject toDataObject() {
        FlxUserDataObject dobj = new FlxUserDataObject();
        dobj.setUserId(this.getUserId());
        dobj.setUserName(this.getUserName());
        dobj.setFirstName(this.getFirstName());
        dobj.setLastName(this.getLastName());
        dobj.setEmail(this.getEmail());
        dobj.setIsActive(this.toBooleanObject(this.getIsActive()));
        dobj.setLocalUser(this.toBooleanObject(this.getLocalUser()));
        dobj.setLastLoginOn(this.getLastLoginOn());
        dobj.setLoginFailedAttempts(this.getLoginFailedAttempts());
        dobj.setLastLoginFailedOn(this.getLastLoginFailedOn());
        dobj.setPasswordUpdatedOn(this.getPasswordUpdatedOn());
        // An expiry date is given only to local users with a recorded password change; others get
        // none. A missing or non-positive expiry setting falls back to 90 days.
        if ("Y".equals(this.getLocalUser()) && this.getPasswordUpdatedOn() != null) {
            Integer expiryDays = FlexPasswordPolicySettings.singleton().getPasswordExpiryDays();
            if (expiryDays == null || expiryDays <= 0) {
                expiryDays = 90;
            }
            // 24L makes the product a long, so large day counts do not overflow int; with 90 days
            // the password expires 7,776,000,000 ms after it was changed.
            dobj.setPasswordExpiresOn(new Timestamp(this.getPasswordUpdatedOn().getTime() + expiryDays * 24L * 60L * 60L * 1000L));
        }
        // True whenever any secret is stored, whatever its value.
        dobj.setTwoFactorAuthEnabled(this.getTwoFactorAuthSecret() != null);
        dobj.setCreatedOn(this.getCreatedOn());
        dobj.setCreatedBy(this.getCreatedBy());
        dobj.setUpdatedOn(this.getUpdatedOn());
        dobj.setUpdatedBy(this.getUpdatedBy());
        dobj.setVersionNumber(this.getVersionNumber());
        return dobj;
    }

    /**
     * Copies the four name fields even when null, so a data object without them clears them. The
     * user id is never taken from the data object.
     */
    @Override
    public void fromDataObject(FlxUserDataObject dobj) {
        this.setUserName(dobj.getUserName());
        this.setFirstName(dobj.getFirstName());
        this.setLastName(dobj.getLastName());
        this.setEmail(dobj.getEmail());
        fromDataObjectFlags(dobj);
    }

    /**
     * Like fromDataObject, but only the values the data object carries are copied.
     */
    @Override
    public void fromDataObjectPatch(FlxUserDataObject dobj) {
        if (dobj.getUserName() != null) {
            this.setUserName(dobj.getUserName());
        }
        if (dobj.getFirstName() != null) {
            this.setFirstName(dobj.getFirstName());
        }
        if (dobj.getLastName() != null) {
            this.setLastName(dobj.getLastName());
        }
        if (dobj.getEmail() != null) {
            this.setEmail(dobj.getEmail());
        }
        fromDataObjectFlags(dobj);
    }

    /**
     * Shared by both copy methods; each value is copied only when present, and an empty password
     * counts as absent, so the stored hash is kept.
     */
    private void fromDataObjectFlags(FlxUserDataObject dobj) {
        if (dobj.getIsActive() != null) {
            this.setIsActive(this.fromBooleanObject(dobj.getIsActive()));
        }
        // Whether the user is local is decided when the user is created.
        if (this.isNew() && dobj.getLocalUser() != null) {
            this.setLocalUser(this.fromBooleanObject(dobj.getLocalUser()));
        }
        if (FlexCommonUtils.isNotEmpty(dobj.getPassword())) {
            this.setPassword(dobj.getPassword());
        }
        if (dobj.getVersionNumber() != null) {
            this.setVersionNumber(dobj.getVersionNumber());
        }
    }

    @Override
    protected void _initializeCalledFromCreate(FlexTransaction pTxn) throws SQLException {
        super._initializeCalledFromCreate(pTxn);
        // Defaults for a new user: active and local. fromDataObjectFlags can still change the
        // local flag while the row is new.
        this.setUserId(_nextId());
        this.setIsActive("Y");
        this.setLocalUser("Y");
    }

    @Override
    public void _beforeInsert(FlexTransaction pTxn) throws SQLException {
        super._beforeInsert(pTxn);
        applyNewPassword(pTxn);
    }

    @Override
    public void _beforeUpdate(FlexTransaction pTxn) throws SQLException {
        super._beforeUpdate(pTxn);
        applyNewPassword(pTxn);
    }

    @Override
    public void _afterCommit() {
        super._afterCommit();
        // Drops the cached details under the current user name after the commit, so the next
        // lookup for this name does not get the entry held before the change.
        UserDetailsCache.singleton().remove(this.getUserName());
    }

    /**
     * A plain text password set on the row is checked against the password policy and the user's
     * recent passwords, then replaced by its hash; the hash is kept in the password history.
     */
    private void applyNewPassword(FlexTransaction pTxn) throws SQLException {
        final String methodName = "applyNewPassword";
        String password = this.getPassword();
        // Returns early when there is no password, when the value already begins with HASH_PREFIX,
        // and for an existing row whose password attribute was not changed. The stored hash begins
        // with the prefix, so a second run on the same row also stops here.
        if (password == null || password.startsWith(HASH_PREFIX) || !(this.isNew() || this.isAttributeUpdated(PASSWORD_INDEX))) {
            return;
        }
        LOG.logFinerEntering(methodName, this.getUserName());

        validatePasswordPolicy(password);
        FlexPasswordPolicySettings policy = FlexPasswordPolicySettings.singleton();
        // History applies only to existing users with a positive history count; a new user has no
        // history to repeat.
        if (!this.isNew() && policy.getPasswordHistoryCount() != null && policy.getPasswordHistoryCount() > 0) {
            FlexDBQueryCriteria criteria = FlxUserPasswordHistoryDBRow.getTableDef().createQueryCriteria();
            criteria.andEqual(FlxUserPasswordHistoryDBRow.USERID_INDEX, this.getUserId());
            FlexDBOrderByCriteria orderBy = FlxUserPasswordHistoryDBRow.getTableDef().createOrderByCriteria();
            orderBy.descending(FlxUserPasswordHistoryDBRow.PASSWORDHISTORYID_INDEX);
            // The user's history rows, newest id first and paged by the history count; each one is
            // compared with the new plain text, and any match rejects the password with the count
            // in the message.
            List<FlxUserPasswordHistoryDBRow> history = FlxUserPasswordHistoryDBRow.getTableDef().selectAll(pTxn, criteria, orderBy,
                    new FlexPageInput(policy.getPasswordHistoryCount(), 0));
            for (FlxUserPasswordHistoryDBRow old : history) {
                if (passwordsMatch(password, old.getPassword())) {
                    throw new FlexValidationException(FlexCoreSecurityServicesMessages.EXC_PASSWORD_DOES_NOT_MEET_HISTORY_REQUIREMENTS, policy.getPasswordHistoryCount());
                }
            }
        }

        // The hash replaces the plain text through super.setPassword, and the change time is set,
        // which toDataObject uses for the expiry date.
        String hash = PASSWORD_SERVICE.encryptPassword(password);
        super.setPassword(hash);
        this.setPasswordUpdatedOn(new Timestamp(System.currentTimeMillis()));

        // Every accepted password, including a new user's first, is also kept as a history row
        // with the same hash, inserted in the same transaction.
        FlxUserPasswordHistoryDBRow historyRow = FlxUserPasswordHistoryDBRow.getTableDef().createNewRow(pTxn);
        historyRow.setUserId(this.getUserId());
        historyRow.setPassword(hash);
        historyRow.insert(pTxn);
        LOG.logFinerExiting(methodName);
    }

    /**
     * Rejects the password at the first rule it breaks, in this order: length, uppercase letters,
     * digits, other characters, names, strength. For example, Abc12!x has length 7, one uppercase
     * letter, two digits and one other character.
     */
    private void validatePasswordPolicy(String pPassword) {
        FlexPasswordPolicySettings policy = FlexPasswordPolicySettings.singleton();
        if (pPassword.length() < policy.getMinimumPasswordLength()) {
            throw new FlexValidationException(FlexCoreSecurityServicesMessages.EXC_PASSWORD_DOES_NOT_MEET_POLICY_LENGTH, policy.getMinimumPasswordLength());
        }
        if (pPassword.chars().filter(Character::isUpperCase).count() < policy.getMinimumNumberOfUppercaseLetters()) {
            throw new FlexValidationException(FlexCoreSecurityServicesMessages.EXC_PASSWORD_DOES_NOT_MEET_POLICY_UPPERCASE, policy.getMinimumNumberOfUppercaseLetters());
        }
        if (pPassword.chars().filter(Character::isDigit).count() < policy.getMinimumNumberOfDigits()) {
            throw new FlexValidationException(FlexCoreSecurityServicesMessages.EXC_PASSWORD_DOES_NOT_MEET_POLICY_DIGIT, policy.getMinimumNumberOfDigits());
        }
        // Any character that is neither letter nor digit counts here, so a space counts as a
        // special character.
        if (pPassword.chars().filter(c -> !Character.isLetterOrDigit(c)).count() < policy.getMinimumNumberOfSpecialCharacters()) {
            throw new FlexValidationException(FlexCoreSecurityServicesMessages.EXC_PASSWORD_DOES_NOT_MEET_POLICY_SPECIALCHARACTER, policy.getMinimumNumberOfSpecialCharacters());
        }
        // Names are matched as case-insensitive substrings: with user name jdoe, the password
        // MyJDoe#77 is rejected. Empty or null names are skipped.
        if (policy.isDisallowUsernameOrFirstNameOrLastName()) {
            String lowerPassword = pPassword.toLowerCase();
            for (String name : new String[] {this.getUserName(), this.getFirstName(), this.getLastName()}) {
                if (FlexCommonUtils.isNotEmpty(name) && lowerPassword.contains(name.toLowerCase())) {
                    throw new FlexValidationException(FlexCoreSecurityServicesMessages.EXC_PASSWORD_DOES_NOT_MEET_POLICY_DISALLOW);
                }
            }
        }
        Integer minimumStrength = policy.getMinimumPasswordStrength();
        // Checked only when a minimum strength is configured; the score comes from
        // PasswordStrengthUtils with null as its second argument.
        if (minimumStrength != null && PasswordStrengthUtils.getScore(pPassword, null) < minimumStrength) {
            throw new FlexValidationException(FlexCoreSecurityServicesMessages.EXC_PASSWORD_DOES_NOT_MEET_POLICY_STRENGTH);
        }
    }

    /**
     * A new join definition is built on each call, linking this table's USERID to USERID of the
     * user group table; its name FdUserGroupDBRows matches the setter below.
     */
    public FlexRowJoinDef<FlxUserDBRow, FlxUserGroupDBRow> getFdUserGroupJoinDef() {
        return new FlexRowJoinDef<FlxUserDBRow, FlxUserGroupDBRow>("FdUserGroupDBRows")
                .parent(getDef(), USERID_INDEX)
                .child(FlxUserGroupDBRow.getTableDef(), FlxUserGroupDBRow.USERID_INDEX);
    }

    public void setFdUserGroupDBRows(List<FlxUserGroupDBRow> pRows) {
        mUserGroupRows = pRows;
    }

    /**
     * Reads in the current transaction only while the field is null. The field is filled only
     * through setFdUserGroupDBRows, so the list comes back only if the read stores it there. An
     * empty list is kept and not read again.
     */
    public List<FlxUserGroupDBRow> getFdUserGroupDBRows() throws SQLException {
        if (mUserGroupRows == null) {
            new ReadJoinedDBRows<FlxUserDBRow, FlxUserGroupDBRow>(FlexTransaction.getCurrent(), this, getFdUserGroupJoinDef()).readChildRows();
        }
        return mUserGroupRows;
    }

    /**
     * Same pattern as the user group join, for the external group table, under the name
     * FdUserExtGroupDBRows.
     */
    public FlexRowJoinDef<FlxUserDBRow, FlxUserExtGroupDBRow> getFdUserExtGroupJoinDef() {
        return new FlexRowJoinDef<FlxUserDBRow, FlxUserExtGroupDBRow>("FdUserExtGroupDBRows")
                .parent(getDef(), USERID_INDEX)
                .child(FlxUserExtGroupDBRow.getTableDef(), FlxUserExtGroupDBRow.USERID_INDEX);
    }

    public void setFdUserExtGroupDBRows(List<FlxUserExtGroupDBRow> pRows) {
        mUserExtGroupRows = pRows;
    }

    /**
     * Lazy like getFdUserGroupDBRows: read once while null, then the cached list is returned until
     * setFdUserExtGroupDBRows replaces it.
     */
    public List<FlxUserExtGroupDBRow> getFdUserExtGroupDBRows() throws SQLException {
        if (mUserExtGroupRows == null) {
            new ReadJoinedDBRows<FlxUserDBRow, FlxUserExtGroupDBRow>(FlexTransaction.getCurrent(), this, getFdUserExtGroupJoinDef()).readChildRows();
        }
        return mUserExtGroupRows;
    }
}
