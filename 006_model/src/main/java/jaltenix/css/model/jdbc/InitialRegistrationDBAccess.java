/*
 * Runs the one-time setup of a fresh installation inside the transaction passed to the
 * constructor. initialRegistration calls three private steps in a fixed order: create or reuse the
 * first user and add it to the "CSS Administrators" group, insert the single default license row,
 * then store the server base URL in the general settings properties. The first two steps throw
 * FlexValidationException with a message code when their precondition fails (already initialized,
 * group missing, license present). The URL step only logs a warning and carries on when the
 * settings or the key are missing.
 */
package jaltenix.css.model.jdbc;

import jaltenix.core.dataaccess.exceptions.FlexValidationException;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.internal.ManageChildRows;
import jaltenix.core.security.jdbc.entities.FlxGroupDBRow;
import jaltenix.core.security.jdbc.entities.FlxUserDBRow;
import jaltenix.core.security.jdbc.entities.FlxUserGroupDBRow;
import jaltenix.core.security.jdbc.generated.entities.FlxGroupTableDef;
import jaltenix.core.security.jdbc.generated.entities.FlxUserTableDef;
import jaltenix.core.security.jdbc.generated.queries.group.GroupMembersQuery;
import jaltenix.core.security.jdbc.generated.queries.group.GroupMembersQueryExtResultRow;
import jaltenix.core.security.pojo.FlxUserDataObject;
import jaltenix.core.security.pojo.FlxUserGroupDataObject;
import jaltenix.core.services.jdbc.DBPropertiesDBAccess;
import jaltenix.core.services.pojo.DbProperties;
import jaltenix.core.services.pojo.DbPropertiesDataObject;
import jaltenix.css.model.jdbc.entities.LicenseInfoDBRow;
import jaltenix.css.model.pojo.InitialRegistrationDataObject;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Responsible for handling post deployment initial registration CRUD operations.
 */
public class InitialRegistrationDBAccess extends AbstractCSSDBAccess {

	private static final String CLZ_NAM = InitialRegistrationDBAccess.class.getName();
	private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

	/**
	 * The transaction given here is the one every query, insert and update in this class runs on,
	 * through getTransaction().
	 */
	public InitialRegistrationDBAccess(final FlexTransaction pFlexTransaction) {
		super(pFlexTransaction);
	}

    /**
     * Register the CSS application for the first time, creating the first user.
     *
     * @param pPojo a data object with the data necessary to setup first user
     *
     * @throws SQLException if a SQL exception occurs.
     */
    public void initialRegistration(InitialRegistrationDataObject pPojo) throws SQLException {
        String methodName = "initialRegistration";
        LOG.logFinerEntering(methodName, pPojo);
        // The user step runs first, so a repeated registration stops at its group-membership check
        // with CSSML-10013 before the license check is reached.
        createNewUser(pPojo);
        generateDefaultLicense();
        setServerURL(pPojo.getServerURL());
        LOG.logFinerExiting(methodName);
    }
    
    /**
     * Finds the user by user name or inserts a new one from the data object, then links it to the
     * "CSS Administrators" group; the group's absence raises CSSML-10012.
     */
    private void createNewUser (InitialRegistrationDataObject pPojo) throws SQLException {
        String methodName = "createNewUser";
        LOG.logFinerEntering(methodName, pPojo);
        
        // get the FLX_USER table definition
        FlxUserTableDef userDef = FlxUserTableDef.singleton();
        
        // check if the application was already initialized
        GroupMembersQuery groupMembersQuery = new GroupMembersQuery();
        // Any row returned by the group-members query is treated as proof that registration
        // already happened, and the method aborts.
        GroupMembersQueryExtResultRow row = groupMembersQuery.selectOne(getTransaction());
        if (row != null) {
            throw new FlexValidationException("CSSML-10013");
        }

        // Check if the user already exists
        FlexDBQueryCriteria criteria = userDef.createQueryCriteria();
        criteria.andEqual(FlxUserDBRow.USERNAME_INDEX, pPojo.getUserName());
        // A limit of 1 is enough because only whether a user with this name exists matters, and
        // the first match is the one reused.
        List<FlxUserDBRow> currentUserRows = userDef.selectAll(getTransaction(), criteria, 1);
        // Create the user info, if it doesn't exist already
        FlxUserDBRow firstUser = null;
        // An empty result means the user is new: the row is filled from the data object and
        // inserted before it is used as the parent of the group link.
        if (FlexCommonUtils.isEmpty(currentUserRows)) {
            FlxUserDBRow newUserRow = userDef.createNewRow(getTransaction());
            newUserRow.setUserName(pPojo.getUserName());
            newUserRow.setFirstName(pPojo.getFirstName());
            newUserRow.setLastName(pPojo.getLastName());
            newUserRow.setEmail(pPojo.getEmail());
            newUserRow.setPassword(pPojo.getPassword());
            newUserRow.insert(getTransaction());
            firstUser = newUserRow;
        }
        else {
            // An existing user with the same name is reused unchanged; its name, email and
            // password are not overwritten from the data object.
            firstUser = currentUserRows.get(0);
        }

        // assign one of the initial roles
        final String newUserRole = "CSS Administrators";

        FlxGroupTableDef groupDef = FlxGroupTableDef.singleton();
        FlexDBQueryCriteria crit = groupDef.createQueryCriteria();
        crit.andEqual(FlxGroupDBRow.GROUPNAME_INDEX, newUserRole);
        // The group is looked up by its exact name; a null result falls through to the CSSML-10012
        // branch below.
        FlxGroupDBRow groupRow = groupDef.selectOne(getTransaction(), crit);
        if (groupRow != null) {
            LOG.logInfo (methodName, "Setup new user with role {0}", newUserRole);
            List<FlxUserGroupDataObject> userGroups = new ArrayList<>();
            FlxUserGroupDataObject userGroup = new FlxUserGroupDataObject();
            userGroup.setUserId(firstUser.getUserId());
            userGroup.setGroupId(groupRow.getGroupId());
            userGroups.add(userGroup);
            // The helper works on the user-to-group join of firstUser, with the user row as parent
            // and the single group link in userGroups as the desired children.
            ManageChildRows<FlxUserDataObject, FlxUserGroupDataObject, FlxUserDBRow, FlxUserGroupDBRow> util = new ManageChildRows(firstUser.getFdUserGroupJoinDef());
            util.setParentRow(firstUser);
            // The group id is set as the required attribute the helper compares on, when checking
            // whether a child link already exists.
            util.setChildExistCheckAttributeIndex(FlxUserGroupDBRow.GROUPID_INDEX);
            util.setChildExistCheckAttributeName(FlxUserGroupDBRow.GROUPID_NAME);
            util.setChildExistCheckAttributeRequired(true);
            util.manageChildRows(getTransaction(), userGroups, false);
            LOG.logFinerExiting(methodName);
        } else {
            throw new FlexValidationException("CSSML-10012");
        }
    }

