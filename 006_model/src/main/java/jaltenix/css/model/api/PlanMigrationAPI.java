/*
 * Manages plan migrations, whose access is decided by the plan they belong to rather than by
 * object-level security. Create, update, patch and delete need update access to that plan, checked
 * through PlanAPI's owner-aware checks after the database write and before the commit. A read
 * needs read access to the plan. submitPlanMigration turns a stored migration into a MIGRATION run
 * request: it loads the plan's steps and the migration's steps in sequence order and pairs them by
 * plan step ID. It then converts them into plugin step inputs with a single environment data
 * source and stores the request in one transaction.
 */
package jaltenix.css.model.api;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.pojo.common.PaginatedResponse;
import jaltenix.core.services.security.FlexSecurityObjectType;
import jaltenix.css.model.jdbc.PlanDBAccess;
import jaltenix.css.model.jdbc.PlanMigrationDBAccess;
import jaltenix.css.model.jdbc.PlanMigrationStepDBAccess;
import jaltenix.css.model.jdbc.PlanStepDBAccess;
import jaltenix.css.model.jdbc.RequestDBAccess;
import jaltenix.css.model.jdbc.entities.CssPlanMigrationDBRow;
import jaltenix.css.model.jdbc.entities.PlanMigrationStepDBRow;
import jaltenix.css.model.jdbc.entities.PlanStepDBRow;
import jaltenix.css.model.pojo.CssPlanDataObject;
import jaltenix.css.model.pojo.CssPlanMigrationDataObject;
import jaltenix.css.model.pojo.MigrationRequestPojo;
import jaltenix.css.model.pojo.PlanMigrationStepDataObject;
import jaltenix.css.model.pojo.PlanMigrationStepRecordData;
import jaltenix.css.model.pojo.PlanStepDataObject;
import jaltenix.css.model.pojo.RequestDataObject;
import jaltenix.css.model.pojo.RequestDataSourceDataObject;
import jaltenix.css.plugin.input.PluginDataSourceTypeEnum;
import jaltenix.css.plugin.input.PluginStepMigrationInput;
import jaltenix.css.plugin.input.PluginStepMigrationRecordData;
import jaltenix.css.report.orchestration.CSSRunTypeEnum;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jspecify.annotations.Nullable;

/**
 * CSS Plan migration API
 */
public class PlanMigrationAPI extends AbstractCSSCrudAPI<CssPlanMigrationDataObject,CssPlanMigrationDBRow, Long, PlanMigrationDBAccess> {
    private static final FlexLogger LOG = FlexLogger.getLogger(PlanMigrationAPI.class.getName());

    /**
     * No security object type is registered for migrations; access is checked against the owning
     * plan in the post-check overrides below instead.
     */
    @Override
    protected @Nullable FlexSecurityObjectType getFlexSecurityObjectType() {
        return null;
    }

    @Override
    protected PlanMigrationDBAccess getDBAccess(FlexTransaction pTransaction) {
        return new PlanMigrationDBAccess(pTransaction);
    }

    /**
     * Returning false keeps the base class from applying per-object permissions to the migrations
     * themselves.
     */
    protected boolean isObjectLevelSecuritySupported() {
        return false;
    }

