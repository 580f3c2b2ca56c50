package jaltenix.css.model.api;

import jaltenix.core.dataaccess.exceptions.FlexSecurityViolationException;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.services.security.FlexSecurityObjectType;
import jaltenix.css.model.jdbc.PlanDBAccess;
import jaltenix.css.model.jdbc.entities.CssPlanDBRow;
import jaltenix.css.model.pojo.CssPlanDataObject;
import jaltenix.css.model.pojo.CssPlanWithPermissions;
import jaltenix.css.model.security.CSSAccessChecker;
import jaltenix.css.model.security.CSSSecurityConstants;
import jaltenix.ff.common.core.context.FlexContext;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import org.jspecify.annotations.Nullable;

/**
 * Plan management API
 */
public class PlanAPI extends AbstractCSSCrudAPI<CssPlanDataObject, CssPlanDBRow, Long, PlanDBAccess> {
    /**
     * CRUD API for plans where the plan owner bypasses permission checks and everyone else is
     * checked against the plan security object type.
     */
    private static final FlexLogger LOG = FlexLogger.getLogger(PlanAPI.class.getName());

    @Override
    protected PlanDBAccess getDBAccess(FlexTransaction pTransaction) {
        return new PlanDBAccess(pTransaction);
    }

    protected boolean isObjectLevelSecuritySupported() {
        return true;
    }

    @Override
    protected @Nullable FlexSecurityObjectType getFlexSecurityObjectType() {
        return CSSSecurityConstants.SECURITY_OBJECT_TYPE_PLAN;
    }

    /**
     * Retrieve a plan as well as the permissions defined for the plan
     * @param pPlanId The plan ID
     * @return A DTO representing the plan and the plan permissions
     */
    public CssPlanWithPermissions getPlanWithPermissions(Long pPlanId) {
        final String methodName = "getPlanWithPermissions";
        LOG.logInfoEntering(methodName, pPlanId);

        // The read check runs after loading because the owner id is only known from the loaded
        // row.
        CssPlanWithPermissions response = useTransaction(methodName, t -> {
            CssPlanWithPermissions pojo = getDBAccess(t).getPlanWithPermissions(pPlanId);
            doPostReadAccessCheck(pojo);
            return pojo;
        });

        LOG.logInfoExiting(methodName, response);
        return response;
    }

    public CssPlanWithPermissions updatePlanWithPermissions(CssPlanWithPermissions pPojo) {
        final String methodName = "updatePlanWithPermissions";
        LOG.logInfoEntering(methodName, pPojo);

        // The update is written first and checked afterwards; a failing check throws before
        // commit, so the change is not committed.
        CssPlanWithPermissions response = useTransaction(methodName, t -> {
            CssPlanWithPermissions planWithPermissions = getDBAccess(t).updatePlanWithPermissions(pPojo);
            doPostUpdateAccessCheck(planWithPermissions);
            // Commit comes after the access check on purpose; moving it earlier would persist
            // updates by users without permission.
            t.commit();
            return planWithPermissions;
        });

        LOG.logInfoExiting(methodName, response);
        return response;
    }

    @Override
    protected void doPreCreateAccessCheck() throws FlexSecurityViolationException {
        CSSAccessChecker.checkCreateAccess(CSSSecurityConstants.SECURITY_OBJECT_TYPE_PLAN);
    }

    @Override
    protected void doPreReadAccessCheck(Long pId) throws FlexSecurityViolationException {
        // Nothing to do here since the check is done after we load the object
    }

    @Override
    protected void doPostReadAccessCheck(final CssPlanDataObject pDataObject) throws FlexSecurityViolationException {
        // A null object means nothing was found, so no check is made and the caller receives null.
        if (pDataObject != null) {
            Long currentUserId = FlexContext.singleton().getUserProfile().getUserInternalId();
            // If the plan is owned by the current user, no need to check permissions
            if (FlexCommonUtils.areNotEqual(currentUserId, pDataObject.getOwnerId())) {
                CSSAccessChecker.checkReadAccess(CSSSecurityConstants.SECURITY_OBJECT_TYPE_PLAN, pDataObject.getPlanId());
            }
        }
    }

    @Override
    protected void doPreUpdateAccessCheck(CssPlanDataObject pDataObject) throws FlexSecurityViolationException {
        // Nothing to do here since the check is done after we load the object
    }

    @Override
    protected void doPostUpdateAccessCheck(CssPlanDataObject pDataObject) throws FlexSecurityViolationException {
        if (pDataObject != null) {
            Long currentUserId = FlexContext.singleton().getUserProfile().getUserInternalId();
            // If the plan is owned by the current user, no need to check permissions
            if (FlexCommonUtils.areNotEqual(currentUserId, pDataObject.getOwnerId())) {
                // Non-owners need create or update permission on this specific plan id.
                CSSAccessChecker.checkCreateUpdateAccess(CSSSecurityConstants.SECURITY_OBJECT_TYPE_PLAN, pDataObject.getPlanId());
            }
        }
    }

    @Override
    protected void doPreDeleteAccessCheck(Long pId) throws FlexSecurityViolationException {
        // Nothing to do here since the check is done after we load the object
    }

    @Override
    protected void doPostDeleteAccessCheck(CssPlanDataObject pDataObject) throws FlexSecurityViolationException {
        if (pDataObject != null) {
            Long currentUserId = FlexContext.singleton().getUserProfile().getUserInternalId();
            // If the plan is owned by the current user, no need to check permissions
            if (FlexCommonUtils.areNotEqual(currentUserId, pDataObject.getOwnerId())) {
                // Deletion needs delete permission for non-owners, checked on the row loaded
                // during delete so the owner id is known.
                CSSAccessChecker.checkDeleteAccess(CSSSecurityConstants.SECURITY_OBJECT_TYPE_PLAN, pDataObject.getPlanId());
            }
        }
    }
}
