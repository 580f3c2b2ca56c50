/*
 * Reads and writes groups scoped to the application owner named in the settings. ownerCriteria
 * builds that owner condition, and every group lookup except the one by group id carries it; the
 * member query and the permission lookup use plain criteria. Each method runs on the transaction
 * given to the constructor and converts rows to data objects before returning.
 * uploadSecurityGroups seeds groups from a CSV file, matching rows by group name within the owner.
 */
package jaltenix.core.security.jdbc;

import jaltenix.core.dataaccess.jdbc.FlexDBAccess;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBOrderByCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexPageInput;
import jaltenix.core.dataaccess.pojo.common.PaginatedResponse;
import jaltenix.core.security.jdbc.entities.FlxGroupDBRow;
import jaltenix.core.security.jdbc.entities.FlxPermissionDBRow;
import jaltenix.core.security.jdbc.entities.FlxUserGroupDBRow;
import jaltenix.core.security.pojo.FlxGroupDataObject;
import jaltenix.core.security.pojo.FlxPermissionDataObject;
import jaltenix.core.security.pojo.FlxUserGroupDataObject;
import jaltenix.core.services.pojo.CSVFile;
import jaltenix.core.services.pojo.CSVRow;
import jaltenix.core.services.settings.FlexSettingsProviderFactory;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Groups of this application (FF.FLX_GROUP), their members and permissions.
 */
public class GroupDBAccess extends FlexDBAccess {
	private static final String CLZ_NAM = GroupDBAccess.class.getName();
	private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

	public GroupDBAccess(FlexTransaction pFlexTransaction) {
		super(pFlexTransaction);
	}

	/**
	 * Creates or updates the groups of the seed file (columns GROUP_NAME, DESCRIPTION, IS_ADMIN,
	 * APPLICATION_OWNER) that belong to this application.
	 */
	public void uploadSecurityGroups(CSVFile pCSVFile) throws SQLException {
		final String methodName = "uploadSecurityGroups";
		// The owner of this application as an enum constant name, compared with each row's
		// APPLICATION_OWNER value.
		String owner = FlexSettingsProviderFactory.getInstance().getApplicationOwner().name();
		for (CSVRow csvRow : pCSVFile.getRows()) {
			String rowOwner = csvRow.getString("APPLICATION_OWNER");
			// Rows of another owner are skipped; a row with no owner value is loaded for this
			// application.
			if (rowOwner != null && !rowOwner.equals(owner)) {
				continue;
			}
			// The group is looked up by name within this owner, so a group of the same name under
			// another owner is not touched.
			FlexDBQueryCriteria criteria = ownerCriteria();
			criteria.andEqual(FlxGroupDBRow.GROUPNAME_INDEX, csvRow.getString("GROUP_NAME"));
			FlxGroupDBRow row = FlxGroupDBRow.getTableDef().selectOne(getTransaction(), criteria);
			if (row == null) {
				LOG.logInfo(methodName, "Creating group {0}", csvRow.getString("GROUP_NAME"));
				row = FlxGroupDBRow.getTableDef().createNewRow(getTransaction());
				// Only a new row gets its name set; an existing group keeps its name and has its
				// description and admin flag overwritten on every upload.
				row.setGroupName(csvRow.getString("GROUP_NAME"));
			}
			row.setDescription(csvRow.getString("DESCRIPTION"));
			// The CSV boolean is stored as "Y" or "N".
			row.setIsAdmin(csvRow.getBoolean("IS_ADMIN") ? "Y" : "N");
			// isNew tells the row just created apart from one read from the table, choosing insert
			// or update.
			if (row.isNew()) {
				row.insert(getTransaction());
			} else {
				row.update(getTransaction());
			}
		}
	}

	/**
	 * The active administrator groups of this application.
	 */
	public List<FlxGroupDataObject> getAdminGroups() throws SQLException {
		FlexDBQueryCriteria criteria = ownerCriteria();
		criteria.andEqual(FlxGroupDBRow.ISADMIN_INDEX, "Y");
		criteria.andEqual(FlxGroupDBRow.ISACTIVE_INDEX, "Y");
		return toDataObjects(FlxGroupDBRow.getTableDef().selectAll(getTransaction(), criteria));
	}

