/*
 * Reads and writes plan migration rows through the generic CRUD base, and treats migration steps
 * as child rows saved together with a PlanMigrationWithSteps. For users who are not
 * administrators, both list reads add a plan read-security clause for plan child tables to the
 * caller's criteria before handing off to the base class. Administrators get the base behaviour
 * with no extra filter. The administrator check creates a new CSSSecurityManager on each call.
 */
package jaltenix.css.model.jdbc;

import jaltenix.core.dataaccess.jdbc.FlexCrudDBAccess;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBOrderByCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexPageInput;
import jaltenix.core.dataaccess.jdbc.internal.ManageChildRows;
import jaltenix.core.dataaccess.pojo.common.PaginatedResponse;
import jaltenix.css.model.jdbc.entities.CssPlanMigrationDBRow;
import jaltenix.css.model.jdbc.entities.PlanMigrationStepDBRow;
import jaltenix.css.model.jdbc.framework.CSSDBQueryCriteria;
import jaltenix.css.model.jdbc.generated.entities.CssPlanMigrationTableDef;
import jaltenix.css.model.pojo.CssPlanMigrationDataObject;
import jaltenix.css.model.pojo.PlanMigrationStepDataObject;
import jaltenix.css.model.pojo.PlanMigrationWithSteps;
import jaltenix.css.model.security.CSSSecurityManager;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.SQLException;
import java.util.List;

import javax.annotation.Nullable;

public class PlanMigrationDBAccess extends FlexCrudDBAccess<CssPlanMigrationDataObject, CssPlanMigrationDBRow, Long>
{
	private static final FlexLogger LOG = FlexLogger.getLogger(PlanMigrationDBAccess.class.getName());

	/**
	 * constructor
	 * 
	 * @param pFlexTransaction the transaction object.
	 */
	public PlanMigrationDBAccess(FlexTransaction pFlexTransaction)
	{
		super(pFlexTransaction);
	}

	/**
	 * Generated singleton table definition; the base CRUD operations and the new criteria created
	 * below both come from it.
	 */
	protected FlexDBTable<CssPlanMigrationDBRow> getTableDef()
	{
		return CssPlanMigrationTableDef.singleton();
	}

	@Override
	protected Long getId(CssPlanMigrationDataObject pDataObject)
	{
		return pDataObject.getPlanMigrationId();
	}

	protected int getPrimaryKeyAttributeIndex()
	{
		return CssPlanMigrationDBRow.PLANMIGRATIONID_INDEX;
	}

	/**
	 * Follows the same pattern as plan steps: only a PlanMigrationWithSteps syncs children, and
	 * other objects fall back to the base handling.
	 */
	@Override
	protected boolean manageChildRows(CssPlanMigrationDBRow pRow, CssPlanMigrationDataObject pDataObject, boolean pIsPatch) throws SQLException
	{
		if (pDataObject instanceof PlanMigrationWithSteps)
		{
			PlanMigrationWithSteps migrationWithSteps = (PlanMigrationWithSteps) pDataObject;
			ManageChildRows<CssPlanMigrationDataObject, PlanMigrationStepDataObject, CssPlanMigrationDBRow, PlanMigrationStepDBRow> util = new ManageChildRows<>(
					pRow.getMigrationStepJoinDef());
			util.setParentRow(pRow);
			// The step id column lets the helper match incoming steps with stored child rows.
			util.setChildExistCheckAttributeIndex(PlanMigrationStepDBRow.PLANMIGRATIONSTEPID_INDEX);
			util.setChildExistCheckAttributeName(PlanMigrationStepDBRow.PLANMIGRATIONSTEPID_NAME);
			// Every incoming step gets this migration's id before saving, so new steps link to the
			// right parent; the caller's objects are changed.
			migrationWithSteps.getSteps().forEach(s -> s.setPlanMigrationId(pRow.getPlanMigrationId()));
			return util.manageChildRows(getTransaction(), migrationWithSteps.getSteps(), pIsPatch);
		}
		return super.manageChildRows(pRow, pDataObject, pIsPatch);
	}

	@Override
	public PaginatedResponse<CssPlanMigrationDataObject> getDataObjectsByQueryAndOrderCriteria(FlexDBQueryCriteria pQueryCriteria, FlexDBOrderByCriteria pOrderByCriteria, FlexPageInput pPageInput)
			throws SQLException
	{
		// Only non-administrators are filtered; administrators pass the criteria through
		// untouched, even if it is null.
		if (!(new CSSSecurityManager().isAdministrator()))
		{
			if (pQueryCriteria == null)
			{
				// A criteria object is created only so the security clause has something to attach
				// to when the caller sent none.
				pQueryCriteria = getTableDef().createQueryCriteria();
			}
			((CSSDBQueryCriteria) pQueryCriteria).addPlanReadSecurityClauseForPlanChildTable();
		}
		return super.getDataObjectsByQueryAndOrderCriteria(pQueryCriteria, pOrderByCriteria, pPageInput);
	}

	@Override
	public List<CssPlanMigrationDataObject> getDataObjectsIN(List<Long> pKeys, @Nullable FlexDBQueryCriteria pAdditionalCriteria) throws SQLException
	{
		// Same rule as the paged read: for non-administrators the plan read clause is added to the
		// extra criteria, which the base class then combines with the key IN list.
		if (!(new CSSSecurityManager().isAdministrator()))
		{
			if (pAdditionalCriteria == null)
			{
				pAdditionalCriteria = getTableDef().createQueryCriteria();
			}
			((CSSDBQueryCriteria) pAdditionalCriteria).addPlanReadSecurityClauseForPlanChildTable();
		}
		return super.getDataObjectsIN(pKeys, pAdditionalCriteria);
	}
}
