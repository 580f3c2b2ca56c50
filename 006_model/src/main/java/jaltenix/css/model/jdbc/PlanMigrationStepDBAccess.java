/*
 * Plain CRUD data access for plan migration step rows: the base class gets its generated table
 * definition, id and primary key index from these hooks, with no security filtering or child
 * handling of its own.
 */
package jaltenix.css.model.jdbc;

import jaltenix.core.dataaccess.jdbc.FlexCrudDBAccess;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.css.model.jdbc.entities.PlanMigrationStepDBRow;
import jaltenix.css.model.jdbc.generated.entities.PlanMigrationStepTableDef;
import jaltenix.css.model.pojo.PlanMigrationStepDataObject;

public class PlanMigrationStepDBAccess extends FlexCrudDBAccess<PlanMigrationStepDataObject, PlanMigrationStepDBRow, Long>
{

	/**
	 * constructor
	 * 
	 * @param pFlexTransaction the transaction object.
	 */
	public PlanMigrationStepDBAccess(FlexTransaction pFlexTransaction)
	{
		super(pFlexTransaction);
	}

	protected FlexDBTable<PlanMigrationStepDBRow> getTableDef()
	{
		return PlanMigrationStepTableDef.singleton();
	}

	@Override
	protected Long getId(PlanMigrationStepDataObject pDataObject)
	{
		return pDataObject.getPlanMigrationStepId();
	}

	/**
	 * The step id column is the key the base class uses for single-row and IN lookups.
	 */
	protected int getPrimaryKeyAttributeIndex()
	{
		return PlanMigrationStepDBRow.PLANMIGRATIONSTEPID_INDEX;
	}

}
