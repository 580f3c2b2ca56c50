/*
 * Reads, creates, updates, soft-deletes and lists process definitions within one FlexTransaction,
 * storing each definition's steps, run options and entities as JSON scope child rows keyed by
 * code. Create and update first write the parent row, then check the output format against the run
 * type, turn the input's scope fields into JSON with RequestInputJSONMapper and sync the scope
 * rows, then apply read and update permissions through ObjectLevelPermissionDBAccess. Both finish
 * by re-reading the definition with getProcessDefinitionWithScope, which parses the scope rows
 * back and attaches the permission configs. The list queries return only rows the current user
 * owns or may read.
 */
package jaltenix.css.model.jdbc;

import com.fasterxml.jackson.core.JsonProcessingException;

import jaltenix.core.dataaccess.exceptions.FlexFrameworkException;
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
import jaltenix.css.model.enums.RequestInputEnum;
import jaltenix.css.model.jdbc.entities.ProcessDefinitionDBRow;
import jaltenix.css.model.jdbc.entities.ProcessDefinitionScopeDBRow;
import jaltenix.css.model.jdbc.framework.CSSDBQueryCriteria;
import jaltenix.css.model.pojo.PermissionActionDataObject;
import jaltenix.css.model.pojo.ProcessDefinitionDataObject;
import jaltenix.css.model.pojo.ProcessDefinitionScopeDataObject;
import jaltenix.css.model.pojo.ProcessDefinitionWithScope;
import jaltenix.css.model.security.CSSSecurityActionType;
import jaltenix.css.model.security.CSSSecurityConstants;
import jaltenix.css.model.security.CSSSecurityObjectType;
import jaltenix.css.report.output.document.OutputDocumentType;
import jaltenix.ff.common.core.context.FlexContext;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Process Definition Access Object
 */
public class ProcessDefinitionDBAccess extends FlexCrudDBAccess<ProcessDefinitionDataObject, ProcessDefinitionDBRow, Long> {

    private static final FlexLogger LOG = FlexLogger.getLogger(ProcessDefinitionDBAccess.class.getName());

    public ProcessDefinitionDBAccess(FlexTransaction pFlexTransaction) {
        super(pFlexTransaction);
    }

    protected FlexDBTable<ProcessDefinitionDBRow> getTableDef() {
        return ProcessDefinitionDBRow.getTableDef();
    }

    @Override
    protected Long getId(ProcessDefinitionDataObject pDataObject) {
        return pDataObject.getProcessDefinitionId();
    }

    protected int getPrimaryKeyAttributeIndex() {
        return ProcessDefinitionDBRow.PROCESSDEFINITIONID_INDEX;
    }

    /**
     * Returns null when no row has this id; otherwise wraps the row's data object and fills steps,
     * options and entities from its scope rows, with an empty list or map for any code that has no
     * scope row. No ownership or permission filter is applied here.
     */
    public ProcessDefinitionWithScope getProcessDefinitionWithScope(Long pProcessDefId) throws SQLException {
        final String methodName = "getProcessDefinitionWithScope";
        LOG.logFinerEntering(methodName, pProcessDefId);

        ProcessDefinitionWithScope result = null;

        ProcessDefinitionDBRow row = ProcessDefinitionDBRow.getTableDef().selectByPrimaryKey(getTransaction(), pProcessDefId);
        if(row != null) {
            ProcessDefinitionDataObject dobj = row.toDataObject();
            result = new ProcessDefinitionWithScope(dobj);

            RequestInputJSONMapper mapper = new RequestInputJSONMapper();

            // Each of the three mapper calls below scans this same list and parses the first row
            // whose code matches its own input type.
            List<ProcessDefinitionScopeDBRow> scopeRows = row.getProcessDefinitionScopeDBRows();
            result.setSteps(mapper.getRunSteps(scopeRows));
            result.setRunOptions(mapper.getRunOptions(scopeRows));
            result.setEntities(mapper.getRunEntities(scopeRows));

            // Include permission detail
            final Map<String, PermissionActionDataObject> permissions = new ObjectLevelPermissionDBAccess(getTransaction()).getObjectLevelPermissionsForObjectType(
                    CSSSecurityObjectType.PROCESS_DEFINITION, pProcessDefId);
            // The permission map is keyed by action name, so a definition with no READ or UPDATE
            // entry gets a null config for that action.
            result.setReadPermissionConfig(permissions.get(CSSSecurityActionType.READ.name()));
            result.setUpdatePermissionConfig(permissions.get(CSSSecurityActionType.UPDATE.name()));
        }

        LOG.logFinerExiting(methodName, result);
        return result;
    }

