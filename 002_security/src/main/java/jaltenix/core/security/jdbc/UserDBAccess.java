/*
 * Reads and writes users and their group memberships on the transaction given to the constructor.
 * Every user returned as a data object passes through toUserDataObjects, which reads the direct
 * and external group rows for all the rows at once and attaches them. Most changes to one existing
 * user first lock its row with selectByPrimaryKeyForUpdate, usually through
 * getUserDBRowByNameForUpdate, then update it. Besides CRUD and lookups, it counts and clears
 * failed logins, records the last login and externally held groups, creates the internal user and
 * inactivates users with no activity for the configured number of days.
 */
package jaltenix.core.security.jdbc;

import jaltenix.core.dataaccess.exceptions.FlexRowNotFoundException;
import jaltenix.core.dataaccess.exceptions.FlexValidationException;
import jaltenix.core.dataaccess.jdbc.FlexDBAccess;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBOrderByCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexPageInput;
import jaltenix.core.dataaccess.jdbc.internal.ManageChildRows;
import jaltenix.core.dataaccess.jdbc.internal.ReadJoinedDBRows;
import jaltenix.core.dataaccess.pojo.common.PaginatedResponse;
import jaltenix.core.security.FlexCoreSecurityServicesConstants;
import jaltenix.core.security.FlexCoreSecurityServicesMessages;
import jaltenix.core.security.jdbc.entities.FlxGroupDBRow;
import jaltenix.core.security.jdbc.entities.FlxUserAttrDefDBRow;
import jaltenix.core.security.jdbc.entities.FlxUserDBRow;
import jaltenix.core.security.jdbc.entities.FlxUserExtGroupDBRow;
import jaltenix.core.security.jdbc.entities.FlxUserGroupDBRow;
import jaltenix.core.security.jdbc.generated.entities.FlxUserTableDef;
import jaltenix.core.security.pojo.ConfirmPasswordInput;
import jaltenix.core.security.pojo.FlxUserAttrDefDataObject;
import jaltenix.core.security.pojo.FlxUserDataObject;
import jaltenix.core.security.pojo.FlxUserExtGroupDataObject;
import jaltenix.core.security.pojo.FlxUserGroupDataObject;
import jaltenix.core.security.pojo.UserAccountStatus;
import jaltenix.core.services.settings.FlexSettingsProviderFactory;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Data access for users (FF.FLX_USER) with their group memberships.
 */
public class UserDBAccess extends FlexDBAccess {
	private static final String CLZ_NAM = UserDBAccess.class.getName();
	private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

	public UserDBAccess(FlexTransaction pFlexTransaction) {
		super(pFlexTransaction);
	}

	private static FlxUserTableDef getTableDef() {
		return FlxUserDBRow.getTableDef();
	}

	public FlxUserDataObject createUser(FlxUserDataObject pPojo) throws SQLException {
		final String methodName = "createUser";
		LOG.logFinerEntering(methodName, pPojo);
		// The name is checked before the insert, so a second user with the same name fails with
		// EXC_USER_ALREADY_EXIST and nothing is written.
		if (getUserDBRowByName(pPojo.getUserName()) != null) {
			throw new FlexValidationException(FlexCoreSecurityServicesMessages.EXC_USER_ALREADY_EXIST, pPojo.getUserName());
		}
		FlxUserDBRow row = getTableDef().createNewRow(getTransaction());
		row.fromDataObject(pPojo);
		row.insert(getTransaction());
		// Memberships are handled after the insert, so the row's user id that manageUserGroups
		// copies onto each membership is read from the inserted row.
		manageUserGroups(row, pPojo, false);
		FlxUserDataObject result = toUserDataObject(row);
		LOG.logFinerExiting(methodName, result);
		return result;
	}

	public FlxUserDataObject getUserById(Long pUserId) throws SQLException {
		FlxUserDBRow row = getUserDBRowById(pUserId);
		// An unknown id gives null rather than an exception.
		return row == null ? null : toUserDataObject(row);
	}

	public List<FlxUserAttrDefDataObject> getUserAttributeDefsIN(List<Long> pAttrDefIds) throws SQLException {
		FlexDBQueryCriteria criteria = FlxUserAttrDefDBRow.getTableDef().createQueryCriteria();
		criteria.andIN(FlxUserAttrDefDBRow.USERATTRDEFID_INDEX, pAttrDefIds);
		List<FlxUserAttrDefDataObject> result = new ArrayList<>();
		for (FlxUserAttrDefDBRow row : FlxUserAttrDefDBRow.getTableDef().selectAll(getTransaction(), criteria)) {
			result.add(row.toDataObject());
		}
		return result;
	}

