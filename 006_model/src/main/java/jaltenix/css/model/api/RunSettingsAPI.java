package jaltenix.css.model.api;

import com.fasterxml.jackson.databind.ObjectMapper;

import jaltenix.core.dataaccess.exceptions.FlexRowNotFoundException;
import jaltenix.core.dataaccess.exceptions.FlexSecurityViolationException;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.services.security.FlexSecurityObjectType;
import jaltenix.css.model.jdbc.RunSettingsDBAccess;
import jaltenix.css.model.jdbc.entities.RunSettingsDBRow;
import jaltenix.css.model.pojo.RunSettingsDataObject;
import jaltenix.ff.common.core.exceptions.FlexCheckedException;
import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Run settings are owned by users. The owner is always set to the current user on create and
 * upload, reads are open to all, and only the owner may update or delete.
 */
public class RunSettingsAPI
    extends AbstractCSSCrudAPI<RunSettingsDataObject, RunSettingsDBRow, Long, RunSettingsDBAccess>
{
    private static final FlexLogger LOG = FlexLogger.getLogger(RunSettingsAPI.class.getName());

    @Override
    protected RunSettingsDBAccess getDBAccess(FlexTransaction pTransaction)
    {
        return new RunSettingsDBAccess(pTransaction);
    }

    protected boolean isObjectLevelSecuritySupported()
    {
        return false;
    }

    @Override
    protected FlexSecurityObjectType getFlexSecurityObjectType()
    {
        return null;
    }

    /**
     * Any user may create. Ownership comes from setting the owner, not from a permission check.
     */
    @Override
    protected void doPreCreateAccessCheck() throws FlexSecurityViolationException
    {
        // No check. Run settings are owned by the creating user.
    }

    /** -------------------------------------------------------------------------------------------
     *  Returns all run settings for the given user.
     *  @param pUserId the id of the user
     *  @return List containing all relevant RunSettingDetails data object instances for this user.
     */
    public List<RunSettingsDataObject> getRunSettingsByUserId(Long pUserId)
    {
        String methodName = "getRunSettingsByUserId";
        LOG.logInfoEntering(methodName, pUserId);
        // No check ties pUserId to the current user, so any user's settings can be listed.
        List<RunSettingsDataObject> runSettings = useTransaction(methodName, t ->
            getDBAccess(t).getRunSettingsByUser(pUserId));
        LOG.logInfoExiting(methodName, runSettings);
        return runSettings;
    }


    /** -------------------------------------------------------------------------------------------
     *  Downloads run setting data in JSON format for a specified run setting that exists in the database.
     *
     *  @param pRunSettingId the ID of the run setting data to be downloaded.
     *  @param pStream the output stream receiving the JSON-formatted string.
     */
    public void downloadRunSettingDataById(Long pRunSettingId, OutputStream pStream)
    {
        final String methodName = "downloadRunSettingDataById";
        LOG.logInfoEntering(methodName, pRunSettingId, pStream);
        // The read runs in its own transaction; the not-found check and serialization run after it
        // has ended.
        RunSettingsDataObject settings = useTransaction(methodName, pTxn -> getDBAccess(pTxn).getById(pRunSettingId));
        if (settings == null)
        {
            throw new FlexRowNotFoundException(pRunSettingId, "Run Setting");
        }
        downloadRunSettingData(settings, pStream);
        LOG.logInfoExiting(methodName);
    }


    /** -------------------------------------------------------------------------------------------
     *  Uploads run setting data in JSON format and creates it as a new run setting.
     *
     *  @param pStream the input stream receiving the JSON-formatted string.
     *  @return the uploaded run setting data object.
     */
    public RunSettingsDataObject uploadRunSettingData(InputStream pStream)
    {
        String methodName = "uploadRunSettingData";
        LOG.logInfoEntering(methodName, pStream);
        RunSettingsDataObject result = useTransaction(methodName, txn ->
        {
            try
            {
                ObjectMapper mapper = new ObjectMapper();
                RunSettingsDataObject uploadedObject = mapper.readValue(pStream, RunSettingsDataObject.class);
                // Any owner id in the uploaded JSON is overwritten. This path calls the data
                // access create directly, not the create override below, so it must set the owner
                // itself.
                uploadedObject.setOwnerId(getCurrentUserId());
                RunSettingsDataObject createdObject = getDBAccess(txn).create(uploadedObject);
                txn.commit();
                return createdObject;
            }
            catch (Exception e)
            {
                // Parse failures and database failures alike surface as FlexRuntimeException.
                throw new FlexRuntimeException("Error occurred while uploading file ", e);
            }
        });
        LOG.logInfoExiting(methodName, result);
        return result;
    }


    /** -------------------------------------------------------------------------------------------
     *  Downloads run setting data in JSON format for a specified run setting.
     *
     *  @param pData the run setting data to be downloaded.
     *  @param pStream the output stream receiving the JSON-formatted string.
     */
    public void downloadRunSettingData(RunSettingsDataObject pData, OutputStream pStream)
    {
        final String methodName = "downloadRunSettingData";
        LOG.logInfoEntering(methodName, pData, pStream);
        try
        {
            // Closing this wrapper flushes it and closes the caller's stream as well.
            BufferedOutputStream outputStream = new BufferedOutputStream(pStream);
            try
            {
                ObjectMapper mapper = new ObjectMapper();
                mapper.writerWithDefaultPrettyPrinter().writeValue(outputStream, pData);
            }
            catch (Exception e)
            {
                // Serialization failures are wrapped here and then mapped by handleException
                // below.
                throw new FlexCheckedException("Exception occurred while preparing file for download ", e);
            }
            finally
            {
                FlexCommonUtils.close(outputStream);
            }
        }
        catch(Exception e)
        {
            throw handleException(e);
        }
        LOG.logInfoExiting(methodName);
    }

    @Override
    protected void doPreUpdateAccessCheck(RunSettingsDataObject pDataObject) throws FlexSecurityViolationException
    {
        validateUpdateOrDeleteSecurity(pDataObject.getRunSettingsId());
    }

    @Override
    protected void doPreDeleteAccessCheck(Long pId) throws FlexSecurityViolationException
    {
        validateUpdateOrDeleteSecurity(pId);
    }

    /**
     * Reads are open, so any user may fetch or download a run setting by id.
     */
    @Override
    protected void doPreReadAccessCheck(Long pId) throws FlexSecurityViolationException
    {
        // No check at the read level. Only the owner is checked on update and delete.
    }

    private void validateUpdateOrDeleteSecurity(Long pQueryId) throws FlexSecurityViolationException
    {
        // A missing row is not treated as a violation here. Otherwise the stored owner must equal
        // the current user.
        RunSettingsDataObject dobj = getById(pQueryId);
        if(dobj != null && !dobj.getOwnerId().equals(getCurrentUserId()))
            throw new FlexSecurityViolationException("CSSML-00155", new Object[0]);
    }

    @Override
    public RunSettingsDataObject create(RunSettingsDataObject pInput)
    {
        // Any owner supplied by the client is replaced with the current user before the base
        // create runs.
        pInput.setOwnerId(getCurrentUserId());
        return super.create(pInput);
    }
}
