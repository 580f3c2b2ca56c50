/*
 * Maps a request row to and from its data object and owns three lazily read child lists: inputs,
 * data sources and security entries. A new request gets a sequence id, empty child lists and a
 * start time, and the commit check requires it to have inputs and a number of data sources that
 * fits its run type. Row hooks put follow-up work into the transaction: inserting a request in
 * READY status adds a worker-submit tracker, and moving the status to a finished value stamps the
 * end time and, for plan runs, adds a plan-data copy tracker. checkReadAccess checks the current
 * user against the linked process definition, plan and security rows.
 */
package jaltenix.css.model.jdbc.entities;

import jaltenix.core.dataaccess.exceptions.FlexValidationException;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexRowJoinDef;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexRowAttributeSetBehavior;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexRowValidator;
import jaltenix.core.dataaccess.jdbc.internal.ReadJoinedDBRows;
import jaltenix.css.model.api.CSSAPITransaction;
import jaltenix.css.model.enums.CSSApplicationTypeEnum;
import jaltenix.css.model.enums.CSSRequestStatusEnum;
import jaltenix.css.model.jdbc.entities.tracker.CopyPlanDataTracker;
import jaltenix.css.model.jdbc.entities.tracker.SubmitWorkerTracker;
import jaltenix.css.model.jdbc.generated.entities.RequestGenDBRow;
import jaltenix.css.model.pojo.RequestDataObject;
import jaltenix.css.model.security.CSSAccessChecker;
import jaltenix.css.model.security.CSSSecurityConstants;
import jaltenix.css.model.security.CSSSecurityObjectType;
import jaltenix.css.report.orchestration.CSSRunTypeEnum;
import jaltenix.ff.common.core.context.FlexContext;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents a row in the request table.
 *
 */
// CHECKSTYLE OFF:
public class RequestDBRow extends RequestGenDBRow {

    private static final FlexLogger LOG = FlexLogger.getLogger(RequestDBRow.class.getName());

    private static final long serialVersionUID = -5350514952362965563L;

    private List<RequestInputDBRow> mRequestInputDBRows = null;
    private List<RequestDataSourceDBRow> mRequestDataSourceDBRows = null;
    private List<RequestSecurityDBRow> mRequestSecurityDBRows = null;

    @Override
    protected void _initializeCalledFromCreate(FlexTransaction pTxn) throws SQLException {
        super._initializeCalledFromCreate(pTxn);
        // Shares the CSS_EXECUTION_SEQ sequence with process definition and request output rows.
        setRequestId(_nextSequenceNumber("CSS_EXECUTION_SEQ"));
        // Empty lists rather than null stop the lazy getters from querying for children of an
        // unsaved row, so _beforeCommit sees only the rows the caller added to these lists.
        setRequestInputDBRows(new ArrayList<RequestInputDBRow>());
        setRequestDataSourceDBRows(new ArrayList<RequestDataSourceDBRow>());
        setRequestSecurityDBRows(new ArrayList<RequestSecurityDBRow>());
        // Start time is the creation moment; fromDataObject never sets it, and end time is set
        // only by _beforeUpdate.
        setStartTime(new Timestamp(System.currentTimeMillis()));
    }

    @Override
    public RequestDataObject toDataObject() {
        RequestDataObject dobj = new RequestDataObject();
        dobj.setRequestId(getRequestId());
        dobj.setName(getName());
        dobj.setApplicationType(CSSApplicationTypeEnum.valueOf(getApplicationType()));
        dobj.setEndTime(getEndTime());
        dobj.setRequestedByUserId(getRequestedByUserId());
        dobj.setRequestedOn(getRequestedOn());
        dobj.setRequestStatus(CSSRequestStatusEnum.valueOf(getRequestStatus()));
        dobj.setRunType(CSSRunTypeEnum.valueOf(getRunType()));
        dobj.setStartTime(getStartTime());
        dobj.setProcessDefinitionId(getProcessDefinitionId());
        dobj.setPlanId(getPlanId());
        dobj.setPlanMigrationId(getPlanMigrationId());

        dobj.setCreatedOn(getCreatedOn());
        dobj.setCreatedBy(getCreatedBy());
        dobj.setUpdatedOn(getUpdatedOn());
        dobj.setUpdatedBy(getUpdatedBy());
        dobj.setVersionNumber(getVersionNumber());

        return dobj;
    }