	public PaginatedResponse<FlxUserDataObject> getUsersByQueryAndOrderCriteria(FlexDBQueryCriteria pQueryCriteria, FlexDBOrderByCriteria pOrderByCriteria,
			FlexPageInput pPageInput) throws SQLException {
		final String methodName = "getUsersByQueryAndOrderCriteria";
		LOG.logFinerEntering(methodName, pQueryCriteria, pOrderByCriteria, pPageInput);
		// A null criteria is replaced by a new one from the table definition; the row page is then
		// turned into data objects with their groups.
		PaginatedResponse<FlxUserDBRow> rows = getTableDef().selectAll2(getTransaction(),
				pQueryCriteria == null ? getTableDef().createQueryCriteria() : pQueryCriteria, pOrderByCriteria, pPageInput);
		PaginatedResponse<FlxUserDataObject> response = new PaginatedResponse<>(rows);
		response.setItems(toUserDataObjects(rows.getItems()));
		LOG.logFinerExiting(methodName, response);
		return response;
	}

	public List<FlxUserDataObject> getUsersIN(List<Long> pUserIds) throws SQLException {
		return getUsersIN(FlxUserDBRow.USERID_INDEX, pUserIds);
	}

	public List<FlxUserDataObject> getUsersINUsernames(List<String> pUserNames) throws SQLException {
		return getUsersIN(FlxUserDBRow.USERNAME_INDEX, pUserNames);
	}

	public List<FlxUserDataObject> getUsersINEmails(List<String> pEmails) throws SQLException {
		return getUsersIN(FlxUserDBRow.EMAIL_INDEX, pEmails);
	}

	/**
	 * Shared by the id, user name and email lookups; pAttributeIndex picks the column that is
	 * matched against the values.
	 */
	private List<FlxUserDataObject> getUsersIN(int pAttributeIndex, List<?> pValues) throws SQLException {
		FlexDBQueryCriteria criteria = getTableDef().createQueryCriteria();
		criteria.andIN(pAttributeIndex, pValues);
		return toUserDataObjects(getTableDef().selectAll(getTransaction(), criteria));
	}

	/**
	 * Users whose name, first name, last name, email, active and local flags equal the ones given.
	 */
	public PaginatedResponse<FlxUserDataObject> searchUsers(FlxUserDataObject pPojo, FlexPageInput pPageInput) throws SQLException {
		// Only non-null fields add a condition, each an exact match joined with AND, so a data
		// object with all six fields null matches every user; the Boolean flags become "Y" or "N",
		// and results are ordered by user name ascending.
		FlexDBQueryCriteria criteria = getTableDef().createQueryCriteria();
		if (pPojo.getUserName() != null) {
			criteria.andEqual(FlxUserDBRow.USERNAME_INDEX, pPojo.getUserName());
		}
		if (pPojo.getFirstName() != null) {
			criteria.andEqual(FlxUserDBRow.FIRSTNAME_INDEX, pPojo.getFirstName());
		}
		if (pPojo.getLastName() != null) {
			criteria.andEqual(FlxUserDBRow.LASTNAME_INDEX, pPojo.getLastName());
		}
		if (pPojo.getEmail() != null) {
			criteria.andEqual(FlxUserDBRow.EMAIL_INDEX, pPojo.getEmail());
		}
		if (pPojo.getIsActive() != null) {
			criteria.andEqual(FlxUserDBRow.ISACTIVE_INDEX, pPojo.getIsActive() ? "Y" : "N");
		}
		if (pPojo.getLocalUser() != null) {
			criteria.andEqual(FlxUserDBRow.LOCALUSER_INDEX, pPojo.getLocalUser() ? "Y" : "N");
		}
		FlexDBOrderByCriteria orderBy = getTableDef().createOrderByCriteria();
		orderBy.ascending(FlxUserDBRow.USERNAME_INDEX);
		return getUsersByQueryAndOrderCriteria(criteria, orderBy, pPageInput);
	}

	public FlxUserDataObject updateUser(FlxUserDataObject pPojo) throws SQLException {
		return writeUser(pPojo, false);
	}

	public FlxUserDataObject patchUser(FlxUserDataObject pPojo) throws SQLException {
		return writeUser(pPojo, true);
	}

