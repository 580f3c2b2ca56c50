/*
 * Loads bundled model data into the database inside API transactions: sequence blocks and security
 * groups from CSV files, DB properties from a CSV file, and raw DML statements. The DB property
 * and DML loads first check a tracker keyed by file name and hash and do nothing if that pair was
 * already loaded; otherwise the tracker row and the data changes are committed together. DB
 * property loading can also hold a named API lock and forces updated properties to reload from the
 * database.
 */
package jaltenix.css.model.api;

import jaltenix.core.security.jdbc.GroupDBAccess;
import jaltenix.core.services.api.FlexAPILock;
import jaltenix.core.services.jdbc.DBPropertiesDBAccess;
import jaltenix.core.services.pojo.CSVFile;
import jaltenix.css.model.jdbc.AutoUploadDBAccess;
import jaltenix.css.model.jdbc.DataLoadTrackDBAccess;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.properties.FlexProperties;
import jaltenix.ff.common.core.properties.PropertiesLoaderType;

import java.util.List;

/**
 * CSS Models Auto Upload
 */
public class AutoUploadAPI extends AbstractCSSAPI
{
    private static final String CLZ_NAM = AutoUploadAPI.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    public void autoUploadSequenceBlocks(CSVFile pCSVFile)
    {
        final String methodName = "autoUploadSequenceBlocks";
        LOG.logInfoEntering(methodName, pCSVFile);
        // The lambda commits itself and returns null only because useTransaction expects a result.
        useTransaction(methodName, t -> {
            new AutoUploadDBAccess(t).autoUploadSequenceBlocks(pCSVFile);
            t.commit();
            return null;
        });

        LOG.logInfoExiting(methodName);
    }

    public void autoUploadSecurity(CSVFile pCSVFile)
    {
        final String methodName = "autoUploadSecurity";
        LOG.logInfoEntering(methodName, pCSVFile);
        useTransaction(methodName, transaction -> {
            new GroupDBAccess(transaction).uploadSecurityGroups(pCSVFile);
            transaction.commit();
            return null;
        });
        LOG.logInfoExiting(methodName);

    }
    public void autoUploadDBPropertiesData( CSVFile pCSVFile,String pFileName ,String pHash,boolean pLockUpload)
    {
        final String methodName = "autoUploadDBPropertiesData";
        LOG.logInfoEntering(methodName, pCSVFile, pFileName,pHash,pLockUpload);
        boolean isLocked = false;
        boolean alreadyLoaded = false;
        // The lock helper is built on every call but only used when pLockUpload is true and the
        // file has not yet been loaded.
        FlexAPILock apiLock = new FlexAPILock(20, 100L);
        try (CSSAPITransaction transaction = initiateTransaction(methodName)) {
            DataLoadTrackDBAccess dataload = new DataLoadTrackDBAccess(transaction);
            // True means this file name and hash pair was already loaded, so the upload is skipped
            // and nothing is committed; if it is false, the tracker row written here is committed
            // with the property changes.
            alreadyLoaded = dataload.checkAndCreateDataLoadCompleteTracker(pFileName,pHash);
            if (!alreadyLoaded) {
                if (pLockUpload) {
                    // Locked only after the tracker check, so a skipped load never takes the lock.
                    apiLock.lock("DBPropertiesUpload", pFileName, 600L);
                    isLocked = true;
                }
                DBPropertiesDBAccess dbAccess = new DBPropertiesDBAccess(transaction);
                List<String> updatePropertyNames = dbAccess.createOrUpdateDBPropertiesData(pCSVFile);
                // Committing before the reload lets the forced reload read the values just
                // written.
                transaction.commit();
                for (String propertyName: updatePropertyNames) {
                    LOG.logInfo(methodName, "Force reload for {0}", propertyName);
                    new FlexProperties(propertyName, PropertiesLoaderType.DATABASE).forceReload();
                }
            }
            logOutLoadedOrNot(methodName,alreadyLoaded, pFileName);
        }
        catch (Exception e) {
            // handleException returns the exception to throw, so the caller always sees a failure
            // here.
            throw handleException(e);
        }
        finally {
            // isLocked is set only after lock() returns, so a failed lock attempt is never
            // unlocked here.
            if (pLockUpload && isLocked) {
                apiLock.unlock("DBPropertiesUpload", pFileName);
            }
        }
        LOG.logInfoExiting(methodName);

    }

    private void logOutLoadedOrNot(String methodName,boolean alreadyLoaded, String pFileName)
    {
        if (alreadyLoaded) {
            LOG.logInfo(methodName, "Load skipped for {0}", pFileName);
        }
        else {
            LOG.logInfo(methodName, "Successfully loaded {0}", pFileName);
        }
    }

    /**
     * Returns true when this file name and hash were already loaded and nothing ran, false when
     * every statement was run and committed together with the new tracker row.
     */
    public boolean autoRunDMLStatements(List<String> pSQLList, String pFileName, String pHash)
    {
        final String methodName = "autoRunDMLStatements";

        LOG.logInfoEntering(methodName, pSQLList, pFileName, pHash);
        boolean output = useTransaction(methodName, transaction -> {
            boolean alreadyLoaded = false;
            DataLoadTrackDBAccess dataload = new DataLoadTrackDBAccess(transaction);
            alreadyLoaded = dataload.checkAndCreateDataLoadCompleteTracker(pFileName, pHash);
            if (!alreadyLoaded) {
                // Statements run in list order within one transaction; nothing is committed until
                // all have run.
                for (String sql: pSQLList) {
                    dataload.executeInsertOrUpdateStatement(sql);
                }
                transaction.commit();
            }
            return alreadyLoaded;
        });
        LOG.logInfoExiting(methodName, output);
        return output;
    }
}
