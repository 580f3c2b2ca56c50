/*
 * Plan migration row that sets its id and a default error policy on creation and converts to and
 * from its data object. It deletes its step rows before it is itself deleted, and it loads those
 * steps lazily. The step list is empty for a new row, is read through a join on the migration id
 * when it is null, and is reset to empty after the cascade delete.
 */
package jaltenix.css.model.jdbc.entities;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexRowJoinDef;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexDeleteStatement;
import jaltenix.core.dataaccess.jdbc.internal.ReadJoinedDBRows;
import jaltenix.css.model.jdbc.generated.entities.CssPlanMigrationGenDBRow;
import jaltenix.css.model.pojo.CssPlanMigrationDataObject;
import jaltenix.css.plugin.input.MigrationStepErrorPolicy;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CssPlanMigrationDBRow extends CssPlanMigrationGenDBRow {

    private static final long serialVersionUID = 3655220915813339273L;
    
    /**
     * Null means not loaded. A non-null list, even an empty one, is returned as it is, with no
     * database read.
     */
    private List<PlanMigrationStepDBRow> mStepRows = null;

    @Override
    protected void _initializeCalledFromCreate(FlexTransaction pTxn) throws SQLException {
        super._initializeCalledFromCreate(pTxn);

        setPlanMigrationId(_nextSequenceNumber("CONFIGURATION_SEQ"));
        // An empty list instead of null keeps getMigrationStepDBRows from querying for a row that
        // is not stored yet.
        setMigrationStepDBRows(new ArrayList<>());
        setErrorPolicy(MigrationStepErrorPolicy.NONE.name());
    }

    @Override
    public CssPlanMigrationDataObject toDataObject() {
        CssPlanMigrationDataObject dobj = new CssPlanMigrationDataObject();
        //attributes
        dobj.setPlanMigrationId(getPlanMigrationId());
        dobj.setDescription(getDescription());
        dobj.setName(getName());
        dobj.setPlanId(getPlanId());
        if(FlexCommonUtils.isNotEmpty(getErrorPolicy())) {
            // An empty stored policy leaves the data object's policy unset. Any other value must
            // be an exact enum name, or valueOf throws.
            dobj.setErrorPolicy(MigrationStepErrorPolicy.valueOf(getErrorPolicy()));
        }

        dobj.setCreatedOn(getCreatedOn());
        dobj.setCreatedBy(getCreatedBy());
        dobj.setUpdatedOn(getUpdatedOn());
        dobj.setUpdatedBy(getUpdatedBy());
        dobj.setVersionNumber(getVersionNumber());

        return dobj;
    }

    @Override
    public void fromDataObject(CssPlanMigrationDataObject dobj) {
        setDescription(dobj.getDescription());
        setName(dobj.getName());

        // A null policy leaves the row's current policy unchanged.
        if(dobj.getErrorPolicy()!=null) {
            setErrorPolicy(dobj.getErrorPolicy().name());
        }
        
        // The plan id is set only while the row is new, so an existing migration stays attached to
        // its plan.
        if(isNew()) {
            setPlanId(dobj.getPlanId());
        }

        //audit fields
        if (dobj.getVersionNumber() != null) {
            setVersionNumber(dobj.getVersionNumber());
        }
    }
    
    @Override
    public void _beforeDelete(FlexTransaction pTxn) throws SQLException {
        super._beforeDelete(pTxn);
        // Runs before the row's own delete, so every step for this migration id is removed first,
        // in the same transaction.
        cascadeDelete(pTxn);
    }

    private void cascadeDelete(FlexTransaction pTxn) throws SQLException {
        //Cascade Delete the PlanMigrationStep
        FlexDeleteStatement<PlanMigrationStepDBRow> delete = new FlexDeleteStatement<>(pTxn, PlanMigrationStepDBRow.getTableDef());
        // The delete matches every step row whose migration id equals this row's id.
        delete = delete.andWhere(PlanMigrationStepDBRow.PLANMIGRATIONID_NAME, getPlanMigrationId());
        delete.execute();
        //Set migration steps to empty before deleting
        this.setMigrationStepDBRows(new ArrayList<PlanMigrationStepDBRow>());
    }
    
    public FlexRowJoinDef<CssPlanMigrationDBRow, PlanMigrationStepDBRow> getMigrationStepJoinDef() {
        return new FlexRowJoinDef<CssPlanMigrationDBRow, PlanMigrationStepDBRow>("MigrationStepDBRows")
                .parent(getDef(), CssPlanMigrationDBRow.PLANMIGRATIONID_INDEX)
                .child(PlanMigrationStepDBRow.getTableDef(), PlanMigrationStepDBRow.PLANMIGRATIONID_INDEX);
    }

    public void setMigrationStepDBRows(List<PlanMigrationStepDBRow> pRows) {
        mStepRows = pRows;
    }

    public List<PlanMigrationStepDBRow> getMigrationStepDBRows() throws SQLException {
        if (mStepRows == null) {
            // Uses the current transaction. The field is returned afterwards, so readChildRows is
            // expected to fill it.
            ReadJoinedDBRows<CssPlanMigrationDBRow, PlanMigrationStepDBRow> util = new ReadJoinedDBRows<CssPlanMigrationDBRow, PlanMigrationStepDBRow>(FlexTransaction.getCurrent(), this, getMigrationStepJoinDef());
            util.readChildRows();
        }
        return mStepRows;
    }
}
