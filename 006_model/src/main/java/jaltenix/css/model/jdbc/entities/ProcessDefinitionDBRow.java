/*
 * Maps a process definition table row to and from its data object, turning stored enum names into
 * enum constants and Y/N text into booleans. A new row is given an id from a sequence, the current
 * user as owner, active and not-deleted flags, and an empty scope list. Its scope child rows are
 * otherwise read lazily through a join on the process definition id, and only on the first call to
 * the scope getter. Validators restrict the name's characters, the flag columns and the enum
 * columns, and every delete is refused.
 */
package jaltenix.css.model.jdbc.entities;

import jaltenix.core.dataaccess.exceptions.FlexFrameworkException;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBRow;
import jaltenix.core.dataaccess.jdbc.framework.FlexRowJoinDef;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexRowValidator;
import jaltenix.core.dataaccess.jdbc.internal.ReadJoinedDBRows;
import jaltenix.css.model.enums.CSSApplicationTypeEnum;
import jaltenix.css.model.jdbc.generated.entities.ProcessDefinitionGenDBRow;
import jaltenix.css.model.pojo.ProcessDefinitionDataObject;
import jaltenix.css.report.orchestration.CSSRunTypeEnum;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents a row in the process definition table.
 *
 */
public class ProcessDefinitionDBRow extends ProcessDefinitionGenDBRow {

    private static final long serialVersionUID = -1520340029980137625L;

    private static final FlexLogger LOG = FlexLogger.getLogger(ProcessDefinitionDBRow.class.getName());

    private List<ProcessDefinitionScopeDBRow> mProcessDefinitionScopeDBRows = null;

    @Override
    public ProcessDefinitionDataObject toDataObject() {
        ProcessDefinitionDataObject dobj = new ProcessDefinitionDataObject();

        dobj.setProcessDefinitionId(getProcessDefinitionId());
        // valueOf throws if the stored text is not an exact constant name; the list-of-values
        // validator on this column holds stored values to the enum's names.
        dobj.setApplicationType(CSSApplicationTypeEnum.valueOf(getApplicationType()));
        dobj.setDescription(getDescription());
        dobj.setIsActive(toBoolean(getIsActive()));
        dobj.setDeleted(toBoolean(getIsDeleted()));
        dobj.setName(getName());
        // Run type is optional: a null column leaves the data object's run type null instead of
        // failing in valueOf.
        if (getRunType() != null) {
            dobj.setRunType(CSSRunTypeEnum.valueOf(getRunType()));
        }
        dobj.setOwnerId(getOwnerId());
        dobj.setCreatedOn(getCreatedOn());
        dobj.setCreatedBy(getCreatedBy());
        dobj.setUpdatedOn(getUpdatedOn());
        dobj.setUpdatedBy(getUpdatedBy());
        dobj.setVersionNumber(getVersionNumber());
        dobj.setSecurityOverridden(toBooleanObject(getSecurityOverridden()));

        return dobj;
    }

    /**
     * Owner id, deleted flag and security-overridden flag are read into the data object by
     * toDataObject but never written back here, so a caller cannot change them through this
     * mapping.
     */
    @Override
    public void fromDataObject(ProcessDefinitionDataObject dobj) {
        // Application type is copied only while the row is new, so an update with a different type
        // keeps the stored one, while description, active flag and name are overwritten even when
        // the incoming value is null.
        if (isNew() && dobj.getApplicationType() != null) {
            setApplicationType(dobj.getApplicationType().name());
        }
        if (dobj.getRunType() != null) {
            setRunType(dobj.getRunType().name());
        }
        setDescription(dobj.getDescription());
        setIsActive(fromBooleanObject(dobj.getIsActive()));
        setName(dobj.getName());
        // A null version number keeps the row's current version, so a caller that omits it does
        // not blank the column.
        if (dobj.getVersionNumber() != null) {
            setVersionNumber(dobj.getVersionNumber());
        }
    }

    @Override
    public void fromDataObjectPatch(ProcessDefinitionDataObject dobj) {
        if (dobj.getRunType() != null) {
            setRunType(dobj.getRunType().name());
        }
        if (dobj.getDescription() != null) {
            setDescription(dobj.getDescription());
        }
        if (dobj.getDescription() != null) {
            setDescription(dobj.getDescription());
        }
        if (dobj.getIsActive() != null) {
            setIsActive(fromBoolean(dobj.getIsActive()));
        }
        if (dobj.getName() != null) {
            setName(dobj.getName());
        }
        if (dobj.getVersionNumber() != null) {
            setVersionNumber(dobj.getVersionNumber());
        }
    }