	private FlxUserDataObject writeUser(FlxUserDataObject pPojo, boolean pIsPatch) throws SQLException {
		final String methodName = "writeUser";
		LOG.logFinerEntering(methodName, pPojo, pIsPatch);
		// Locks the user's row for the rest of the transaction before changing it.
		FlxUserDBRow row = getTableDef().selectByPrimaryKeyForUpdate(getTransaction(), pPojo.getUserId());
		// A patch applies the data object through fromDataObjectPatch, a full update through
		// fromDataObject.
		if (pIsPatch) {
			row.fromDataObjectPatch(pPojo);
		} else {
			row.fromDataObject(pPojo);
		}
		// Memberships are written before the user row; when they changed the row is written with
		// forceUpdate, otherwise with update.
		if (manageUserGroups(row, pPojo, pIsPatch)) {
			row.forceUpdate(getTransaction());
		} else {
			row.update(getTransaction());
		}
		FlxUserDataObject result = toUserDataObject(row);
		LOG.logFinerExiting(methodName, result);
		return result;
	}

	/**
	 * Brings the user's group memberships in line with the data object's, when it has a list.
	 */
	private boolean manageUserGroups(FlxUserDBRow pRow, FlxUserDataObject pPojo, boolean pIsPatch) throws SQLException {
		// A null list leaves memberships as they are and reports no change; an empty list is still
		// passed on.
		if (pPojo.getUserGroups() == null) {
			return false;
		}
		for (FlxUserGroupDataObject userGroup : pPojo.getUserGroups()) {
			// Each membership gets the parent's user id, whatever id the input held.
			userGroup.setUserId(pRow.getUserId());
		}
		ManageChildRows<FlxUserDataObject, FlxUserGroupDataObject, FlxUserDBRow, FlxUserGroupDBRow> util = new ManageChildRows<>(pRow.getFdUserGroupJoinDef());
		util.setParentRow(pRow);
		// Memberships are matched by group id, and a group id is required on each one.
		util.setChildExistCheckAttributeIndex(FlxUserGroupDBRow.GROUPID_INDEX);
		util.setChildExistCheckAttributeName(FlxUserGroupDBRow.GROUPID_NAME);
		util.setChildExistCheckAttributeRequired(true);
		// The result tells writeUser whether the memberships changed.
		return util.manageChildRows(getTransaction(), pPojo.getUserGroups(), pIsPatch);
	}

	public void updateLastLoginTime(String pUserName) throws SQLException {
		// An unknown user name is ignored and nothing is written.
		FlxUserDBRow row = getUserDBRowByNameForUpdate(pUserName);
		if (row != null) {
			row.setLastLoginOn(now());
			row.update(getTransaction());
		}
	}

	/**
	 * Records the groups of this application the user holds through an external realm, by name.
	 */
	public void syncExtGroups(String pUserName, List<String> pExtGroups) throws SQLException {
		final String methodName = "syncExtGroups";
		LOG.logFinerEntering(methodName, pUserName, pExtGroups);
		// With no user row there is nothing to record, so the method returns.
		FlxUserDBRow row = getUserDBRowByNameForUpdate(pUserName);
		if (row == null) {
			LOG.logFinerExiting(methodName);
			return;
		}
		List<FlxUserExtGroupDataObject> extGroups = new ArrayList<>();
		// An empty name list skips the group query; the empty extGroups list is still passed on
		// below.
		if (!pExtGroups.isEmpty()) {
			// Names resolve to groups of this application's owner only; a name with no such group
			// is dropped, so ["A", "X"] with only group A defined gives one membership.
			FlexDBQueryCriteria criteria = FlxGroupDBRow.getTableDef().createQueryCriteria();
			criteria.andIN(FlxGroupDBRow.GROUPNAME_INDEX, pExtGroups);
			criteria.andEqual(FlxGroupDBRow.APPLICATIONOWNER_INDEX, FlexSettingsProviderFactory.getInstance().getApplicationOwner().name());
			for (FlxGroupDBRow groupRow : FlxGroupDBRow.getTableDef().selectAll(getTransaction(), criteria)) {
				FlxUserExtGroupDataObject extGroup = new FlxUserExtGroupDataObject();
				extGroup.setUserId(row.getUserId());
				extGroup.setGroupId(groupRow.getGroupId());
				extGroups.add(extGroup);
			}
		}
		ManageChildRows<FlxUserDataObject, FlxUserExtGroupDataObject, FlxUserDBRow, FlxUserExtGroupDBRow> util = new ManageChildRows<>(row.getFdUserExtGroupJoinDef());
		util.setParentRow(row);
		util.setChildExistCheckAttributeIndex(FlxUserExtGroupDBRow.GROUPID_INDEX);
		util.setChildExistCheckAttributeName(FlxUserExtGroupDBRow.GROUPID_NAME);
		util.setChildExistCheckAttributeRequired(true);
		// Called with pIsPatch false, the same flag updateUser uses, and the result is not used.
		util.manageChildRows(getTransaction(), extGroups, false);
		LOG.logFinerExiting(methodName);
	}