    /**
     * Creates a run request for a stored migration against the given source environment and
     * returns the new request's ID. The plan read check is skipped when the current user owns the
     * plan; request building and storing happen in the same transaction as the reads.
     */
    public Long submitPlanMigration(Long pMigrationId, Long pEnvironmentId) {
        final String methodName = "submitPlanMigration";
        LOG.logInfoEntering(methodName, pMigrationId, pEnvironmentId);

        RequestDataObject requestObject = useTransaction(methodName, trans -> {
            CssPlanMigrationDataObject migration = getDBAccess(trans).getById(pMigrationId);
            CssPlanDataObject plan = new PlanDBAccess(trans).getById(migration.getPlanId());
            new PlanAPI().doPostReadAccessCheck(plan);

            // All steps of the plan are loaded with no ordering and no paging, and serve only as a
            // lookup table for the migration steps below.
            PaginatedResponse<PlanStepDataObject> planSteps = new PlanStepDBAccess(trans).getDataObjectsByQueryAndOrderCriteria(PlanStepDBRow.getTableDef().createQueryCriteria().andEqual(PlanStepDBRow.PLANID_INDEX, plan.getPlanId()), null, null);
            // Migration steps come back in ascending sequence number, and this order becomes the
            // order of the request's steps; for example, sequence numbers 3, 1, 2 in the table
            // yield request steps in the order 1, 2, 3.
            PaginatedResponse<PlanMigrationStepDataObject> migrationSteps = new PlanMigrationStepDBAccess(trans).getDataObjectsByQueryAndOrderCriteria(PlanMigrationStepDBRow.getTableDef().createQueryCriteria().andEqual(PlanMigrationStepDBRow.PLANMIGRATIONID_INDEX, pMigrationId), PlanMigrationStepDBRow.getTableDef().createOrderByCriteria().ascending(PlanMigrationStepDBRow.SEQUENCENUM_INDEX), null);

            // Now type of request is MIGRATION
            MigrationRequestPojo request = new MigrationRequestPojo();
            request.setRunType(CSSRunTypeEnum.MIGRATION);
            request.setPlanMigrationId(pMigrationId);
            request.setPlanId(plan.getPlanId());
            request.setApplicationType(plan.getApplicationType());

            // Only one data source, the environment from which data is migrated
            RequestDataSourceDataObject envSource = new RequestDataSourceDataObject();
            envSource.setSourceType(PluginDataSourceTypeEnum.ENVIRONMENT);
            envSource.setSourceId(pEnvironmentId);
            envSource.setSortNumber(1);

            request.setDataSources(List.of(envSource));

            // Take the migration steps (the migration steps determine the "runnable" steps
            // Now, convert them into the plugins format
            request.setSteps(migrationSteps.getItems().stream().map( migStep -> {
                // Each migration step must match a plan step by plan step ID; if none matches,
                // orElseThrow raises NoSuchElementException before createRequest runs, so no
                // request is stored. Step and module codes come from the plan step, while the
                // entity and record data come from the migration step.
                PlanStepDataObject planStep = planSteps.getItems().stream().filter(ps -> ps.getPlanStepId().equals(migStep.getPlanStepId())).findFirst().orElseThrow();
                PluginStepMigrationInput pluginStep = new PluginStepMigrationInput();
                pluginStep.setModuleStepCode(planStep.getStepCode());
                pluginStep.setModuleCode(planStep.getModuleCode());
                pluginStep.setEntityName(migStep.getEntity());
                pluginStep.setRecordData(getMigrationRecordData(migStep.getData()));
                return pluginStep;
            }).toList());

            RequestDataObject response = new RequestDBAccess(trans).createRequest(request);

            // The commit follows the insert, so the request is persisted only when the whole
            // conversion has succeeded.
            trans.commit();
            return response;
        });

        LOG.logInfoExiting(methodName, requestObject);

        return requestObject.getRequestId();
    }

    /**
     * Rebuilds the record map key by key in plugin form, carrying over only each record's excluded
     * flag; for example, {"A": excluded, "B": not excluded} becomes two plugin entries with
     * excluded set to true for A and false for B. An empty input gives an empty map.
     */
    private Map<String, PluginStepMigrationRecordData> getMigrationRecordData(Map<String, PlanMigrationStepRecordData> pMigrationData) {
        HashMap<String, PluginStepMigrationRecordData> result = new HashMap<>();
        Set<String> allKeys = new HashSet<>(pMigrationData.keySet());

        for (String recordKey : allKeys) {
            PluginStepMigrationRecordData pluginData = new PluginStepMigrationRecordData();
            if (pMigrationData.containsKey(recordKey)) {
                pluginData.setExcluded(pMigrationData.get(recordKey).isExcluded());
            }

            result.put(recordKey, pluginData);
        }

        return result;
    }

    /**
     * Creates the migration, then checks that the current user may update its plan; the commit
     * comes only after that check, so a denied check throws before the new row is committed.
     */
    @Override
    public CssPlanMigrationDataObject create(CssPlanMigrationDataObject pInput) {
        final String methodName = "create";
        LOG.logInfoEntering(methodName, pInput);

        CssPlanMigrationDataObject newPojo = null;
        try (CSSAPITransaction transaction = initiateTransaction(methodName)) {
            PlanMigrationDBAccess dbAccess = getDBAccess(transaction);
            newPojo = dbAccess.create(pInput);
            doPostCreateAccessCheck(newPojo);
            transaction.commit();
        } catch (Exception e) {
            throw handleException(e);
        }

        LOG.logInfoExiting(methodName, newPojo);
        return newPojo;
    }

