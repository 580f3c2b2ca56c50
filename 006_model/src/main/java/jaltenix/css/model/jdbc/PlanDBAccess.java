/*
 * Reads and writes plan rows through the generic CRUD base, which gets its table definition,
 * primary key index and id from the small hooks here. Both list reads wrap the caller's criteria
 * in a bracketed clause that matches plans owned by the current user from FlexContext or readable
 * through a READ permission, so the same query gives different rows for different users. Saving a
 * PlanWithStepsObject also syncs its step child rows. The permission methods pair a plan with its
 * object-level READ and UPDATE settings, kept by ObjectLevelPermissionDBAccess on the same
 * transaction, and an update returns a fresh re-read.
 */
package jaltenix.css.model.jdbc;

import jaltenix.core.dataaccess.exceptions.FlexMissingRequiredInputException;
import jaltenix.core.dataaccess.jdbc.FlexCrudDBAccess;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBOrderByCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexPageInput;
import jaltenix.core.dataaccess.jdbc.internal.ManageChildRows;
import jaltenix.core.dataaccess.pojo.common.PaginatedResponse;
import jaltenix.core.dataaccess.utils.FlexDataAccessUtils;
import jaltenix.css.model.jdbc.entities.CssPlanDBRow;
import jaltenix.css.model.jdbc.entities.PlanStepDBRow;
import jaltenix.css.model.jdbc.framework.CSSDBQueryCriteria;
import jaltenix.css.model.pojo.CssPlanDataObject;
import jaltenix.css.model.pojo.CssPlanWithPermissions;
import jaltenix.css.model.pojo.PermissionActionDataObject;
import jaltenix.css.model.pojo.PlanStepDataObject;
import jaltenix.css.model.pojo.PlanWithStepsObject;
import jaltenix.css.model.security.CSSSecurityActionType;
import jaltenix.css.model.security.CSSSecurityConstants;
import jaltenix.css.model.security.CSSSecurityObjectType;
import jaltenix.ff.common.core.context.FlexContext;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public class PlanDBAccess extends FlexCrudDBAccess<CssPlanDataObject, CssPlanDBRow, Long>
{
	private static final FlexLogger LOG = FlexLogger.getLogger(PlanDBAccess.class.getName());

	/**
	 * constructor
	 * 
	 * @param pFlexTransaction the transaction object.
	 */
	public PlanDBAccess(FlexTransaction pFlexTransaction)
	{
		super(pFlexTransaction);
	}

	/**
	 * Shared plan table definition; every query here builds its criteria and runs its selects
	 * through it.
	 */
	protected FlexDBTable<CssPlanDBRow> getTableDef()
	{
		return CssPlanDBRow.getTableDef();
	}

	@Override
	protected Long getId(CssPlanDataObject pDataObject)
	{
		return pDataObject.getPlanId();
	}

	/**
	 * Plan id is both the primary key used for the IN lookup and the attribute the read-permission
	 * check matches on.
	 */
	protected int getPrimaryKeyAttributeIndex()
	{
		return CssPlanDBRow.PLANID_INDEX;
	}

	/**
	 * Object type code passed to the READ permission clause, so grants are looked up for plans and
	 * not for other object types.
	 */
	public String getSecurityObjectType()
	{
		return CSSSecurityConstants.SECURITY_OBJECT_TYPE_PLAN.getCode();
	}

	/**
	 * The permission clause compares grants against this column, so READ access is granted per
	 * plan id.
	 */
	public int getReadPermissionCheckAttributeIndex()
	{
		return CssPlanDBRow.PLANID_INDEX;
	}

	/**
	 * Only a PlanWithStepsObject carries steps to sync; any other plan object falls back to the
	 * base child handling.
	 */
	@Override
	protected boolean manageChildRows(CssPlanDBRow pRow, CssPlanDataObject pDataObject, boolean pIsPatch)
			throws SQLException
	{
		if (pDataObject instanceof PlanWithStepsObject)
		{
			PlanWithStepsObject planWithSteps = (PlanWithStepsObject) pDataObject;
			ManageChildRows<CssPlanDataObject, PlanStepDataObject, CssPlanDBRow, PlanStepDBRow> util =

					new ManageChildRows<>(pRow.getPlanStepJoinDef());
			util.setParentRow(pRow);
			// Tells the helper which step column identifies an existing child row when it compares
			// the given steps with the stored ones.
			util.setChildExistCheckAttributeIndex(PlanStepDBRow.PLANSTEPID_INDEX);
			util.setChildExistCheckAttributeName(PlanStepDBRow.PLANSTEPID_NAME);
			// Sets the parent plan id on every incoming step, including new ones, so each saved
			// step row links to this plan; the caller's step objects are changed in place.
			planWithSteps.getSteps().forEach(s -> s.setPlanId(pRow.getPlanId()));
			// The helper's boolean result goes straight back to the base save flow, and pIsPatch
			// is passed through unchanged.
			return util.manageChildRows(getTransaction(), planWithSteps.getSteps(), pIsPatch);
		}
		return super.manageChildRows(pRow, pDataObject, pIsPatch);
	}

	@Override
	public PaginatedResponse<CssPlanDataObject> getDataObjectsByQueryAndOrderCriteria(FlexDBQueryCriteria pQueryCriteria, FlexDBOrderByCriteria pOrderByCriteria, FlexPageInput pPageInput)
			throws SQLException
	{
		String methodName = "getDataObjectsByQueryAndOrderCriteria";
		LOG.logFinerEntering("getDataObjectsByQueryAndOrderCriteria", new Object[] { pQueryCriteria, pOrderByCriteria, pPageInput });

		// A null criteria is replaced instead of skipped, so the owner-or-permission filter is
		// applied even when the caller asks for everything.
		if (pQueryCriteria == null)
		{
			pQueryCriteria = getTableDef().createQueryCriteria();
		}

		// The brackets keep the OR inside the security group: caller filter A becomes A AND (owner
		// = me OR READ granted), not A AND owner = me OR READ granted.
		pQueryCriteria.andStartParentheses();
		pQueryCriteria.andEqual(CssPlanDBRow.OWNERID_INDEX, FlexContext.singleton().getUserProfile().getUserInternalId());
		((CSSDBQueryCriteria) pQueryCriteria).orHasPermission(CSSSecurityActionType.READ.name(), getSecurityObjectType(), getReadPermissionCheckAttributeIndex());
		pQueryCriteria.endParentheses();

		// selectAll2 returns a paginated result; its paging data is copied into the response and
		// only the items are mapped to data objects.
		PaginatedResponse<CssPlanDBRow> rows = getTableDef().selectAll2(getTransaction(), pQueryCriteria, pOrderByCriteria, pPageInput);
		PaginatedResponse<CssPlanDataObject> results = new PaginatedResponse<>(rows);
		results.setItems(mapToDataObjects(rows.getItems()));

		LOG.logFinerExiting("getDataObjectsByQueryAndOrderCriteria", results);
		return results;
	}

	/**
	 * get a list of POJOs that matches a IN clause '? IN (x, y, z)'
	 * 
	 * @param pKeys              The list of values for the IN clause. The datatype has to be of class Long.
	 * @param pAdditionalCriteria Criteria combined with the owner / read permission check
	 * 
	 * @return the result list.
	 */
	@Override
	public List<CssPlanDataObject> getDataObjectsIN(List<Long> pKeys, @Nullable FlexDBQueryCriteria pAdditionalCriteria) throws SQLException
	{
		String methodName = "getDataObjectsIN";
		LOG.logFinerEntering(methodName, new Object[] { pKeys });

		// A caller's criteria object is reused and gains the security clause and the IN
		// restriction in place.
		FlexDBQueryCriteria criteria = pAdditionalCriteria != null ? pAdditionalCriteria : getTableDef().createQueryCriteria();

		criteria.andStartParentheses();
		criteria.andEqual(CssPlanDBRow.OWNERID_INDEX, FlexContext.singleton().getUserProfile().getUserInternalId());
		((CSSDBQueryCriteria) criteria).orHasPermission(CSSSecurityActionType.READ.name(), getSecurityObjectType(), getReadPermissionCheckAttributeIndex());
		criteria.endParentheses();

		// The key list is wrapped as the single value of the IN clause and ANDed after the
		// security group, so keys the user cannot read are simply missing from the result.
		criteria.andIN(getPrimaryKeyAttributeIndex(), new Object[] { pKeys });
		List<CssPlanDBRow> rows = getTableDef().selectAll(getTransaction(), criteria);
		List<CssPlanDataObject> pojoList = mapToDataObjects(rows);
		LOG.logFinerExiting(methodName, pojoList);
		return pojoList;
	}

	/**
	 * get the CssPlanWithPermissions
	 * 
	 * @param pPlanId Plan ID
	 * 
	 * @return CssPlanWithPermissions
	 */
	public CssPlanWithPermissions getPlanWithPermissions(Long pPlanId) throws SQLException
	{
		String methodName = "getPlanWithPermissions";
		LOG.logFinerEntering(methodName, new Object[] { pPlanId });

		// Loads the plan through the inherited getById before its permission settings are
		// attached.
		CssPlanDataObject plan = getById(pPlanId);
		CssPlanWithPermissions planWithPermissions = new CssPlanWithPermissions(plan);

		// Permissions come back keyed by action name; an action with no stored setting gives null
		// for that config.
		Map<String, PermissionActionDataObject> permissions = (new ObjectLevelPermissionDBAccess(getTransaction()))
				.getObjectLevelPermissionsForObjectType(CSSSecurityObjectType.PLAN, pPlanId);

		planWithPermissions.setReadPermissionConfig(permissions.get(CSSSecurityActionType.READ.name()));
		planWithPermissions.setUpdatePermissionConfig(permissions.get(CSSSecurityActionType.UPDATE.name()));

		LOG.logFinerExiting(methodName, planWithPermissions);
		return planWithPermissions;
	}

	/**
	 * update plan with permission object
	 * 
	 * @param pPojo CssPlanWithPermissions object
	 * 
	 * @return CssPlanWithPermissions
	 */
	public CssPlanWithPermissions updatePlanWithPermissions(CssPlanWithPermissions pPojo) throws SQLException
	{
		String methodName = "updatePlanWithPermissions";
		LOG.logFinerEntering(methodName, new Object[] { pPojo });

		// A null plan is rejected before any row is read or written.
		if (pPojo == null)
		{
			throw new FlexMissingRequiredInputException("Plan");
		}

		// Reads the stored row by plan id through the for-update select, then overlays the
		// incoming values on it.
		CssPlanDBRow planRow = CssPlanDBRow.getTableDef().selectByPrimaryKeyForUpdate(getTransaction(), pPojo.getPlanId());
		planRow.fromDataObject(pPojo);
		// The override flag is stored as a yes/no string, so it is converted and set explicitly
		// after the general copy.
		planRow.setSecurityOverridden(FlexDataAccessUtils.booleanToYesNoString(pPojo.getSecurityOverridden()));
		planRow.update(getTransaction());

		ObjectLevelPermissionDBAccess dbAccess = new ObjectLevelPermissionDBAccess(getTransaction());
		List<PermissionActionDataObject> permissions = new ArrayList<>();
		// Both configs are sent together, READ first and UPDATE second, for one recalculation
		// pass.
		permissions.add(pPojo.getReadPermissionConfig());
		permissions.add(pPojo.getUpdatePermissionConfig());

		// The override flag is read back from the row just set, so recalculation sees the same
		// value that is stored.
		boolean permissionsChanged = dbAccess.recalculateOnObjectPermissionChange(CSSSecurityObjectType.PLAN, planRow.getPlanId(), permissions,
				FlexDataAccessUtils.yesNoStringToBoolean(planRow.getSecurityOverridden()));
		// The row was already updated above; forceUpdate runs a second write only when
		// recalculation reports a permission change.
		if (permissionsChanged)
		{
			planRow.forceUpdate(getTransaction());
		}

		// Re-reads plan and permissions so the caller gets the stored state, not the object it
		// passed in.
		CssPlanWithPermissions planWithPermissions = getPlanWithPermissions(planRow.getPlanId());
		LOG.logFinerExiting(methodName, planWithPermissions);
		return planWithPermissions;
	}

}