    @Override
    public void fromDataObject(RequestDataObject dobj) {
        // Identity and ownership fields are copied only while the row is new, so they cannot be
        // changed on an existing request; status and version are taken on any call when non-null.
        if (isNew()) {
            if (dobj.getApplicationType() != null) {
                setApplicationType(dobj.getApplicationType().name());
            }
            if (dobj.getRunType() != null) {
                setRunType(dobj.getRunType().name());
            }
            setRequestedByUserId(dobj.getRequestedByUserId());
            setRequestedOn(dobj.getRequestedOn());
            setProcessDefinitionId(dobj.getProcessDefinitionId());
            setPlanId(dobj.getPlanId());
            setPlanMigrationId(dobj.getPlanMigrationId());
            setName(dobj.getName());
        }
        if (dobj.getRequestStatus() != null) {
            setRequestStatus(dobj.getRequestStatus().name());
        }
        if (dobj.getVersionNumber() != null) {
            setVersionNumber(dobj.getVersionNumber());
        }

    }

    @Override
    public void fromDataObjectPatch(RequestDataObject dobj) {
        if (dobj.getRequestStatus() != null) {
            setRequestStatus(dobj.getRequestStatus().name());
        }
        if (dobj.getVersionNumber() != null) {
            setVersionNumber(dobj.getVersionNumber());
        }
    }

    @Override
    protected void _defineAdditionalValidators(List<FlexRowValidator<RequestDBRow>> pAllValidators) {
        final String methodName = "_defineAdditionalValidators";
        LOG.logFinerEntering(methodName);
        super._defineAdditionalValidators(pAllValidators);
        // These validators keep the three enum columns to constant names, which the valueOf calls
        // in toDataObject and _beforeCommit rely on.
        pAllValidators.add(_lovValidator(RUNTYPE_INDEX, CSSRunTypeEnum.class));
        pAllValidators.add(_lovValidator(REQUESTSTATUS_INDEX, CSSRequestStatusEnum.class));
        pAllValidators.add(_lovValidator(APPLICATIONTYPE_INDEX, CSSApplicationTypeEnum.class));
        LOG.logFinerExiting(methodName);
    }

    @Override
    public void _beforeCommit() throws SQLException {
        super._beforeCommit();
        // Only new requests are checked. The order matters: missing inputs fail first
        // (CSSML-00200), then missing data sources (CSSML-00201), and only then the rules that
        // depend on run type.
        if (isNew()) {
            if (FlexCommonUtils.isEmpty(getRequestInputDBRows())) {
                throw new FlexValidationException("CSSML-00200");
            } else if (FlexCommonUtils.isEmpty(getRequestDataSourceDBRows())) {
                throw new FlexValidationException("CSSML-00201");
            } else {
                CSSRunTypeEnum runType = CSSRunTypeEnum.valueOf(getRunType());
                // Example: BASELINE with an empty name fails with CSSML-00208; BASELINE with a
                // name and two data sources falls through to the last branch and fails with
                // CSSML-00207, so a baseline needs a name and exactly one data source.
                if (CSSRunTypeEnum.BASELINE == runType && FlexCommonUtils.isEmpty(getName())) {
                    throw new FlexValidationException("CSSML-00208", runType);
                } else if (CSSRunTypeEnum.COMPARE_ENVIRONMENT == runType) {
                    // COMPARE_ENVIRONMENT needs at least two data sources: one fails with
                    // CSSML-00206 and two pass.
                    if (getRequestDataSourceDBRows().size() <= 1) {
                        throw new FlexValidationException("CSSML-00206");
                    }
                } else if (getRequestDataSourceDBRows().size() != 1) {
                    throw new FlexValidationException("CSSML-00207", getRunType());
                }
            }
        }
    }

