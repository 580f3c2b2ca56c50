/*
 * Maps one plan migration step row to and from its data object, storing the step's record data as
 * JSON text in a single column. On create, the framework calls _initializeCalledFromCreate, which
 * takes the step ID from CONFIGURATION_SEQ. toDataObject parses that JSON into a map of
 * PlanMigrationStepRecordData, and fromDataObject serialises the map back through org.json. The
 * parent plan migration is copied only while the row is new, so an update never moves a step to
 * another migration.
 */
package jaltenix.css.model.jdbc.entities;

import com.fasterxml.jackson.databind.ObjectMapper;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.css.model.jdbc.generated.entities.PlanMigrationStepGenDBRow;
import jaltenix.css.model.pojo.PlanMigrationStepDataObject;
import jaltenix.css.model.pojo.PlanMigrationStepRecordData;

import java.sql.SQLException;

import org.json.JSONObject;

/**
 * Implementation for the CSS_PLAN_MIGRATION_STEP DB table-row.
 *
 */
public class PlanMigrationStepDBRow extends PlanMigrationStepGenDBRow {

    // ************************************************************************************************
    // --------------------------------------[ Static Members ]--------------------------------------
    // ************************************************************************************************

    private static final ObjectMapper JSON_MAPPER = new ObjectMapper();

    private static final long serialVersionUID = 6498111964832430594L;

    @Override
    protected void _initializeCalledFromCreate(FlexTransaction pTxn) throws SQLException {
        super._initializeCalledFromCreate(pTxn);
        // CONFIGURATION_SEQ is also used by the plan step, plugin and license rows, so IDs are
        // unique across those tables but not contiguous within this one.
        this.setPlanMigrationStepId(this._nextSequenceNumber("CONFIGURATION_SEQ")); // Generate Plan Migration Step ID
    }

    /**
     * DataObject factory method. Populates the data object from this DB row, as a projection.
     *
     * @return PlanMigrationStepDataObject
     */
    @Override
    public PlanMigrationStepDataObject toDataObject() {
        PlanMigrationStepDataObject dobj = new PlanMigrationStepDataObject();
        dobj.setPlanMigrationStepId(this.getPlanMigrationStepId());
        // The inverse of the JSONObject serialisation in fromDataObject: the stored text becomes a
        // map whose values are PlanMigrationStepRecordData.
        dobj.setData(this.getJSONAsMap(this.getData(), PlanMigrationStepRecordData.class));
        dobj.setPlanMigrationId(this.getPlanMigrationId());
        dobj.setPlanStepId(this.getPlanStepId());
        dobj.setSequenceNum(this.getSequenceNum());
        dobj.setEntity(this.getEntity());
        dobj.setCreatedOn(this.getCreatedOn());
        dobj.setCreatedBy(this.getCreatedBy());
        dobj.setUpdatedOn(this.getUpdatedOn());
        dobj.setUpdatedBy(this.getUpdatedBy());
        dobj.setVersionNumber(this.getVersionNumber());
        return dobj;
    }

    /**
     * DataObject population method. Updates this DB row based on the data object property values.
     *
     * @param dobj PlanMigrationStepDataObject
     */
    @Override
    public void fromDataObject(PlanMigrationStepDataObject dobj) {
        this.setData(new JSONObject(dobj.getData()).toString());
        // The step ID is never taken from the data object, and the migration reference only on
        // insert; on update the existing parent stays, whatever the data object carries.
        if (this.isNew()) { // omit PK and 'FK' from update
            this.setPlanMigrationId(dobj.getPlanMigrationId());
        }
        this.setPlanStepId(dobj.getPlanStepId());
        this.setSequenceNum(dobj.getSequenceNum());
        this.setEntity(dobj.getEntity());
        // A data object without a version number leaves the row's current version in place.
        if (dobj.getVersionNumber() != null) {
            this.setVersionNumber(dobj.getVersionNumber());
        }
    }
}