    /**
     * Builds the scope rows to save: steps are required, while options and entities are added only
     * when they serialize to something. A JSON failure is rethrown as the unchecked
     * FlexFrameworkException.
     */
    private List<ProcessDefinitionScopeDataObject> getScopeListFromInputPojo(ProcessDefinitionWithScope pInput) {
        List<ProcessDefinitionScopeDataObject> inputs = new ArrayList<>();

        try {
            RequestInputJSONMapper mapper = new RequestInputJSONMapper();

            // Steps
            ProcessDefinitionScopeDataObject stepsInput = new ProcessDefinitionScopeDataObject();
            stepsInput.setCode(RequestInputEnum.RUN_STEPS);
            String json = mapper.toJsonPluginStepInputs(pInput.getSteps());
            if (FlexCommonUtils.isNotEmpty(json)) {
                stepsInput.setScopeData(json);
            } else {
                // The mapper returns null for a null or empty steps list, so a definition with no
                // steps is rejected here.
                throw new FlexMissingRequiredInputException("Steps");
            }
            inputs.add(stepsInput);

            // Option Inputs
            ProcessDefinitionScopeDataObject optionsInput = new ProcessDefinitionScopeDataObject();
            optionsInput.setCode(RequestInputEnum.RUN_OPTIONS);

            json = mapper.toJsonRunOptions(pInput.getRunOptions());
            if (FlexCommonUtils.isNotEmpty(json)) {
                optionsInput.setScopeData(json);
                // An empty or null options map produces no RUN_OPTIONS entry, so none reaches
                // manageProcessDefinitionScopeRows.
                inputs.add(optionsInput);
            }

            // Entities inputs - can be empty
            ProcessDefinitionScopeDataObject entitiesInput = new ProcessDefinitionScopeDataObject();
            entitiesInput.setCode(RequestInputEnum.RUN_ENTITIES);

            json = mapper.toJsonEntities(pInput.getEntities());

            if (FlexCommonUtils.isNotEmpty(json)) {
                entitiesInput.setScopeData(json);
                inputs.add(entitiesInput);
            }
        } catch (JsonProcessingException pE) {
            throw new FlexFrameworkException(pE);
        }
        return inputs;
    }

    /**
     * The parent row is inserted before the output-format check and scope conversion, so failures
     * from those steps are thrown after the insert, within the same transaction.
     */
    public ProcessDefinitionWithScope createProcessDefinitionWithScope(ProcessDefinitionWithScope pInput) throws SQLException {
        final String methodName = "createProcessDefinitionWithScope";
        LOG.logFinerEntering(methodName, pInput);

        ProcessDefinitionDBRow processRow = ProcessDefinitionDBRow.getTableDef().createNewRow(getTransaction());
        processRow.fromDataObject(pInput);
        // The boolean flag is stored as a yes/no string and converted back to a boolean when
        // passed to the permission calculation below.
        processRow.setSecurityOverridden(FlexDataAccessUtils.booleanToYesNoString(pInput.getSecurityOverridden()));
        processRow.insert(getTransaction());

        verifyRunTypeOutputFormatComboOkForSave(pInput);
        final List<ProcessDefinitionScopeDataObject> scopeList = getScopeListFromInputPojo(pInput);
        manageProcessDefinitionScopeRows(processRow, scopeList);

        // Calculate the object level permissions
        ObjectLevelPermissionDBAccess dbAccess = new ObjectLevelPermissionDBAccess(getTransaction());
        List<PermissionActionDataObject> permissions = new ArrayList<>();
        permissions.add(pInput.getReadPermissionConfig());
        permissions.add(pInput.getUpdatePermissionConfig());
        // Null read or update configs are dropped before the call, so a definition may be created
        // with one, both or neither.
        dbAccess.calculateOnObjectCreation(CSSSecurityObjectType.PROCESS_DEFINITION, processRow.getProcessDefinitionId(),
                permissions.stream().filter(Objects::nonNull).toList(), FlexDataAccessUtils.yesNoStringToBoolean(processRow.getSecurityOverridden()));

        // Re-reading returns the stored state, including the id assigned by the insert and the
        // permissions just calculated.
        ProcessDefinitionWithScope result = getProcessDefinitionWithScope(processRow.getProcessDefinitionId());
        LOG.logFinerExiting(methodName, result);
        return result;
    }

