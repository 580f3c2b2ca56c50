package jaltenix.css.model.api;

import jaltenix.core.dataaccess.exceptions.FlexRowNotFoundException;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.services.security.FlexSecurityObjectType;
import jaltenix.css.model.enums.CSSRequestStatusEnum;
import jaltenix.css.model.jdbc.ExecutionDBAccess;
import jaltenix.css.model.jdbc.ExecutionLogsDBAccess;
import jaltenix.css.model.jdbc.RequestDBAccess;
import jaltenix.css.model.jdbc.entities.ExecutionDBRow;
import jaltenix.css.model.jdbc.entities.RequestDBRow;
import jaltenix.css.model.pojo.RequestCreatePojo;
import jaltenix.css.model.pojo.RequestDataObject;
import jaltenix.css.model.pojo.ResubmitRequestInput;
import jaltenix.css.model.security.CSSSecurityManager;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.OutputStream;
import java.sql.SQLException;
import java.util.zip.ZipOutputStream;

/**
 * Request API class
 *
 */
public class RequestAPI
    extends AbstractCSSCrudAPI<RequestDataObject, RequestDBRow, Long, RequestDBAccess>
{
    private static final FlexLogger LOG = FlexLogger.getLogger(RequestAPI.class.getName());

    /** -------------------------------------------------------------------------------------------
     *  Constructor
     */
    public RequestAPI()
    {
    }


    /** -------------------------------------------------------------------------------------------
     *  Returns the DB Access class for this API
     *  @param pTransaction the transaction to use
     *  @return the RequestDBAccess for this API
     */
    @Override
    protected RequestDBAccess getDBAccess(FlexTransaction pTransaction)
    {
        return new RequestDBAccess(pTransaction);
    }


    /** -------------------------------------------------------------------------------------------
     *  Whether this persistance handler supports object-level security by relying on #getFlexSecurityObjectType
     *  returning the object type for enforcing the security.
     *
     *  @return always false, since there is only overall security for request object.
     */
    protected boolean isObjectLevelSecuritySupported()
    {
        // With this false and no object type, per-request protection comes from
        // checkRequestReadAccess and the row check in getById.
        return false;
    }

    /** -------------------------------------------------------------------------------------------
     *  Returns the security object type supported by this persistance handler.
     *  For the request object, there is only overall security, so this returns null.
     *
     *  @return always null.
     */
    @Override
    protected FlexSecurityObjectType getFlexSecurityObjectType()
    {
        return null;
    }


    /** -------------------------------------------------------------------------------------------
     *  Create a request (and relevant data) for a given request object.
     *  @param pPojo object consisting of request details, user inputs, outputs and data sources.
    */
    public RequestDataObject createRequest(RequestCreatePojo pPojo)
    {
        String methodName = "createRequest";
        LOG.logInfoEntering(methodName, pPojo);
        // No access check is made for creation. The request and its related data are created and
        // committed in one transaction.
        RequestDataObject request = useTransaction(methodName, t ->
        {
            RequestDataObject newRequest = getDBAccess(t).createRequest(pPojo);
            t.commit();
            return newRequest;
        });
        LOG.logInfoExiting(methodName, request);
        return request;
    }


    /** -------------------------------------------------------------------------------------------
     * Resubmit request to re-run the process instance with previous execution zip file and modified inputs
     * @param pInput object consisting of previous request details, previous execution id.
     *               and modified inputs to be sent to plugin
     * @return  created/re-submitted request details
     */
    public RequestDataObject resubmitRequest(ResubmitRequestInput pInput)
    {
        String methodName = "resubmitRequest";
        LOG.logInfoEntering(methodName, pInput);
        RequestDataObject request = useTransaction(methodName, t ->
        {
            RequestDataObject response = getDBAccess(t).resubmitRequest(pInput);
            t.commit();
            return response;
        });
        LOG.logInfoExiting(methodName);
        return request;
    }


    /** -------------------------------------------------------------------------------------------
     *  Will update status of given request id to the given status
     * @param pRequestId id of the request to be updated
     * @param pRequestStatusEnum the new status of the request
    */
    public void updateRequestStatus(Long pRequestId, CSSRequestStatusEnum pRequestStatusEnum)
    {
        String methodName = "updateRequestStatus";
        LOG.logInfoEntering(methodName, pRequestId, pRequestStatusEnum);
        consumeTransaction(methodName, t ->
        {
            getDBAccess(t).updateRequestStatus(pRequestId, pRequestStatusEnum);
            t.commit();
        });

        LOG.logInfoExiting(methodName);
    }

    /** -------------------------------------------------------------------------------------------
     * Overriding standard getById method to add security
     * @param pId id of the request to fetch
     * @return RequestDataObject populated object of RequestDataObject object
     */
    @Override
    public RequestDataObject getById(Long pId)
    {
        String methodName = "getById";
        LOG.logInfoEntering(methodName, pId);
        RequestDataObject pojo;
        // The row-level read check and the fetch share one transaction.
        try(CSSAPITransaction transaction = initiateTransaction(methodName))
        {
            // Administrators skip the per-row check entirely.
            if(!new CSSSecurityManager().isAdministrator())
            {
                RequestDBRow row = RequestDBRow.getTableDef().selectByPrimaryKey(transaction, pId);
                // If the row does not exist, no check runs and the fetch below returns null. That
                // ends in FlexRowNotFoundException rather than a security error.
                if(row!=null)
                {
                    row.checkReadAccess(transaction);
                }
            }
            RequestDBAccess db = new RequestDBAccess(transaction);
            pojo = db.getById(pId);
        }
        catch (Exception e)
        {
            throw handleException(e);
        }

        // This is outside the try, so the not-found exception is thrown as is rather than passed
        // through handleException.
        if (pojo == null)
        {
            throw new FlexRowNotFoundException(pId, "Request");
        }
        LOG.logInfoExiting(methodName, pojo);
        return pojo;
    }


    /** -------------------------------------------------------------------------------------------
     * Downloads log data for a request as a zip, which includes the request data,
     * its execution data and the execution logs.
     *
     * @param pOutputStream Output stream to write log data.
     * @param pRequestId id of the request object
     *          which logs information is used to download.
     */
    public void downloadLogs(OutputStream pOutputStream, Long pRequestId)
    {
        String methodName = "downloadLogs";
        LOG.logInfoEntering(methodName, pOutputStream, pRequestId);
        ZipOutputStream zipOutputStream = null;
        try (CSSAPITransaction transaction = initiateTransaction(methodName))
        {
            // Access is checked before the zip stream wraps the output, so a refused request
            // writes nothing to the caller's stream.
            checkRequestReadAccess(pRequestId, transaction);

            zipOutputStream = new ZipOutputStream(pOutputStream);

            //SELECT FOR UPDATE
            RequestDBRow row = RequestDBRow.getTableDef().selectByPrimaryKeyForUpdate(transaction, pRequestId);
            RequestDBAccess requestDBAccess = new RequestDBAccess(transaction);
            requestDBAccess.writeRequestRowDataToZip(zipOutputStream, row);

            ExecutionDBRow execRow = new ExecutionDBAccess(transaction)
                .writeExecutionRowForRequestIdToZip(zipOutputStream, pRequestId);
            // A request with no execution gives a zip holding only the request data.
            if (execRow != null)
            {
                new ExecutionLogsDBAccess(transaction).writeExecutionLogsToZip(zipOutputStream,
                    execRow.getExecutionId());
            }
        }
        catch (Exception e)
        {
            LOG.logInfo(methodName, e, "Exception during request logs download.");
            throw handleException(e);
        }
        finally
        {
            // Closing the zip stream first finishes the archive and writes its central directory;
            // an unfinished zip cannot be read.
            FlexCommonUtils.close(zipOutputStream);
            // The caller's stream is closed in every case, including when the access check fails
            // before the zip stream wraps it.
            FlexCommonUtils.close(pOutputStream);
        }
        LOG.logInfoExiting(methodName);
    }


    /** -------------------------------------------------------------------------------------------
     *  Validates if a user has permissions to view a request.
     *  @param pRequestId id of the request object to be accessible.
     *  @param pTransaction the transaction to use
     *  @throws SQLException Thrown if there is an exception on checking the read access
     */
    public void checkRequestReadAccess(Long pRequestId, CSSAPITransaction pTransaction) throws SQLException
    {
        // Administrators bypass the row check. For anyone else the request row is read with a lock
        // in the caller's transaction. This lets the child-row APIs check the parent request
        // inside their own transaction before they read.
        if(!new CSSSecurityManager().isAdministrator())
        {
            RequestDBRow row = RequestDBRow.getTableDef().selectByPrimaryKeyForUpdate(pTransaction, pRequestId);
            row.checkReadAccess(pTransaction);
        }
    }
}