	public FlxUserDBRow getUserDBRowById(Long pUserId) throws SQLException {
		return getTableDef().selectByPrimaryKey(getTransaction(), pUserId);
	}

	public FlxUserDBRow getUserDBRowByName(String pUserName) throws SQLException {
		FlexDBQueryCriteria criteria = getTableDef().createQueryCriteria();
		criteria.andEqual(FlxUserDBRow.USERNAME_INDEX, pUserName);
		return getTableDef().selectOne(getTransaction(), criteria);
	}

	private FlxUserDBRow getUserDBRowByNameForUpdate(String pUserName) throws SQLException {
		// Two steps: find the row by name, then select it again by primary key for update so that
		// it is locked; null when the name is unknown.
		FlxUserDBRow row = getUserDBRowByName(pUserName);
		return row == null ? null : getTableDef().selectByPrimaryKeyForUpdate(getTransaction(), row.getUserId());
	}

	public boolean checkCurrentUserPassword(ConfirmPasswordInput pInput, FlxUserDBRow pRow) {
		// A null input gives false; the comparison itself is done by FlxUserDBRow.passwordsMatch.
		return pInput != null && FlxUserDBRow.passwordsMatch(pInput.getPassword(), pRow.getPassword());
	}

	/**
	 * Counts one more failed login. A lock that has run out (auto-unlock) starts the count anew.
	 */
	public UserAccountStatus increaseFailAttemptsAndReturnTotalFailedAttempts(String pUserName) throws SQLException {
		final String methodName = "increaseFailAttemptsAndReturnTotalFailedAttempts";
		LOG.logFinerEntering(methodName, pUserName);
		FlxUserDBRow row = getUserDBRowByNameForUpdate(pUserName);
		// For an unknown user the status has a null count and a null time, and nothing is written.
		if (row == null) {
			return new UserAccountStatus(null, null);
		}
		Integer attempts = row.getLoginFailedAttempts();
		// With a limit of 5: null attempts become 1, and 3 become 4; 5 with a lock that has run
		// out (isLocked false) restart at 0 and become 1, while 5 with a lock still in force
		// become 6.
		if (attempts == null || (attempts >= FlexSettingsProviderFactory.getInstance().getFailedLoginAttemptsBeforeAccountLock()
				&& !new UserAccountStatus(attempts, row.getLastLoginFailedOn()).isLocked())) {
			attempts = 0;
		}
		row.setLoginFailedAttempts(attempts + 1);
		// The failure time is set to now on every counted attempt.
		row.setLastLoginFailedOn(now());
		row.update(getTransaction());
		// The returned status is built from the updated row's count and time.
		UserAccountStatus status = new UserAccountStatus(row.getLoginFailedAttempts(), row.getLastLoginFailedOn());
		LOG.logFinerExiting(methodName, status);
		return status;
	}

	public FlxUserDataObject unlockUser(String pUserName) throws SQLException {
		FlxUserDBRow row = getUserDBRowByNameForUpdate(pUserName);
		if (row == null) {
			// Unlike the other name-based methods here, an unknown name throws
			// FlexRowNotFoundException.
			throw new FlexRowNotFoundException(pUserName, "User");
		}
		clearFailedLogins(row);
		return toUserDataObject(row);
	}

	public void resetFailAttemptsAndLastFailedLoginTime(String pUserName) throws SQLException {
		FlxUserDBRow row = getUserDBRowByNameForUpdate(pUserName);
		// Writes only when a count or a failure time is set, so a user with neither gets no
		// update.
		if (row != null && (row.getLoginFailedAttempts() != null || row.getLastLoginFailedOn() != null)) {
			clearFailedLogins(row);
		}
	}

	private void clearFailedLogins(FlxUserDBRow pRow) throws SQLException {
		pRow.setLoginFailedAttempts(null);
		pRow.setLastLoginFailedOn(null);
		pRow.update(getTransaction());
	}

	public FlxUserDataObject getUserDataObjectByName(String pUserName) throws SQLException {
		FlxUserDBRow row = getUserDBRowByName(pUserName);
		return row == null ? null : toUserDataObject(row);
	}

	/**
	 * Creates the internal user the applications act as towards each other, unless it exists. It
	 * has no password, so it cannot log in.
	 */
	public void createInternalUserOnStartup() throws SQLException {
		// The row is created only when no user of that name exists, so repeated startups add no
		// second one; no password is set and the user is marked non-local.
		if (getUserDBRowByName(FlexCoreSecurityServicesConstants.FLEX_INTERNAL_USER_NAME) == null) {
			FlxUserDBRow row = getTableDef().createNewRow(getTransaction());
			row.setUserName(FlexCoreSecurityServicesConstants.FLEX_INTERNAL_USER_NAME);
			row.setFirstName("Internal");
			row.setLastName("User");
			row.setLocalUser("N");
			row.insert(getTransaction());
		}
	}