    @Override
    protected void _initializeCalledFromCreate(FlexTransaction pTxn) throws SQLException {
        super._initializeCalledFromCreate(pTxn);

        // The same sequence supplies the ids of request and request output rows, so ids in these
        // tables come from one counter.
        setProcessDefinitionId(_nextSequenceNumber("CSS_EXECUTION_SEQ"));
        // The creator becomes the owner; RequestDBRow.checkReadAccess skips the process definition
        // access check when the current user is this owner.
        setOwnerId(getCurrentUserId());
        setIsActive("Y");
        setIsDeleted("N");
        setSecurityOverridden("N");

        // A new row starts with an empty scope list instead of reading child rows.
        setProcessDefinitionScopeDBRows(new ArrayList<ProcessDefinitionScopeDBRow>());
    }

    /**
     * A new join definition is built on each call, pairing this table's PROCESSDEFINITIONID column
     * with the same column of the scope table.
     */
    public FlexRowJoinDef<ProcessDefinitionDBRow, ProcessDefinitionScopeDBRow> getProcessDefinitionScopeJoinDef() {
        return new FlexRowJoinDef<ProcessDefinitionDBRow, ProcessDefinitionScopeDBRow>(
                "ProcessDefinitionScopeDBRows").parent(getDef(), PROCESSDEFINITIONID_INDEX).child(
                ProcessDefinitionScopeDBRow.getTableDef(), ProcessDefinitionScopeDBRow.PROCESSDEFINITIONID_INDEX);
    }

    public void setProcessDefinitionScopeDBRows(List<ProcessDefinitionScopeDBRow> pProcessDefinitionScopeDBRows) {
        mProcessDefinitionScopeDBRows = pProcessDefinitionScopeDBRows;
    }

    /**
     * Lazy load: child rows are read from the current transaction only while the field is null, so
     * a new row, which starts with an empty list, never queries, and a later call returns the
     * cached list without re-reading.
     */
    public List<ProcessDefinitionScopeDBRow> getProcessDefinitionScopeDBRows() throws SQLException {
        if (mProcessDefinitionScopeDBRows == null) {
            ReadJoinedDBRows<ProcessDefinitionDBRow, ProcessDefinitionScopeDBRow> util = new ReadJoinedDBRows<ProcessDefinitionDBRow, ProcessDefinitionScopeDBRow>(
                    FlexTransaction.getCurrent(), this, getProcessDefinitionScopeJoinDef());
            util.readChildRows();
        }
        return mProcessDefinitionScopeDBRows;
    }

    @Override
    protected void _defineAdditionalValidators(List<FlexRowValidator<ProcessDefinitionDBRow>> pAllValidators) {
        final String methodName = "_defineAdditionalValidators";
        LOG.logFinerEntering(methodName);
        super._defineAdditionalValidators(pAllValidators);
        // Added after the parent's validators; NAME is limited to the framework's name character
        // set and both flag columns to yes/no values.
        pAllValidators.add(_allowedCharValidator(NAME_INDEX, FlexDBRow.AllowedCharValidations.NAME));
        pAllValidators.add(_yesNoValidator(ISACTIVE_INDEX));
        pAllValidators.add(_yesNoValidator(ISDELETED_INDEX));
        // Both enum columns must hold a constant name of their enum, which keeps the valueOf calls
        // in toDataObject from meeting unknown text.
        pAllValidators.add(_lovValidator(APPLICATIONTYPE_INDEX, CSSApplicationTypeEnum.class));
        pAllValidators.add(_lovValidator(RUNTYPE_INDEX, CSSRunTypeEnum.class));
        LOG.logFinerExiting(methodName);
    }

    @Override
    public void _beforeDelete(FlexTransaction pTxn) throws SQLException {
        // The parent hook runs first, then the exception is thrown on every call, so no delete of
        // this row gets past this point.
        super._beforeDelete(pTxn);
        throw new FlexFrameworkException("Delete not allowed.");
    }
}
