package jaltenix.css.model.api;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.services.security.FlexSecurityObjectType;
import jaltenix.css.model.jdbc.RequestInputDBAccess;
import jaltenix.css.model.jdbc.entities.RequestInputDBRow;
import jaltenix.css.model.pojo.RequestInputDataObject;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.util.List;

/**
 * Request Input API class
 *
 */
public class RequestInputAPI extends AbstractCSSCrudAPI<RequestInputDataObject, RequestInputDBRow, Long, RequestInputDBAccess>
{
    private static final FlexLogger LOG = FlexLogger.getLogger(RequestInputAPI.class.getName());

    /** -------------------------------------------------------------------------------------------
     *  Constructor
     */
    public RequestInputAPI()
    {
    }


    /** -------------------------------------------------------------------------------------------
     *  Returns the DB Access class for this API
     *  @param pTransaction the transaction to use
     *  @return the RequestInputDBAccess for this API
     */
    @Override
    protected RequestInputDBAccess getDBAccess(FlexTransaction pTransaction)
    {
        return new RequestInputDBAccess(pTransaction);
    }


    /** -------------------------------------------------------------------------------------------
     *  Whether this persistance handler supports object-level security by relying on #getFlexSecurityObjectType
     *  returning the object type for enforcing the security.
     *
     *  @return always false, since there is only overall security for request inputs object.
     */
    protected boolean isObjectLevelSecuritySupported()
    {
        // Only overall security applies. Per-request protection comes from the parent request's
        // read check in getRequestInputsByRequestId.
        return false;
    }


    /** -------------------------------------------------------------------------------------------
     *  Returns the security object type supported by this persistance handler.
     *  For the requests inputs object, there is only overall security, so this returns null.
     *
     *  @return always null.
     */
    @Override
    protected FlexSecurityObjectType getFlexSecurityObjectType()
    {
        return null;
    }


    /** -------------------------------------------------------------------------------------------
     *  Returns the list of all requests inputs for a given request id
     *  @param pRequestId id of the request object to be fetched.
    */
    public List<RequestInputDataObject> getRequestInputsByRequestId(Long pRequestId)
    {
        String methodName = "getRequestInputsByRequestId";
        LOG.logInfoEntering(methodName, pRequestId);
        List<RequestInputDataObject> requestInputs = useTransaction(methodName, t ->
        {
            // The parent request's read check runs in the same transaction before the inputs are
            // read, so a refused request yields no data. A fresh RequestAPI is built only to reuse
            // that check.
            new RequestAPI().checkRequestReadAccess(pRequestId, t);
            return getDBAccess(t).getRequestInputsByRequestId(pRequestId);
        });
        LOG.logInfoExiting(methodName, requestInputs);
        return requestInputs;
    }
}
