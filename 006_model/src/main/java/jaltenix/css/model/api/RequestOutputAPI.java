/*
 * Saves a plugin result's outputs against a request as request output rows, writing all of them
 * inside one transaction; the class declares no object-level security type.
 */
package jaltenix.css.model.api;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.services.security.FlexSecurityObjectType;
import jaltenix.css.model.jdbc.RequestOutputDBAccess;
import jaltenix.css.model.jdbc.entities.RequestOutputDBRow;
import jaltenix.css.model.pojo.RequestOutputDataObject;
import jaltenix.css.plugin.PluginResult;
import jaltenix.css.plugin.PropertyValue;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Request Output API class
 *
 */
public class RequestOutputAPI extends AbstractCSSCrudAPI<RequestOutputDataObject, RequestOutputDBRow, Long, RequestOutputDBAccess>
{

    /**
     * Returns null because outputs have no object-level security type, which matches
     * isObjectLevelSecuritySupported returning false.
     */
    @Override
    @Nullable
    protected FlexSecurityObjectType getFlexSecurityObjectType()
    {
        return null;
    }

    @Override
    protected RequestOutputDBAccess getDBAccess(FlexTransaction pTransaction)
    {
        return new RequestOutputDBAccess(pTransaction);
    }

    protected boolean isObjectLevelSecuritySupported()
    {
        return false;
    }

    /**
     * Performs creation of request output
     * @param pRequestId id of the request object which outputs are to be updated
     * @param pResult object containing different object types to be declared as output
     */
    public void saveRequestOutputs( Long pRequestId, PluginResult pResult )
    {
        String methodName = "saveRequestOutputs";
        consumeTransaction("saveRequestOutputs", tr -> {
            // Each map entry becomes one row whose code is the entry key; an empty map creates no
            // rows but still commits.
            for ( Map.Entry<String, PropertyValue> entry : pResult.getOutputs().entrySet() )
            {
                RequestOutputDataObject output = new RequestOutputDataObject();
                output.setRequestId( pRequestId );
                // A null value leaves the output data unset; any other value is stored as its
                // toString text.
                if (entry.getValue().getValue() != null)
                    output.setOutputData( entry.getValue().getValue().toString() );
                output.setCode( entry.getKey() );
                getDBAccess(tr).create(output);
            }
            // The commit runs only after every create succeeds, so the rows are saved together.
            tr.commit();
        });
    }
}
