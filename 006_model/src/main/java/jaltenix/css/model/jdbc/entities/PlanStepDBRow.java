package jaltenix.css.model.jdbc.entities;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexDeleteStatement;
import jaltenix.css.model.jdbc.entities.tracker.PlanStepDeleteTracker;
import jaltenix.css.model.jdbc.generated.entities.PlanStepGenDBRow;
import jaltenix.css.model.pojo.PlanStepDataObject;
import jaltenix.css.model.pojo.PlanStepRecordData;
import jaltenix.css.report.process.input.filter.StepFieldFilterValue;

import java.sql.SQLException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implementation for the CSS_PLAN_STEP DB table-row.
 *
 */
public class PlanStepDBRow extends PlanStepGenDBRow {

    private static final long serialVersionUID = 4164097987207669156L;


    @Override
    protected void _initializeCalledFromCreate(FlexTransaction pTxn) throws SQLException {
        super._initializeCalledFromCreate(pTxn);
        // IDs come from the shared CONFIGURATION_SEQ sequence.
        this.setPlanStepId(this._nextSequenceNumber("CONFIGURATION_SEQ"));
        // New steps start at sequence 1; fromDataObject overwrites it with the caller's value.
        this.setSequenceNum(1);
    }

    /**
     * DataObject factory method. Populates the data object from this DB row.
     * @return PlanStepDataObject
     */
    @Override
    public PlanStepDataObject toDataObject() {
        PlanStepDataObject dobj = new PlanStepDataObject();
        dobj.setPlanStepId(this.getPlanStepId());
        dobj.setLastLoadedBy(this.getLastLoadedBy());
        dobj.setLastLoadedOn(this.getLastLoadedOn());
        dobj.setModuleCode(this.getModuleCode());
        // The filters and record data columns hold JSON text: a list for filters and a map for
        // record data.
        dobj.setFilters(this.getJSONAsList(this.getFilters(), StepFieldFilterValue.class));
        dobj.setRecordData(this.getJSONAsMap(this.getRecordData(), PlanStepRecordData.class));
        dobj.setPlanId(this.getPlanId());
        dobj.setStepCode(this.getStepCode());
        dobj.setSequenceNum(this.getSequenceNum());
        dobj.setVersionNumber(this.getVersionNumber());
        return dobj;
    }

    /**
     * DataObject population method. Updates this DB row based on the data object property values.
     * @param dobj PlanStepDataObject
     */
    @Override
    public void fromDataObject(PlanStepDataObject dobj) {
        this.setModuleCode(dobj.getModuleCode());
        // The plan is set only on insert, so an existing step cannot be moved to another plan.
        if (this.isNew()) { // omit PK and 'FK' from update
            this.setPlanId(dobj.getPlanId());
        }
        this.setStepCode(dobj.getStepCode());
        this.setSequenceNum(dobj.getSequenceNum());
        // Both JSON columns are fully rewritten from the data object on every save.
        this.setFilters(new JSONArray(dobj.getFilters()).toString());
        this.setRecordData(new JSONObject(dobj.getRecordData()).toString());
        if (dobj.getVersionNumber() != null) {
            this.setVersionNumber(dobj.getVersionNumber());
        }
    }

    /**
     * Delete all 'child' entities. Depth-1, so no recursion is needed.
     * <p>Registers a commit tracker for the deleted plan step.
     */
    @Override
    public void _beforeDelete(FlexTransaction pTxn) throws SQLException {
        super._beforeDelete(pTxn);

        // The tracker captures the plan, module and step code now, while the row still holds them.
        pTxn.addCommitTracker(new PlanStepDeleteTracker(this.getPlanId(), this.getModuleCode(), this.getStepCode()));

        // Children are removed before this row is deleted so no migration step is left pointing at
        // a missing plan step.
        this.cascadeDelete(pTxn);
    }

    /**
     * Depth-1 cascades all 'child' rows.
     * @param pTxn the current transaction
     * @throws SQLException
     */
    private void cascadeDelete(FlexTransaction pTxn) throws SQLException {
        // delete the plan migration steps referencing this plan step
        FlexDeleteStatement<PlanMigrationStepDBRow> delete =
                new FlexDeleteStatement<>(pTxn, PlanMigrationStepDBRow.getTableDef());
        // Deletes every migration step for this plan step, across all migrations.
        delete = delete.andWhere(PlanMigrationStepDBRow.PLANSTEPID_NAME, this.getPlanStepId());
        delete.execute();
    }
}