    /**
     * Same order as create: the plan update check uses the plan ID of the updated result, so
     * access is judged against the plan the migration belongs to after the update.
     */
    @Override
    public CssPlanMigrationDataObject update(CssPlanMigrationDataObject pInput) {
        final String methodName = "update";
        LOG.logInfoEntering(methodName, pInput);

        CssPlanMigrationDataObject newPojo = null;
        try (CSSAPITransaction transaction = initiateTransaction(methodName)) {
            PlanMigrationDBAccess dbAccess = getDBAccess(transaction);
            newPojo = dbAccess.update(pInput);
            doPostUpdateAccessCheck(newPojo);
            transaction.commit();
        } catch (Exception e) {
            throw handleException(e);
        }

        LOG.logInfoExiting(methodName, newPojo);
        return newPojo;
    }

    /**
     * Unlike create and update, this also runs the inherited pre-update check on the input before
     * the transaction opens, and then the plan update check on the patched result.
     */
    @Override
    public CssPlanMigrationDataObject patch(CssPlanMigrationDataObject pInput) {
        final String methodName = "patch";
        LOG.logInfoEntering(methodName, pInput);

        // Validate the access before patching
        doPreUpdateAccessCheck(pInput);

        CssPlanMigrationDataObject newPojo = null;
        try (CSSAPITransaction transaction = initiateTransaction(methodName)) {
            PlanMigrationDBAccess dbAccess = getDBAccess(transaction);
            newPojo = dbAccess.patch(pInput);
            doPostUpdateAccessCheck(newPojo);
            transaction.commit();
        } catch (Exception e) {
            throw handleException(e);
        }

        LOG.logInfoExiting(methodName, newPojo);
        return newPojo;
    }

    /**
     * When the database access returns null, no check runs, the transaction is still committed and
     * null is returned.
     */
    @Override
    public CssPlanMigrationDataObject delete(Long pId) {
        final String methodName = "delete";
        LOG.logInfoEntering(methodName, pId);

        CssPlanMigrationDataObject deletedPojo = null;
        try (CSSAPITransaction transaction = initiateTransaction(methodName)) {
            PlanMigrationDBAccess dbAccess = getDBAccess(transaction);
            deletedPojo = dbAccess.delete(pId);
            if (deletedPojo != null) {
                doPostDeleteAccessCheck(deletedPojo);
            }
            transaction.commit();
        } catch (Exception e) {
            throw handleException(e);
        }

        LOG.logInfoExiting(methodName, deletedPojo);
        return deletedPojo;
    }

    /**
     * Read access to a migration is read access to its plan. The plan is loaded through
     * FlexTransaction.getCurrent(), so this relies on a transaction being current, and a null
     * migration passes unchecked. An SQLException is converted by handleException.
     */
    @Override
    protected void doPostReadAccessCheck(CssPlanMigrationDataObject pDataObject) {
        try {
            if (pDataObject != null) {
                CssPlanDataObject plan = new PlanDBAccess(FlexTransaction.getCurrent()).getById(pDataObject.getPlanId());
                new PlanAPI().doPostReadAccessCheck(plan);
            }
        } catch (SQLException pE) {
            throw handleException(pE);
        }
    }

    /**
     * A migration may only be created by a user who can update the plan it belongs to
     *
     * @param pDataObject Newly created
     */
    @Override
    protected void doPostCreateAccessCheck(CssPlanMigrationDataObject pDataObject) {
        try {
            CssPlanDataObject plan = new PlanDBAccess(FlexTransaction.getCurrent()).getById(pDataObject.getPlanId());
            new PlanAPI().doPostUpdateAccessCheck(plan);
        } catch (SQLException pE) {
            throw handleException(pE);
        }

    }

    /**
     * Update access to a migration is update access to its plan, loaded through the current
     * transaction.
     */
    @Override
    protected void doPostUpdateAccessCheck(CssPlanMigrationDataObject pDataObject) {
        try {
            CssPlanDataObject plan = new PlanDBAccess(FlexTransaction.getCurrent()).getById(pDataObject.getPlanId());
            new PlanAPI().doPostUpdateAccessCheck(plan);
        } catch (SQLException pE) {
            throw handleException(pE);
        }
    }

    /**
     * Deleting a migration needs update access on its plan, not the plan's delete permission.
     */
    @Override
    protected void doPostDeleteAccessCheck(CssPlanMigrationDataObject pDataObject) {
        try {
            CssPlanDataObject plan = new PlanDBAccess(FlexTransaction.getCurrent()).getById(pDataObject.getPlanId());
            new PlanAPI().doPostUpdateAccessCheck(plan);
        } catch (SQLException pE) {
            throw handleException(pE);
        }
    }
}