    /**
     * Does nothing when the run type is null or the run options hold no OUTPUT_FORMAT entry.
     * Otherwise the option's text must exactly name an OutputDocumentType constant, or valueOf
     * throws IllegalArgumentException before the run type check runs.
     */
    private void verifyRunTypeOutputFormatComboOkForSave(@Nonnull final ProcessDefinitionWithScope pInput) {
        if (pInput.getRunType() != null) {
            Serializable outputFormatRunOption = pInput.getRunOptions().get("OUTPUT_FORMAT");
            if (outputFormatRunOption != null) {
                OutputDocumentType outputType = OutputDocumentType.valueOf(outputFormatRunOption.toString());
                pInput.getRunType().verifyAcceptableOutputFormat(outputType);
            }
        }
    }

    /**
     * Syncs the given scope data objects into the definition's scope child rows through the scope
     * join definition.
     */
    private void manageProcessDefinitionScopeRows(ProcessDefinitionDBRow processRow, List<ProcessDefinitionScopeDataObject> scopeList)
            throws SQLException {
        ManageChildRows<ProcessDefinitionDataObject, ProcessDefinitionScopeDataObject, ProcessDefinitionDBRow, ProcessDefinitionScopeDBRow> util =
                new ManageChildRows<ProcessDefinitionDataObject, ProcessDefinitionScopeDataObject, ProcessDefinitionDBRow, ProcessDefinitionScopeDBRow>(
                        processRow.getProcessDefinitionScopeJoinDef());
        util.setParentRow(processRow);
        // Children are matched to existing scope rows by their code, which must be present on each
        // child.
        util.setChildExistCheckAttributeIndex(ProcessDefinitionScopeDBRow.CODE_INDEX);
        util.setChildExistCheckAttributeName(ProcessDefinitionScopeDBRow.CODE_NAME);
        util.setChildExistCheckAttributeRequired(true);
        util.manageChildRows(getTransaction(), scopeList, false);
    }

    /**
     * Overwrites the stored row's fields from the input, then runs the same format check and scope
     * sync as creation. Unlike creation, both permission configs are passed on even when null.
     */
    public ProcessDefinitionWithScope updateProcessDefinitionWithScope(@Nonnull final ProcessDefinitionWithScope pInput)
            throws SQLException {
        final String methodName = "updateProcessDefinitionWithScope";
        LOG.logFinerEntering(methodName, pInput);

        ProcessDefinitionDBRow processRow = ProcessDefinitionDBRow.getTableDef().selectByPrimaryKeyForUpdate(getTransaction(),
                pInput.getProcessDefinitionId());
        processRow.fromDataObject(pInput);
        processRow.setSecurityOverridden(FlexDataAccessUtils.booleanToYesNoString(pInput.getSecurityOverridden()));
        processRow.update(getTransaction());

        verifyRunTypeOutputFormatComboOkForSave(pInput);
        final List<ProcessDefinitionScopeDataObject> scopeList = getScopeListFromInputPojo(pInput);
        manageProcessDefinitionScopeRows(processRow, scopeList);

        // Recalculate the object level permissions
        ObjectLevelPermissionDBAccess dbAccess = new ObjectLevelPermissionDBAccess(getTransaction());
        List<PermissionActionDataObject> permissions = new ArrayList<>();
        permissions.add(pInput.getReadPermissionConfig());
        permissions.add(pInput.getUpdatePermissionConfig());
        final boolean permissionsChanged = dbAccess.recalculateOnObjectPermissionChange(CSSSecurityObjectType.PROCESS_DEFINITION,
                processRow.getProcessDefinitionId(), permissions, FlexDataAccessUtils.yesNoStringToBoolean(processRow.getSecurityOverridden()));

        // The parent row is written a second time only when the recalculation reports that
        // permissions changed.
        if (permissionsChanged) {
            processRow.forceUpdate(getTransaction());
        }

        ProcessDefinitionWithScope result = getProcessDefinitionWithScope(processRow.getProcessDefinitionId());
        LOG.logFinerExiting(methodName, result);
        return result;
    }

    /**
     * Soft delete: the row stays in the table with its deleted flag set to "Y", and its scope rows
     * and permissions are left as they are. Returns null when no row has this id.
     */
    @Override
    public ProcessDefinitionDataObject delete(final Long pId) throws SQLException {
        final String methodName = "delete";
        LOG.logFinerEntering(methodName, pId);

        ProcessDefinitionDataObject pojo = null;

        ProcessDefinitionDBRow row = ProcessDefinitionDBRow.getTableDef().selectByPrimaryKey(getTransaction(), pId);
        if(row != null) {
            // The data object is built before the deleted flag is set on the row.
            pojo = row.toDataObject();
            row.setIsDeleted("Y");
            row.update(getTransaction());
        }

        LOG.logFinerExiting(methodName, pojo);
        return pojo;
    }

