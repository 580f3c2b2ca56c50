/*
 * Reads and writes plan step rows through the generic CRUD base and adds two helpers: one stamps
 * who loaded a step and when, the other finds a step id from its plan, module code and step code.
 * For users who are not administrators, both list reads add the plan read-security clause for plan
 * child tables before handing off to the base class, so step visibility follows access to the
 * parent plan. Steps have no security object type of their own here.
 */
package jaltenix.css.model.jdbc;

import jaltenix.core.dataaccess.exceptions.FlexRowNotFoundException;
import jaltenix.core.dataaccess.jdbc.FlexCrudDBAccess;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBOrderByCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexPageInput;
import jaltenix.core.dataaccess.pojo.common.PaginatedResponse;
import jaltenix.css.model.jdbc.entities.PlanStepDBRow;
import jaltenix.css.model.jdbc.framework.CSSDBQueryCriteria;
import jaltenix.css.model.pojo.PlanStepDataObject;
import jaltenix.css.model.security.CSSSecurityManager;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

import javax.annotation.Nullable;

public class PlanStepDBAccess extends FlexCrudDBAccess<PlanStepDataObject, PlanStepDBRow, Long>
{
	private static final FlexLogger LOG = FlexLogger.getLogger(PlanStepDBAccess.class.getName());

	/**
	 * constructor
	 * 
	 * @param pFlexTransaction the transaction object.
	 */
	public PlanStepDBAccess(FlexTransaction pFlexTransaction)
	{
		super(pFlexTransaction);
	}

	protected FlexDBTable<PlanStepDBRow> getTableDef()
	{
		return PlanStepDBRow.getTableDef();
	}

	@Override
	protected Long getId(PlanStepDataObject pDataObject)
	{
		return pDataObject.getPlanStepId();
	}

	protected int getPrimaryKeyAttributeIndex()
	{
		return PlanStepDBRow.PLANSTEPID_INDEX;
	}

	/**
	 * Returns null, unlike plans: no step-level object type is given for permission checks.
	 */
	public String getSecurityObjectType()
	{
		return null;
	}

	public int getReadPermissionCheckAttributeIndex()
	{
		return PlanStepDBRow.PLANSTEPID_INDEX;
	}

	/**
	 * update the last loaded by and last loaded on for plan step
	 * 
	 * @param pPlanStepId the plan step to be updated.
	 * 
	 * @throws SQLException
	 */
	public void updatePlanLastLoaded(Long pPlanStepId) throws SQLException
	{
		// A missing step raises FlexRowNotFoundException with its id instead of returning quietly.
		PlanStepDBRow row = getTableDef().selectByPrimaryKey(getTransaction(), pPlanStepId);
		if (row == null)
		{
			throw new FlexRowNotFoundException(pPlanStepId, "Plan Step");
		}

		// User name comes from the inherited getCurrentUserName and the time from the system clock
		// in milliseconds, both written in one update.
		row.setLastLoadedBy(getCurrentUserName());
		row.setLastLoadedOn(new Timestamp(System.currentTimeMillis()));
		row.update(getTransaction());
	}

	/**
	 * get plan step ID from module and step codes
	 * 
	 * @param pPlanId     The plan ID.
	 * @param pModuleCode The module code.
	 * @param pStepCode   The step code.
	 * 
	 * @return Long The plan step ID, null if does not exists.
	 */
	public Long getPlanStepIdFromModuleAndStepCode(Long pPlanId, String pModuleCode, String pStepCode) throws SQLException
	{
		// All three conditions are ANDed, so a match needs the same plan, module code and step
		// code together.
		FlexDBQueryCriteria criteria = PlanStepDBRow.getTableDef().createQueryCriteria();
		criteria.andEqual(PlanStepDBRow.PLANID_INDEX, pPlanId);
		criteria.andEqual(PlanStepDBRow.MODULECODE_INDEX, pModuleCode);
		criteria.andEqual(PlanStepDBRow.STEPCODE_INDEX, pStepCode);
		PlanStepDBRow row = PlanStepDBRow.getTableDef().selectOne(getTransaction(), criteria);
		// No matching row gives null, as the method's contract says, not an exception.
		if (row != null)
		{
			return row.getPlanStepId();
		}
		return null;
	}

	@Override
	public PaginatedResponse<PlanStepDataObject> getDataObjectsByQueryAndOrderCriteria(FlexDBQueryCriteria pQueryCriteria, FlexDBOrderByCriteria pOrderByCriteria, FlexPageInput pPageInput)
			throws SQLException
	{
		// Administrators see every step; other users get the plan read clause, creating a criteria
		// first if the caller passed none.
		if (!(new CSSSecurityManager().isAdministrator()))
		{
			if (pQueryCriteria == null)
			{
				pQueryCriteria = getTableDef().createQueryCriteria();
			}
			((CSSDBQueryCriteria) pQueryCriteria).addPlanReadSecurityClauseForPlanChildTable();
		}
		return super.getDataObjectsByQueryAndOrderCriteria(pQueryCriteria, pOrderByCriteria, pPageInput);
	}

	@Override
	public List<PlanStepDataObject> getDataObjectsIN(List<Long> pKeys, @Nullable FlexDBQueryCriteria pAdditionalCriteria) throws SQLException
	{
		// Same rule for the key lookup: for non-administrators the plan read clause is added to
		// the extra criteria before the base IN query runs.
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