    /**
     * Join definitions pair this table's REQUESTID column with the REQUESTID column of each child
     * table; a new one is built on each call.
     */
    public FlexRowJoinDef<RequestDBRow, RequestInputDBRow> getRequestInputJoinDef() {
        return new FlexRowJoinDef<RequestDBRow, RequestInputDBRow>("RequestInputDBRows").parent(getDef(),
                REQUESTID_INDEX).child(RequestInputDBRow.getTableDef(), RequestInputDBRow.REQUESTID_INDEX);
    }

    public FlexRowJoinDef<RequestDBRow, RequestDataSourceDBRow> getRequestDataSourceJoinDef() {
        return new FlexRowJoinDef<RequestDBRow, RequestDataSourceDBRow>("RequestDataSourceDBRows").parent(getDef(),
                REQUESTID_INDEX).child(RequestDataSourceDBRow.getTableDef(), RequestDataSourceDBRow.REQUESTID_INDEX);
    }

    public void setRequestInputDBRows(List<RequestInputDBRow> pRequestInputDBRows) {
        mRequestInputDBRows = pRequestInputDBRows;
    }

    public void setRequestDataSourceDBRows(List<RequestDataSourceDBRow> pRequestDataSourceDBRows) {
        mRequestDataSourceDBRows = pRequestDataSourceDBRows;
    }

    /**
     * Lazy load: the children are read through the current transaction only while the field is
     * null, and later calls return the cached list.
     */
    public List<RequestInputDBRow> getRequestInputDBRows() throws SQLException {
        if (mRequestInputDBRows == null) {
            ReadJoinedDBRows<RequestDBRow, RequestInputDBRow> util = new ReadJoinedDBRows<RequestDBRow, RequestInputDBRow>(
                    FlexTransaction.getCurrent(), this, getRequestInputJoinDef());
            util.readChildRows();
        }
        return mRequestInputDBRows;
    }

    public List<RequestDataSourceDBRow> getRequestDataSourceDBRows() throws SQLException {
        if (mRequestDataSourceDBRows == null) {
            ReadJoinedDBRows<RequestDBRow, RequestDataSourceDBRow> util = new ReadJoinedDBRows<RequestDBRow, RequestDataSourceDBRow>(
                    FlexTransaction.getCurrent(), this, getRequestDataSourceJoinDef());
            util.readChildRows();
        }
        return mRequestDataSourceDBRows;
    }

    @Override
    public void _beforeDML(int pDMLType, FlexTransaction pTxn) throws SQLException {
        final String methodName = "_beforeDML";
        LOG.logFinerEntering(methodName);
        super._beforeDML(pDMLType, pTxn);
        // Only a new row whose status is READY gets a submit tracker; a request created with any
        // other status, or set to READY later, adds none here.
        if (isNew() && CSSRequestStatusEnum.READY.name().equals(getRequestStatus())) {
            pTxn.addCommitTracker(new SubmitWorkerTracker());
        }
        LOG.logFinerExiting(methodName);
    }

    @Override
    public void _beforeUpdate(FlexTransaction pTxn) throws SQLException {
        super._beforeUpdate(pTxn);
        // Runs only when this update changes the status and the new value is COMPLETED, FAILED or
        // WARNING; an update that leaves the status alone keeps the existing end time.
        if (isAttributeUpdated(REQUESTSTATUS_INDEX)
                && (CSSRequestStatusEnum.COMPLETED.name().equals(getRequestStatus())
                        || CSSRequestStatusEnum.FAILED.name().equals(getRequestStatus()) || CSSRequestStatusEnum.WARNING
                            .name().equals(getRequestStatus()))) {
            setEndTime(new Timestamp(System.currentTimeMillis()));

            // The plan-data copy is added only for PLAN runs that have a plan id, and as a commit
            // tracker rather than being run at once.
            if (getPlanId() != null && CSSRunTypeEnum.PLAN.name().equals(getRunType())) {
                pTxn.addCommitTracker(new CopyPlanDataTracker(this));
            }
        }
    }