	/**
	 * Inserts the license row, but only into an empty license table; any existing row raises
	 * CSSML-10015.
	 */
	private void generateDefaultLicense() throws SQLException {
		String methodName = "generateDefaultLicense";
		LOG.logFinerEntering(methodName);
		// Insert a default license if one doesn't exist
		LicenseInfoDBRow row =  (LicenseInfoDBRow) LicenseInfoDBRow.getTableDef().selectOne(getTransaction(), LicenseInfoDBRow.getTableDef().createQueryCriteria());
		if (row != null) {
			throw new FlexValidationException("CSSML-10015");
		}
		row = (LicenseInfoDBRow) LicenseInfoDBRow.getTableDef().createNewRow(getTransaction());
		// The key is a fixed literal stored exactly as written; no part of it is computed here.
		row.setLicenseKey("ewogICAgInByb2R1Y3QiOiAiQ1NTIiwKICAgICJwbHVnaW5zIjogeyJPUkFDTEVfQ0xPVUQiOiBbIk5PTkUiXX0sCiAgICAibGljZW5zZUlzc3VlZE9uIjogIjEyLTE5LTIwMjUiLAogICAgIl9pbnRlcm5hbCI6ICJ1RzckazlMbTMjVHEyVno4UHo0WWhONlJmMUd3MFhzISIsCiAgICAibGljZW5zZVZlcnNpb24iOiAiMS4wIiwKICAgICJjdXN0b21lck5hbWUiOiAiQWNtZSIKfQ==.MItVJgt73gxn7mYp3f8XK6506n+1y3z3NryLFn08m49Kc5oiSK6MWbbQupxbvfLfJPbzC81d3bR000zH/xuE3tzEcrOQ8exLWGx1uhr2JK0IeK96SxFJDe2vBtmqsBjkhG8Hv+/gjOWMuPPUmFX+HCDdpJnhYX4NMCfdIRMmOAnfWE6tSBo2ggQYmPiUtuZ4lwjOX+02G8ZQucevzwov9kBc5B3uUkc6eOaMu7DaksNK06Yf0AKzBWZxqqUpzl8le4bgdDIDYznuLjFNjdlUK6ixQGhEfb+fKv3UTrMnIOyaM/zHJTElHvOcx5QwPzLSePBlisI+02wUVlMGQWV+xg==");
		row.insert(getTransaction());
		LOG.logFinerExiting(methodName);
	}

    /**
     * Overwrites the CSS_SERVER_BASE_URL value of the CSS_GENERAL_SETTINGS property group; a
     * missing group or key is logged and skipped, not treated as an error.
     */
    private void setServerURL(String pServerURL) throws SQLException {
        String methodName = "setServerURL";
        LOG.logFinerEntering(methodName, pServerURL);
        DBPropertiesDBAccess dbPropDBAccess = new DBPropertiesDBAccess( getTransaction () );
        DbProperties dbProperties = dbPropDBAccess.getByName("CSS_GENERAL_SETTINGS", false );
        if (dbProperties != null) {
            DbPropertiesDataObject systemURLObject = null;
            List<DbPropertiesDataObject> propertiesList = new ArrayList<>();
            // The loop stops at the first property whose key matches, so only that entry receives
            // the new value.
            for (DbPropertiesDataObject propertyObject : dbProperties.getProperties() ) {
                if ( "CSS_SERVER_BASE_URL".equals(propertyObject.getDbPropertiesKey()) ) {
                    systemURLObject = propertyObject;
                    break;
                }
            }
            if (systemURLObject != null) {
                systemURLObject.setDbPropertiesValue(pServerURL);
                propertiesList.add(systemURLObject);
                // The property list is replaced with a list holding just the URL entry, so the
                // object passed to updatePropertyValues carries that one property only.
                dbProperties.setProperties(propertiesList);
                dbPropDBAccess.updatePropertyValues(dbProperties, false);
            }
            else {
                // Registration still completes here, leaving the server URL unset.
                LOG.logWarning(methodName,"Initial Registration failed to locate the Server Base URL in General Settings. Skipping setting of Server URL.");
           }
        }
        else {
            // The general settings group was not found, so the URL is not stored and the method
            // returns normally.
            LOG.logWarning(methodName,"Initial Registration failed to locate the General Settings. Skipping setting of Server URL.");
        }
        LOG.logFinerExiting(methodName);
    }

}
