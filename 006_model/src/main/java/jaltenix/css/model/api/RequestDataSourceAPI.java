package jaltenix.css.model.api;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.services.security.FlexSecurityObjectType;
import jaltenix.css.model.jdbc.RequestDataSourceDBAccess;
import jaltenix.css.model.jdbc.entities.RequestDataSourceDBRow;
import jaltenix.css.model.pojo.RequestDataSourceDataObject;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.util.List;

/**
 * Request Data Source API class
 *
 */
public class RequestDataSourceAPI extends AbstractCSSCrudAPI<RequestDataSourceDataObject,
    RequestDataSourceDBRow, Long, RequestDataSourceDBAccess>
{
    private static final FlexLogger LOG = FlexLogger.getLogger(RequestDataSourceAPI.class.getName());

    /** -------------------------------------------------------------------------------------------
     *  Constructor
     */
    public RequestDataSourceAPI()
    {
    }


    /** -------------------------------------------------------------------------------------------
     *  Returns the DB Access class for this API
     *  @param pTransaction the transaction to use
     *  @return the RequestDataSourceDBAccess for this API
     */
    @Override
    protected RequestDataSourceDBAccess getDBAccess(FlexTransaction pTransaction)
    {
        return new RequestDataSourceDBAccess(pTransaction);
    }


    /** -------------------------------------------------------------------------------------------
     *  Whether this persistance handler supports object-level security by relying on #getFlexSecurityObjectType
     *  returning the object type for enforcing the security.
     *
     *  @return always false, since there is only overall security for request data source objects.
     */
    protected boolean isObjectLevelSecuritySupported()
    {
        // Only overall security applies. Per-request protection comes from the parent request's
        // read check in getRequestDataSourcesByRequestId.
        return false;
    }


    /** -------------------------------------------------------------------------------------------
     *  Returns the security object type supported by this persistance handler.
     *  For the request data source objects, there is only overall security, so this returns null.
     *
     *  @return always null.
     */
    @Override
    protected FlexSecurityObjectType getFlexSecurityObjectType()
    {
        return null;
    }


    /** -------------------------------------------------------------------------------------------
     *  Returns the list of all data sources for a given request id
     *  @param pRequestId id of the request object to be fetched.
     */
    public List<RequestDataSourceDataObject> getRequestDataSourcesByRequestId(Long pRequestId)
    {
        String methodName = "getRequestDataSourcesByRequestId";
        LOG.logInfoEntering(methodName, pRequestId);
        List<RequestDataSourceDataObject> dataSources = useTransaction(methodName, t ->
        {
            // The parent request's read check runs in the same transaction before the data sources
            // are read, so a refused request yields no data. A fresh RequestAPI is built only to
            // reuse that check.
            new RequestAPI().checkRequestReadAccess(pRequestId, t);
            return getDBAccess(t).getRequestDataSourcesByRequestId(pRequestId);
        });
        LOG.logInfoExiting(methodName, dataSources);
        return dataSources;
    }

}
