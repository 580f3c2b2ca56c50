/*
 * Row for one execution of a request by a plugin version. On creation it takes an id from the
 * execution sequence. It validates the status against the enum, registers a truncating behaviour
 * for the error message, and offers both full and partial copying from the data object.
 * _beforeUpdate stamps the start or end time when the status changes, and that time replaces any
 * value copied from the data object in the same update.
 */
package jaltenix.css.model.jdbc.entities;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexRowAttributeSetBehavior;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexRowValidator;
import jaltenix.css.model.enums.CSSExecutionStatusEnum;
import jaltenix.css.model.jdbc.generated.entities.ExecutionGenDBRow;
import jaltenix.css.model.pojo.ExecutionDataObject;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

public class ExecutionDBRow extends ExecutionGenDBRow {
    private static final FlexLogger LOG = FlexLogger.getLogger(ExecutionDBRow.class.getName());

    private static final long serialVersionUID = 5194119433193877550L;

    @Override
    protected void _initializeCalledFromCreate(FlexTransaction pTxn) throws SQLException {
        super._initializeCalledFromCreate(pTxn);
        // The same sequence also supplies ids for execution log rows.
        setExecutionId(_nextSequenceNumber("CSS_EXECUTION_SEQ"));
    }

    @Override
    public ExecutionDataObject toDataObject() {
        ExecutionDataObject dobj = new ExecutionDataObject();
        //attributes
        dobj.setExecutionId(getExecutionId());
        dobj.setEndTime(getEndTime());
        // valueOf throws if the stored status is null or is not an enum name.
        dobj.setExecutionStatus(CSSExecutionStatusEnum.valueOf(getExecutionStatus()));
        dobj.setErrorMessage(getErrorMessage());
        dobj.setPluginVersionId(getPluginVersionId());
        dobj.setRequestId(getRequestId());
        dobj.setStartTime(getStartTime());

        dobj.setCreatedOn(getCreatedOn());
        dobj.setCreatedBy(getCreatedBy());
        dobj.setUpdatedOn(getUpdatedOn());
        dobj.setUpdatedBy(getUpdatedBy());
        dobj.setVersionNumber(getVersionNumber());

        return dobj;
    }

    @Override
    protected void _defineAdditionalValidators(List<FlexRowValidator<ExecutionDBRow>> pAllValidators) {
        final String methodName = "_defineAdditionalValidators";
        LOG.logFinerEntering(methodName, new Object[] {pAllValidators});

        super._defineAdditionalValidators(pAllValidators);

        // The status attribute must be one of the CSSExecutionStatusEnum names.
        pAllValidators.add(_lovValidator(EXECUTIONSTATUS_INDEX, CSSExecutionStatusEnum.class));

        LOG.logFinerExiting(methodName);
    }

    @Override
    protected void _defineRowAttributeSetBehaviors(List<FlexRowAttributeSetBehavior<ExecutionDBRow>> pRowAttributeSetBehaviors) {
        super._defineRowAttributeSetBehaviors(pRowAttributeSetBehaviors);
        // Registers the truncating set behaviour for the error message attribute.
        pRowAttributeSetBehaviors.add(_truncateSetAttributeBehavior(ERRORMESSAGE_INDEX));
    }

    @Override
    public void fromDataObject(ExecutionDataObject dobj) {
        // The request and plugin version are set only on creation and stay fixed after that.
        if(isNew()) {
            setRequestId(dobj.getRequestId());
            setPluginVersionId(dobj.getPluginVersionId());
        }
        // Start time, end time and error message are copied even when null, so a full update can
        // clear them. fromDataObjectPatch cannot.
        setStartTime(dobj.getStartTime());
        setEndTime(dobj.getEndTime());
        setErrorMessage(dobj.getErrorMessage());
        // A null status keeps the current one.
        if (dobj.getExecutionStatus() != null) {
            setExecutionStatus(dobj.getExecutionStatus().name());

        }
        
        //audit fields
        if (dobj.getVersionNumber() != null) {
            setVersionNumber(dobj.getVersionNumber());
        }
    }

    /**
     * Will update any non-null attribute provided. Use this for a partial
     * update.
     *
     * @param dobj the execution data object
     */
    @Override
    public void fromDataObjectPatch(ExecutionDataObject dobj) throws SQLException {
        //attributes
        if (dobj.getStartTime() != null) {
            // Each field is written only when the data object has a value for it, so a patch
            // cannot clear a field.
            setStartTime(dobj.getStartTime());
        }
        if (dobj.getEndTime() != null) {
            setEndTime(dobj.getEndTime());
        }
        if (dobj.getExecutionStatus() != null) {
            setExecutionStatus(dobj.getExecutionStatus().name());
        }
        if (dobj.getErrorMessage() != null) {
            setErrorMessage(dobj.getErrorMessage());
        }
        
        if (dobj.getVersionNumber() != null) {
            setVersionNumber(dobj.getVersionNumber());
        }
    }

    @Override
    public void _beforeUpdate(FlexTransaction pTxn) throws SQLException {
        super._beforeUpdate(pTxn);
        
        // Acts only when the status changed in this update. RUNNING sets the start time to now.
        // SUCCESS, FAILURE or WARNING sets the end time to now. Any other status leaves both times
        // as they are.
        if (isAttributeUpdated(EXECUTIONSTATUS_INDEX)) {
            if (CSSExecutionStatusEnum.RUNNING.name().equals(getExecutionStatus())) {
                setStartTime(new Timestamp(System.currentTimeMillis()));
            } else if(CSSExecutionStatusEnum.SUCCESS.name().equals(getExecutionStatus())
                    || CSSExecutionStatusEnum.FAILURE.name().equals(getExecutionStatus())
                    || CSSExecutionStatusEnum.WARNING.name().equals(getExecutionStatus())) {
                setEndTime(new Timestamp(System.currentTimeMillis()));
            }
        }
    }
}