	public Long getInternalUserId() throws SQLException {
		FlxUserDBRow row = getUserDBRowByName(FlexCoreSecurityServicesConstants.FLEX_INTERNAL_USER_NAME);
		// Null when the internal user has not been created.
		return row == null ? null : row.getUserId();
	}

	/**
	 * Inactivates the active users with no login (or, never logged in, no creation) within the
	 * configured number of days. The internal user and the bot users are kept.
	 */
	public void inactivateUsersWithNoRecentLoginActivity() throws SQLException {
		final String methodName = "inactivateUsersWithNoRecentLoginActivity";
		Integer days = FlexSettingsProviderFactory.getInstance().getUserInactivationDays();
		LOG.logFinerEntering(methodName, days);
		// A null or non-positive day count turns inactivation off.
		if (days == null || days <= 0) {
			LOG.logFinerExiting(methodName);
			return;
		}
		// Long arithmetic keeps the span from overflowing int: 90 days is 7,776,000,000 ms, beyond
		// the int maximum of 2,147,483,647 ms, which is about 24.8 days.
		Timestamp cutoff = new Timestamp(System.currentTimeMillis() - days * 24L * 60L * 60L * 1000L);
		Set<String> botUsers = FlexSettingsProviderFactory.getInstance().getBotUsers();
		FlexDBQueryCriteria criteria = getTableDef().createQueryCriteria();
		criteria.andEqual(FlxUserDBRow.ISACTIVE_INDEX, "Y");
		for (FlxUserDBRow row : getTableDef().selectAll(getTransaction(), criteria)) {
			// The last login, or the creation time for a user who never logged in, is compared
			// with the cutoff.
			Timestamp lastActivity = row.getLastLoginOn() != null ? row.getLastLoginOn() : row.getCreatedOn();
			// The internal user and any name in the bot user set are kept active; a null bot set
			// excludes no one.
			if (lastActivity.before(cutoff) && !FlexCoreSecurityServicesConstants.FLEX_INTERNAL_USER_NAME.equals(row.getUserName())
					&& (botUsers == null || !botUsers.contains(row.getUserName()))) {
				LOG.logInfo(methodName, "Inactivating user {0}, last active {1}", row.getUserName(), lastActivity);
				row.setIsActive("N");
				row.update(getTransaction());
			}
		}
		LOG.logFinerExiting(methodName);
	}

	private FlxUserDataObject toUserDataObject(FlxUserDBRow pRow) throws SQLException {
		// The single row is wrapped in a list so it goes through the same child-row loading.
		return toUserDataObjects(List.of(pRow)).get(0);
	}

	/**
	 * The users' data objects with their direct and external groups.
	 */
	private List<FlxUserDataObject> toUserDataObjects(List<FlxUserDBRow> pRows) throws SQLException {
		List<FlxUserDataObject> result = new ArrayList<>();
		// An empty list returns early, since the join definitions below are taken from the first
		// row.
		if (FlexCommonUtils.isEmpty(pRows)) {
			return result;
		}
		// Child rows for all the rows are read through one ReadJoinedDBRows call per join, using
		// the join definitions of the first row.
		new ReadJoinedDBRows<>(getTransaction(), pRows, pRows.get(0).getFdUserGroupJoinDef()).readChildRows();
		new ReadJoinedDBRows<>(getTransaction(), pRows, pRows.get(0).getFdUserExtGroupJoinDef()).readChildRows();
		for (FlxUserDBRow row : pRows) {
			// Each data object gets new lists built from the child rows just loaded, for direct
			// and for external groups.
			FlxUserDataObject dobj = row.toDataObject();
			List<FlxUserGroupDataObject> groups = new ArrayList<>();
			for (FlxUserGroupDBRow groupRow : row.getFdUserGroupDBRows()) {
				groups.add(groupRow.toDataObject());
			}
			dobj.setUserGroups(groups);
			List<FlxUserExtGroupDataObject> extGroups = new ArrayList<>();
			for (FlxUserExtGroupDBRow groupRow : row.getFdUserExtGroupDBRows()) {
				extGroups.add(groupRow.toDataObject());
			}
			dobj.setExtUserGroups(extGroups);
			result.add(dobj);
		}
		return result;
	}

	private static Timestamp now() {
		return new Timestamp(System.currentTimeMillis());
	}
}