    public void setRequestSecurityDBRows(List<RequestSecurityDBRow> pRequestSecurityDBRows) {
        mRequestSecurityDBRows = pRequestSecurityDBRows;
    }

    /**
     * Lazily read like the other child lists; checkReadAccess goes through this getter, so a
     * stored request reads its security rows on first use.
     */
    public List<RequestSecurityDBRow> getRequestSecurityDBRows() throws SQLException {
        if (mRequestSecurityDBRows == null) {
            ReadJoinedDBRows<RequestDBRow, RequestSecurityDBRow> util = new ReadJoinedDBRows<RequestDBRow, RequestSecurityDBRow>(
                    FlexTransaction.getCurrent(), this, getRequestSecurityJoinDef());
            util.readChildRows();
        }
        return mRequestSecurityDBRows;
    }

    public FlexRowJoinDef<RequestDBRow, RequestSecurityDBRow> getRequestSecurityJoinDef() {
        return new FlexRowJoinDef<RequestDBRow, RequestSecurityDBRow>("RequestSecurityDBRows").parent(getDef(),
                REQUESTID_INDEX).child(RequestSecurityDBRow.getTableDef(), RequestSecurityDBRow.REQUESTID_INDEX);
    }

    /**
     * Checks that the current user has read access to this request: the process definition and plan (when not owned
     * by the user) and every object listed in the request security rows.
     */
    public void checkReadAccess(CSSAPITransaction transaction) throws SQLException {
        // The current user comes from the global context, not from the transaction passed in.
        Long currentUserId = FlexContext.singleton().getUserProfile().getUserInternalId();

        if (this.getProcessDefinitionId() != null) {
            ProcessDefinitionDBRow processRow = ProcessDefinitionDBRow.getTableDef()
                    .selectByPrimaryKeyForUpdate(transaction, this.getProcessDefinitionId());
            // Owners skip the access check for their own process definition; anyone else must pass
            // the checker for that definition's id.
            if (FlexCommonUtils.areNotEqual(currentUserId, processRow.getOwnerId())) {
                CSSAccessChecker.checkReadAccess(CSSSecurityConstants.SECURITY_OBJECT_TYPE_PROCESS_DEFINITION,
                        this.getProcessDefinitionId());
            }
        }
        if (this.getPlanId() != null) {
            CssPlanDBRow planRow = CssPlanDBRow.getTableDef().selectByPrimaryKeyForUpdate(transaction,
                    this.getPlanId());
            // The same owner rule applies to the linked plan.
            if (FlexCommonUtils.areNotEqual(currentUserId, planRow.getOwnerId())) {
                CSSAccessChecker.checkReadAccess(CSSSecurityConstants.SECURITY_OBJECT_TYPE_PLAN, this.getPlanId());
            }
        }
        // Every security row is checked whatever the ownership, using the object type stored as a
        // CSSSecurityObjectType name and mapped to the framework's security object type.
        for (RequestSecurityDBRow secRow : this.getRequestSecurityDBRows()) {
            CSSSecurityObjectType ot = CSSSecurityObjectType.valueOf(secRow.getObjectType());
            CSSAccessChecker.checkReadAccess(ot.getFlexSecurityObjectType(), secRow.getObjectId());
        }
    }

    @Override
    protected void _defineRowAttributeSetBehaviors(
            List<FlexRowAttributeSetBehavior<RequestDBRow>> pFlexRowAttributeSetBehaviors) {
        super._defineRowAttributeSetBehaviors(pFlexRowAttributeSetBehaviors);
        // Added after the parent's behaviors, so the truncate behavior applies to every NAME set,
        // including the one in fromDataObject for new rows.
        pFlexRowAttributeSetBehaviors.add(_truncateSetAttributeBehavior(NAME_INDEX));
    }
}
// CHECKSTYLE ON:
