/*
 * Reads and writes environment rows and their object-level permissions inside the transaction
 * passed to the constructor. The CRUD base class is told which table, primary-key column and
 * data-object id to use, and the added methods query by application type, load an environment
 * together with its READ, UPDATE, REPORT and MIGRATE permission settings, and create or update
 * both in one pass. Create and update first write the environment row, then hand the four
 * permission settings to ObjectLevelPermissionDBAccess on the same transaction, and finally reload
 * the combined object so the caller gets what was stored.
 */
package jaltenix.css.model.jdbc;

import jaltenix.core.dataaccess.exceptions.FlexMissingRequiredInputException;
import jaltenix.core.dataaccess.jdbc.FlexCrudDBAccess;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.core.dataaccess.utils.FlexDataAccessUtils;
import jaltenix.css.model.enums.CSSApplicationTypeEnum;
import jaltenix.css.model.jdbc.entities.EnvironmentDBRow;
import jaltenix.css.model.jdbc.generated.entities.EnvironmentTableDef;
import jaltenix.css.model.jdbc.generated.queries.environment.EnvironmentCredentialUsageQuery;
import jaltenix.css.model.jdbc.generated.queries.environment.EnvironmentCredentialUsageQueryResultRow;
import jaltenix.css.model.pojo.EnvironmentDataObject;
import jaltenix.css.model.pojo.EnvironmentWithPermissions;
import jaltenix.css.model.pojo.PermissionActionDataObject;
import jaltenix.css.model.security.CSSSecurityActionType;
import jaltenix.css.model.security.CSSSecurityConstants;
import jaltenix.css.model.security.CSSSecurityObjectType;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EnvironmentDBAccess extends FlexCrudDBAccess<EnvironmentDataObject, EnvironmentDBRow, Long>
{
    private static final FlexLogger LOG = FlexLogger.getLogger(EnvironmentDBAccess.class.getName());

    public EnvironmentDBAccess(FlexTransaction pTxn)
    {
        super(pTxn);
    }

    /**
     * The enum is matched by its name() string, so a null argument fails with a
     * NullPointerException before any query runs. The result is always a new list and is left
     * empty, never null, when no row matches.
     */
    public List<EnvironmentDataObject> getEnvironmentsByApplicationType(CSSApplicationTypeEnum pApplicationType) throws SQLException
    {
        String methodName = "getEnvironmentsByApplicationType";
        LOG.logFineEntering(methodName, new Object[] {pApplicationType});

        List<EnvironmentDataObject> result = new ArrayList<>();

        FlexDBQueryCriteria criteria = EnvironmentDBRow.getTableDef().createQueryCriteria();
        criteria.andEqual(EnvironmentDBRow.APPLICATIONTYPE_INDEX, pApplicationType.name());
        List<EnvironmentDBRow> rows = EnvironmentDBRow.getTableDef().selectAll(getTransaction(), criteria);
        if (FlexCommonUtils.isNotEmpty(rows))
        {
            rows.forEach(row -> {
                result.add(row.toDataObject());
            });
        }

        LOG.logFineExiting(methodName, result);
        return result;
    }

    /**
     * Gives the base CRUD operations the environment table; it is used together with
     * getPrimaryKeyAttributeIndex and getId for lookups by id.
     */
    protected FlexDBTable<EnvironmentDBRow> getTableDef()
    {
        return EnvironmentTableDef.singleton();
    }

    @Override
    protected Long getId(EnvironmentDataObject pDataObject)
    {
        return pDataObject.getEnvironmentId();
    }

    protected int getPrimaryKeyAttributeIndex()
    {
        return EnvironmentDBRow.ENVIRONMENTID_INDEX;
    }

    /**
     * Combines the environment from the inherited getById with a map of permission settings keyed
     * by action name. An action with no entry in that map is set to null on the result, since
     * Map.get returns null for a missing key.
     */
    public EnvironmentWithPermissions getEnvironmentWithPermissions(Long pEnvironmentId) throws SQLException
    {
        String methodName = "getEnvironmentWithPermissions";
        LOG.logFinerEntering("getEnvironmentWithPermissions", new Object[] {pEnvironmentId});

        // Get Environment Base
        EnvironmentDataObject environment = getById(pEnvironmentId);
        EnvironmentWithPermissions envWithPermissions = new EnvironmentWithPermissions(environment);

        // Get Permissions
        Map<String,PermissionActionDataObject> permissions = new ObjectLevelPermissionDBAccess(getTransaction()).getObjectLevelPermissionsForObjectType(CSSSecurityObjectType.ENVIRONMENT, pEnvironmentId);
        envWithPermissions.setReadPermissionConfig(permissions.get(CSSSecurityActionType.READ.name()));
        envWithPermissions.setUpdatePermissionConfig(permissions.get(CSSSecurityActionType.UPDATE.name()));
        envWithPermissions.setReportPermissionConfig(permissions.get(CSSSecurityActionType.REPORT.name()));
        envWithPermissions.setMigratePermissionConfig(permissions.get(CSSSecurityActionType.MIGRATE.name()));

        // Done
        LOG.logFinerExiting("getEnvironmentWithPermissions", envWithPermissions);

        return envWithPermissions;
    }

    /**
     * Locks the existing row, overwrites it from the pojo, then recalculates permissions; the row
     * must already be written so the permission code sees the new security-overridden value.
     */
    public EnvironmentWithPermissions updateEnvironmentWithPermissions(EnvironmentWithPermissions pPojo) throws SQLException
    {
        String methodName = "updateEnvironmentWithPermissions";
        LOG.logFinerEntering("updateEnvironmentWithPermissions", new Object[] {pPojo});

        if (pPojo == null)
            throw new FlexMissingRequiredInputException("Environment");
        // The row is read with a lock so no other transaction can change it between this read and
        // the update below.
        EnvironmentDBRow envRow = EnvironmentDBRow.getTableDef().selectByPrimaryKeyForUpdate(getTransaction(), pPojo.getEnvironmentId());
        envRow.fromDataObject(pPojo);
        // The yes/no flag is set after fromDataObject, so this converted boolean is the value that
        // gets stored.
        envRow.setSecurityOverridden(FlexDataAccessUtils.booleanToYesNoString(pPojo.getSecurityOverridden()));
        envRow.update(getTransaction());

        // Recalculate Permissions
        ObjectLevelPermissionDBAccess dbAccess = new ObjectLevelPermissionDBAccess(getTransaction());
        // The list order is always read, update, report, migrate; any of them may be null, since
        // an ArrayList accepts null.
        List<PermissionActionDataObject> permissions = new ArrayList<>();
        permissions.add(pPojo.getReadPermissionConfig());
        permissions.add(pPojo.getUpdatePermissionConfig());
        permissions.add(pPojo.getReportPermissionConfig());
        permissions.add(pPojo.getMigratePermissionConfig());
        // The overridden flag is read back from the row rather than the pojo, so the permission
        // code gets the value after yes/no conversion.
        boolean permissionsChanged = dbAccess.recalculateOnObjectPermissionChange(
                CSSSecurityObjectType.ENVIRONMENT,
                envRow.getEnvironmentId(),
                permissions,
                FlexDataAccessUtils.yesNoStringToBoolean(envRow.getSecurityOverridden())
        );
        // The row is written a second time only when the permission recalculation reports a
        // change.
        if (permissionsChanged)
            envRow.forceUpdate(getTransaction());

        // Done
        EnvironmentWithPermissions envWithPermissions = getEnvironmentWithPermissions(envRow.getEnvironmentId());
        LOG.logFinerExiting("updateEnvironmentWithPermissions", envWithPermissions);
        return envWithPermissions;
    }

    /**
     * Same flow as the update, but it inserts a new row and calls the creation variant of the
     * permission calculation, whose result is not used.
     */
    public EnvironmentWithPermissions createEnvironmentWithPermissions(EnvironmentWithPermissions pPojo) throws SQLException
    {
        String methodName = "createEnvironmentWithPermissions";
        LOG.logFinerEntering("createEnvironmentWithPermissions", new Object[] {pPojo});

        if (pPojo == null)
            throw new FlexMissingRequiredInputException("Environment");
        EnvironmentDBRow envRow = EnvironmentDBRow.getTableDef().createNewRow(getTransaction());
        envRow.fromDataObject(pPojo);
        envRow.setSecurityOverridden(FlexDataAccessUtils.booleanToYesNoString(pPojo.getSecurityOverridden()));
        // The environment id read just below comes from this row after the insert, so the
        // permission records are keyed to the new environment.
        envRow.insert(getTransaction());

        // Add Permissions
        ObjectLevelPermissionDBAccess dbAccess = new ObjectLevelPermissionDBAccess(getTransaction());
        List<PermissionActionDataObject> permissions = new ArrayList<>();
        permissions.add(pPojo.getReadPermissionConfig());
        permissions.add(pPojo.getUpdatePermissionConfig());
        permissions.add(pPojo.getReportPermissionConfig());
        permissions.add(pPojo.getMigratePermissionConfig());
        dbAccess.calculateOnObjectCreation(
                CSSSecurityObjectType.ENVIRONMENT,
                envRow.getEnvironmentId(),
                permissions,
                FlexDataAccessUtils.yesNoStringToBoolean(envRow.getSecurityOverridden())
        );

        // Done
        EnvironmentWithPermissions envWithPermissions = getEnvironmentWithPermissions(envRow.getEnvironmentId());
        LOG.logFinerExiting("createEnvironmentWithPermissions", envWithPermissions);
        return envWithPermissions;
    }

    /**
     * Code under which environments are known to the security model.
     */
    public String getSecurityObjectType()
    {
        return CSSSecurityConstants.SECURITY_OBJECT_TYPE_ENVIRONMENT.getCode();
    }

    /**
     * The read-permission check is keyed on the environment id column, the same column used as
     * primary key.
     */
    public int getReadPermissionCheckAttributeIndex()
    {
        return EnvironmentDBRow.ENVIRONMENTID_INDEX;
    }

    /**
     * Runs the generated credential-usage query filtered on one environment id and returns its
     * rows as they are, without mapping.
     */
    public List<EnvironmentCredentialUsageQueryResultRow> getCredentialUsageForEnvironment(Long pEnvironmentId) throws SQLException
    {
        String methodName = "getCredentialUsageForEnvironment";
        LOG.logFinerEntering(methodName, new Object[] {pEnvironmentId});

        EnvironmentCredentialUsageQuery query = new EnvironmentCredentialUsageQuery();
        query.createQueryCriteria().andEqual(EnvironmentCredentialUsageQueryResultRow.ENVIRONMENTID_INDEX, pEnvironmentId);
        List<EnvironmentCredentialUsageQueryResultRow> rows = query.selectAll(getTransaction(), -1);

        LOG.logFinerExiting(methodName, rows);
        return rows;
    }
}
