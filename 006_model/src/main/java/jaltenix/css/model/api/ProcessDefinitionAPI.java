package jaltenix.css.model.api;

import jaltenix.core.dataaccess.exceptions.FlexMissingRequiredInputException;
import jaltenix.core.dataaccess.exceptions.FlexSecurityViolationException;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.services.security.FlexSecurityObjectType;
import jaltenix.css.model.jdbc.ProcessDefinitionDBAccess;
import jaltenix.css.model.jdbc.entities.ProcessDefinitionDBRow;
import jaltenix.css.model.pojo.ProcessDefinitionDataObject;
import jaltenix.css.model.pojo.ProcessDefinitionWithScope;
import jaltenix.css.model.security.CSSAccessChecker;
import jaltenix.css.model.security.CSSSecurityConstants;
import jaltenix.ff.common.core.context.FlexContext;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

/**
 * Process Definition data API class
 *
 */
public class ProcessDefinitionAPI
    extends AbstractCSSCrudAPI<ProcessDefinitionDataObject, ProcessDefinitionDBRow, Long, ProcessDefinitionDBAccess>
{
    private static final FlexLogger LOG = FlexLogger.getLogger(ProcessDefinitionAPI.class.getName());

    /** -------------------------------------------------------------------------------------------
     *  Constructor
     */
    public ProcessDefinitionAPI()
    {
    }


    /** -------------------------------------------------------------------------------------------
     *  Returns the DB Access class for this API
     *  @param pTransaction the transaction to use
     *  @return the ProcessDefinitionDBAccess for this API
     */
    @Override
    protected ProcessDefinitionDBAccess getDBAccess(FlexTransaction pTransaction)
    {
        return new ProcessDefinitionDBAccess(pTransaction);
    }


    /** -------------------------------------------------------------------------------------------
     *  Whether this persistance handler supports object-level security by relying on #getFlexSecurityObjectType
     *  returning the object type for enforcing the security.
     *
     *  @return always true.
     */
    protected boolean isObjectLevelSecuritySupported()
    {
        return true;
    }


    /** -------------------------------------------------------------------------------------------
     *  Returns the security object type supported by this persistance handler.
     *  This would generally be a constant defined in the core project.
     *
     *  @return the required permission for the security.
     */
    @Override
    protected FlexSecurityObjectType getFlexSecurityObjectType()
    {
        return CSSSecurityConstants.SECURITY_OBJECT_TYPE_PROCESS_DEFINITION;
    }


    /** -------------------------------------------------------------------------------------------
     *  Returns a process definition with scope for a given process def id.
     *
     *  @param pProcessDefId the process id for which definition to fetch.
     *  @return the ProcessDefinitionWithScope for this process def id.
     */
    public ProcessDefinitionWithScope getProcessDefinitionWithScope(Long pProcessDefId)
    {
        final String methodName = "getProcessDefinitionWithScope";
        LOG.logInfoEntering(methodName, pProcessDefId);
        // The access check runs inside the transaction, so a refused read throws before anything
        // is logged or returned.
        ProcessDefinitionWithScope result = useTransaction(methodName, t ->
        {
            ProcessDefinitionWithScope pojo = getDBAccess(t).getProcessDefinitionWithScope(pProcessDefId);
            // The owner skips the object-level check (see doPostReadAccessCheck). A null result is
            // passed back without any check.
            doPostReadAccessCheck(pojo);
            return pojo;
        });
        LOG.logInfoExiting(methodName, result);
        return result;
    }


    /** -------------------------------------------------------------------------------------------
     *  Creates a process definition with its scope.
     *
     *  @param pInput the process definition input
     *  @return the created ProcessDefinitionWithScope.
     */
    public ProcessDefinitionWithScope createProcessDefinitionWithScope(ProcessDefinitionWithScope pInput)
    {
        String methodName = "createProcessDefinitionWithScope";
        LOG.logInfoEntering(methodName, pInput);
        // Validation runs before the create access check, so a null input fails with a
        // missing-input error even for a user without create permission. Both run before any
        // transaction is opened.
        validate(pInput);
        doPreCreateAccessCheck();

        ProcessDefinitionWithScope result = useTransaction(methodName, t ->
        {
            ProcessDefinitionWithScope r = getDBAccess(t).createProcessDefinitionWithScope(pInput);
            t.commit();
            return r;
        });
        LOG.logInfoExiting(methodName, result);
        return result;
    }


    /** -------------------------------------------------------------------------------------------
     *  Updates a process definition with its scope.
     *
     *  @param pInput the process definition input.
     *  @return the updated ProcessDefinitionWithScope.
     */
    public ProcessDefinitionWithScope updateProcessDefinitionWithScope(ProcessDefinitionWithScope pInput)
    {
        String methodName = "updateProcessDefinitionWithScope";
        LOG.logInfoEntering(methodName, pInput);
        validate(pInput);

        // No pre-update check is made here; permission is judged on the object the update returns.
        ProcessDefinitionWithScope result = useTransaction(methodName, t ->
        {
            ProcessDefinitionWithScope r = getDBAccess(t).updateProcessDefinitionWithScope(pInput);
            // The check runs after the write but before commit, so a refusal throws before the
            // change is committed. It uses the owner on the returned object, not the owner in the
            // input.
            doPostUpdateAccessCheck(r);
            t.commit();
            return r;
        });
        LOG.logInfoExiting(methodName, result);
        return result;
    }


    /** -------------------------------------------------------------------------------------------
     *  Validates the process definition input.
     *
     *  @param pInput the process definition input.
     */
    private void validate(ProcessDefinitionWithScope pInput)
    {
        // Only a null input is rejected here; its fields are not checked.
        if (pInput == null)
        {
            throw new FlexMissingRequiredInputException("Process Definition");
        }
    }


    //---------------------------------------------------------------------------------------------
    //--- Anchor methods to enforce access rights
    //---------------------------------------------------------------------------------------------

    /** -------------------------------------------------------------------------------------------
     *  Invoked before creating a process definition. Performs overall access check for creation.
     *
     *  @throws FlexSecurityViolationException if the user does not have permission to create a process definition.
     */
    @Override
    protected void doPreCreateAccessCheck() throws FlexSecurityViolationException
    {
        // Creation is checked on the object type alone, since no definition id exists yet.
        CSSAccessChecker.checkCreateAccess(CSSSecurityConstants.SECURITY_OBJECT_TYPE_PROCESS_DEFINITION);
    }


    /** -------------------------------------------------------------------------------------------
     *  Overall pre-read access check.
     *
     *  @param pId the process definition ID for which to check access. IGNORED.
     *  @throws FlexSecurityViolationException if the user does not have permission to read a process definition.
     */
    @Override
    protected void doPreReadAccessCheck(Long pId) throws FlexSecurityViolationException
    {
        // No overall check
    }


    /** -------------------------------------------------------------------------------------------
     *  Performs specific access check for the retrieved data object. Can use this method to check based on extra
     *  information from data object (i.e. object-based permissions).
     *
     *  @param pDataObject the data object that was just retrieved.
     *  @throws FlexSecurityViolationException if the user does not have permission to read a process definition.
     */
    @Override
    protected void doPostReadAccessCheck(ProcessDefinitionDataObject pDataObject) throws FlexSecurityViolationException
    {
        // A missing definition is not treated as an access failure; the caller gets null back.
        if (pDataObject != null)
        {
            // if the definition's owner is not the current user check read access for the definition object.
            Long currentUserId = FlexContext.singleton().getUserProfile().getUserInternalId();
            // The owner may always read their own definition. Anyone else needs read access on
            // this specific definition id.
            if (FlexCommonUtils.areNotEqual(currentUserId, pDataObject.getOwnerId()))
            {
                CSSAccessChecker.checkReadAccess(CSSSecurityConstants.SECURITY_OBJECT_TYPE_PROCESS_DEFINITION,
                    pDataObject.getProcessDefinitionId());
            }
        }
    }


    /** -------------------------------------------------------------------------------------------
     *  Overall pre-update access check.
     *
     *  @param pDataObject the data object for which to check access. IGNORED.
     *  @throws FlexSecurityViolationException if the user does not have permission to update a process definition.
     */
    @Override
    protected void doPreUpdateAccessCheck(ProcessDefinitionDataObject pDataObject) throws FlexSecurityViolationException
    {
        // No overall check
    }


    /** -------------------------------------------------------------------------------------------
     *  Performs specific access check for the updated data object. Can use this method to check based on extra
     *  information from data object (i.e. object-based permissions).
     *
     *  @param pDataObject the data object that was just updated.
     *  @throws FlexSecurityViolationException if the user does not have permission to update a process definition.
     */
    @Override
    protected void doPostUpdateAccessCheck(ProcessDefinitionDataObject pDataObject)
        throws FlexSecurityViolationException
    {
        // pDataObject must not be null here; unlike doPostReadAccessCheck there is no null guard.
        Long currentUserId = FlexContext.singleton().getUserProfile().getUserInternalId();
        if (FlexCommonUtils.areNotEqual(currentUserId, pDataObject.getOwnerId()))
        {
            // If the owner is different to current user, require create/update access.
            CSSAccessChecker.checkCreateUpdateAccess(CSSSecurityConstants.SECURITY_OBJECT_TYPE_PROCESS_DEFINITION,
                pDataObject.getProcessDefinitionId());
        }
    }


    /** -------------------------------------------------------------------------------------------
     *  Overall pre-delete access check.
     *
     *  @param pId the process definition ID for which to check access. IGNORED.
     *  @throws FlexSecurityViolationException if the user does not have permission to delete a process definition.
     */
    @Override
    protected void doPreDeleteAccessCheck(Long pId) throws FlexSecurityViolationException
    {
        // No overall check
    }


    /** -------------------------------------------------------------------------------------------
     *  Performs specific access check for the deleted data object. Can use this method to check based on extra
     *  information from data object (i.e. object-based permissions).
     *
     *  @param pDataObject the data object that was just deleted (returned by the sub-class).
     *  @throws FlexSecurityViolationException if the user does not have permission to delete a process definition.
     */
    @Override
    protected void doPostDeleteAccessCheck(ProcessDefinitionDataObject pDataObject)
        throws FlexSecurityViolationException
    {
        Long currentUserId = FlexContext.singleton().getUserProfile().getUserInternalId();
        // Deleting another user's definition is gated by the create/update permission; no separate
        // delete permission is checked.
        if (FlexCommonUtils.areNotEqual(currentUserId, pDataObject.getOwnerId()))
        {
            // If the owner is different to current user, require create/update access.
            CSSAccessChecker.checkCreateUpdateAccess(CSSSecurityConstants.SECURITY_OBJECT_TYPE_PROCESS_DEFINITION,
                pDataObject.getProcessDefinitionId());
        }
    }
}