    /**
     * Determine the security object type.
     *
     * @return a security object type.
     */
    public String getSecurityObjectType() {
        return CSSSecurityConstants.SECURITY_OBJECT_TYPE_PROCESS_DEFINITION.getCode();
    }

    /**
     * Permission checks use the primary key column, so read permissions are looked up by process
     * definition id.
     */
    public int getReadPermissionCheckAttributeIndex() {
        return ProcessDefinitionDBRow.PROCESSDEFINITIONID_INDEX;
    }

    /**
     * ANDs an access filter onto the caller's criteria, creating empty criteria when none are
     * given, then pages the matching rows and converts them. The criteria must be a
     * CSSDBQueryCriteria, or the cast below throws ClassCastException.
     */
    @Override
    public PaginatedResponse<ProcessDefinitionDataObject> getDataObjectsByQueryAndOrderCriteria(FlexDBQueryCriteria pQueryCriteria,
            FlexDBOrderByCriteria pOrderByCriteria, FlexPageInput pPageInput) throws SQLException {
        final String methodName = "getDataObjectsByQueryAndOrderCriteria";
        LOG.logFinerEntering("getDataObjectsByQueryAndOrderCriteria", pQueryCriteria, pOrderByCriteria, pPageInput);

        if (pQueryCriteria == null) {
            pQueryCriteria = getTableDef().createQueryCriteria();
        }

        // The parentheses keep the OR inside the access filter: with a caller condition A the
        // query becomes A AND (owner OR readable), not (A AND owner) OR readable, which would
        // return every readable row and ignore A.
        pQueryCriteria.andStartParentheses();
        pQueryCriteria.andEqual(ProcessDefinitionDBRow.OWNERID_INDEX, FlexContext.singleton().getUserProfile().getUserInternalId());
        ((CSSDBQueryCriteria)pQueryCriteria).orHasPermission(CSSSecurityActionType.READ.name(), getSecurityObjectType(), getReadPermissionCheckAttributeIndex());
        pQueryCriteria.endParentheses();

        PaginatedResponse<ProcessDefinitionDBRow> rows = getTableDef().selectAll2(getTransaction(), pQueryCriteria, pOrderByCriteria, pPageInput);
        // The response is built from the row page and its items are then replaced by the converted
        // data objects.
        PaginatedResponse<ProcessDefinitionDataObject> results = new PaginatedResponse(rows);
        results.setItems(mapToDataObjects(rows.getItems()));

        LOG.logFinerExiting("getDataObjectsByQueryAndOrderCriteria", results);
        return results;
    }

    /**
     * Adds the same owner-or-readable filter as the paged query, plus a primary key IN condition,
     * to the caller's criteria. When additional criteria are given, that object itself gains these
     * conditions.
     */
    @Override
    public List<ProcessDefinitionDataObject> getDataObjectsIN(final List<Long> pKeys, @Nullable final FlexDBQueryCriteria pAdditionalCriteria) throws SQLException {
        final String methodName = "getDataObjectsIN";
        LOG.logFinerEntering("getDataObjectsIN", pKeys);

        // only objects owned by the current user or readable per hasPermission are returned
        FlexDBQueryCriteria criteria = (pAdditionalCriteria != null) ? pAdditionalCriteria : getTableDef().createQueryCriteria();
        criteria.andStartParentheses();
        criteria.andEqual(ProcessDefinitionDBRow.OWNERID_INDEX, FlexContext.singleton().getUserProfile().getUserInternalId());
        ((CSSDBQueryCriteria)criteria).orHasPermission(CSSSecurityActionType.READ.name(), getSecurityObjectType(), getReadPermissionCheckAttributeIndex());
        criteria.endParentheses();
        criteria.andIN(getPrimaryKeyAttributeIndex(), new Object[]{pKeys});

        List<ProcessDefinitionDBRow> rows = getTableDef().selectAll(getTransaction(), criteria);
        List<ProcessDefinitionDataObject> pojoList = mapToDataObjects(rows);

        LOG.logFinerExiting("getDataObjectsIN", pojoList);
        return pojoList;
    }
}