	public PaginatedResponse<FlxGroupDataObject> getGroupsByQueryAndOrderCriteria(FlexDBQueryCriteria pQueryCriteria, FlexDBOrderByCriteria pOrderByCriteria,
			FlexPageInput pPageInput) throws SQLException {
		// A null criteria is replaced by a fresh one; a given criteria is changed in place by the
		// owner condition added next.
		FlexDBQueryCriteria criteria = pQueryCriteria == null ? FlxGroupDBRow.getTableDef().createQueryCriteria() : pQueryCriteria;
		criteria.andEqual(FlxGroupDBRow.APPLICATIONOWNER_INDEX, FlexSettingsProviderFactory.getInstance().getApplicationOwner().name());
		PaginatedResponse<FlxGroupDBRow> rows = FlxGroupDBRow.getTableDef().selectAll2(getTransaction(), criteria, pOrderByCriteria, pPageInput);
		// The response is built from the row page, and its items are then replaced by the
		// converted data objects.
		PaginatedResponse<FlxGroupDataObject> response = new PaginatedResponse<>(rows);
		response.setItems(toDataObjects(rows.getItems()));
		return response;
	}

	public List<FlxGroupDataObject> getGroupsIN(List<Long> pGroupIds) throws SQLException {
		FlexDBQueryCriteria criteria = FlxGroupDBRow.getTableDef().createQueryCriteria();
		criteria.andIN(FlxGroupDBRow.GROUPID_INDEX, pGroupIds);
		return toDataObjects(FlxGroupDBRow.getTableDef().selectAll(getTransaction(), criteria));
	}

	public List<FlxGroupDataObject> getGroupsINNames(List<String> pGroupNames) throws SQLException {
		FlexDBQueryCriteria criteria = ownerCriteria();
		criteria.andIN(FlxGroupDBRow.GROUPNAME_INDEX, pGroupNames);
		return toDataObjects(FlxGroupDBRow.getTableDef().selectAll(getTransaction(), criteria));
	}

	public PaginatedResponse<FlxUserGroupDataObject> getGroupMembersByQueryAndOrderCriteria(FlexDBQueryCriteria pQueryCriteria,
			FlexDBOrderByCriteria pOrderByCriteria, FlexPageInput pPageInput) throws SQLException {
		// A null criteria is replaced by a new one from the membership table definition; unlike
		// the group queries, no owner condition is added.
		PaginatedResponse<FlxUserGroupDBRow> rows = FlxUserGroupDBRow.getTableDef().selectAll2(getTransaction(),
				pQueryCriteria == null ? FlxUserGroupDBRow.getTableDef().createQueryCriteria() : pQueryCriteria, pOrderByCriteria, pPageInput);
		PaginatedResponse<FlxUserGroupDataObject> response = new PaginatedResponse<>(rows);
		List<FlxUserGroupDataObject> items = new ArrayList<>();
		for (FlxUserGroupDBRow row : rows.getItems()) {
			items.add(row.toDataObject());
		}
		response.setItems(items);
		return response;
	}

	public List<FlxPermissionDataObject> getPermissionsIN(List<Long> pPermissionIds) throws SQLException {
		FlexDBQueryCriteria criteria = FlxPermissionDBRow.getTableDef().createQueryCriteria();
		criteria.andIN(FlxPermissionDBRow.PERMISSIONID_INDEX, pPermissionIds);
		List<FlxPermissionDataObject> result = new ArrayList<>();
		for (FlxPermissionDBRow row : FlxPermissionDBRow.getTableDef().selectAll(getTransaction(), criteria)) {
			result.add(row.toDataObject());
		}
		return result;
	}

	private FlexDBQueryCriteria ownerCriteria() {
		FlexDBQueryCriteria criteria = FlxGroupDBRow.getTableDef().createQueryCriteria();
		criteria.andEqual(FlxGroupDBRow.APPLICATIONOWNER_INDEX, FlexSettingsProviderFactory.getInstance().getApplicationOwner().name());
		return criteria;
	}

	/**
	 * Converts each row with toDataObject, keeping the rows' order.
	 */
	private static List<FlxGroupDataObject> toDataObjects(List<FlxGroupDBRow> pRows) {
		List<FlxGroupDataObject> result = new ArrayList<>();
		for (FlxGroupDBRow row : pRows) {
			result.add(row.toDataObject());
		}
		return result;
	}
}
