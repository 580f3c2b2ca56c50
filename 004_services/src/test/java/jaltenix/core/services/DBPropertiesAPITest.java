/*
 * Integration tests of the database-backed properties, run against one in-memory H2 repository.
 * CSV files are uploaded through the data access class inside a committed transaction, and values
 * are edited through DBPropertiesAPI. They are read back through FlexProperties or
 * loadDBProperties. All tests share the database created once in setUp, so rows written by one
 * test stay for the others. H2Repository.sPermitted switches the security manager's answer, which
 * lets a test check the refused path.
 */
package jaltenix.core.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import jaltenix.core.dataaccess.exceptions.FlexAPIException;
import jaltenix.core.dataaccess.exceptions.FlexSecurityViolationException;
import jaltenix.core.services.api.DBPropertiesAPI;
import jaltenix.core.services.api.FlexAPILock;
import jaltenix.core.services.api.FlexCoreServicesTransaction;
import jaltenix.core.services.jdbc.DBPropertiesDBAccess;
import jaltenix.core.services.jdbc.entities.DbPropertiesDBRow;
import jaltenix.core.services.pojo.DbProperties;
import jaltenix.core.services.pojo.DbPropertiesDataObject;
import jaltenix.core.services.services.AutoUploadFileLoader;
import jaltenix.ff.common.core.properties.FlexProperties;
import jaltenix.ff.common.core.properties.PropertiesLoaderType;

import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DBPropertiesAPITest {

    @BeforeAll
    static void setUp() throws Exception {
        // Besides the tables, create registers the context user and the security manager that the
        // API calls consult, so it must run before any test opens a transaction.
        H2Repository.create("dbproperties");
    }

    /** The upload as AutoUploadAPI runs it: file from the loader, upsert, commit. */
    private static void upload(String pFileName) throws Exception {
        try (FlexCoreServicesTransaction transaction = new FlexCoreServicesTransaction("upload")) {
            new DBPropertiesDBAccess(transaction).createOrUpdateDBPropertiesData(new AutoUploadFileLoader(pFileName).getCSVFile());
            transaction.commit();
        }
    }

    /**
     * Reads the whole property set and keeps only the entry for the key. That single-entry list is
     * sent back, so updatePropertyValues sees just the edited key. orElseThrow fails the test if
     * the upload never created that key.
     */
    private static void updateValue(String pName, String pKey, String pValue) {
        DBPropertiesAPI api = new DBPropertiesAPI();
        DbProperties properties = api.getByName(pName, true);
        DbPropertiesDataObject property = properties.getProperties().stream()
            .filter(p -> pKey.equals(p.getDbPropertiesKey())).findFirst().orElseThrow();
        property.setDbPropertiesValue(pValue);
        properties.setProperties(List.of(property));
        api.updatePropertyValues(properties, true);
    }

    @Test
    void settingsAreReadUpdatedAndReloaded() throws Exception {
        upload("SECURITY_SETTINGS.csv");
        FlexProperties settings = new FlexProperties("SECURITY_SETTINGS", PropertiesLoaderType.DATABASE);
        assertEquals(5, settings.getInteger("FAILED_LOGIN_ATTEMPTS_FOR_ACCOUNT_LOCK"));
        // an empty value reads as absent, so the settings classes fall back to null
        assertThrows(MissingResourceException.class, () -> settings.getInteger("USER_INACTIVATE_DAYS"));

        updateValue("SECURITY_SETTINGS", "FAILED_LOGIN_ATTEMPTS_FOR_ACCOUNT_LOCK", "7");
        // The settings object built earlier still returns the cached 5 although the database now
        // holds 7. Only after forceReload, here called on a second instance of the same name, does
        // the first instance read 7, so the reload reaches every instance of that name.
        assertEquals(5, settings.getInteger("FAILED_LOGIN_ATTEMPTS_FOR_ACCOUNT_LOCK"));
        new FlexProperties("SECURITY_SETTINGS", PropertiesLoaderType.DATABASE).forceReload();
        assertEquals(7, settings.getInteger("FAILED_LOGIN_ATTEMPTS_FOR_ACCOUNT_LOCK"));

        // The finally block restores permission, so a failing assertion cannot leave the later
        // tests refused.
        H2Repository.sPermitted = false;
        try {
            assertThrows(FlexSecurityViolationException.class, () -> new DBPropertiesAPI().getByName("SECURITY_SETTINGS", true));
        } finally {
            H2Repository.sPermitted = true;
        }
    }

    @Test
    void uploadAgainKeepsEditedValuesAndInactivatesDroppedKeys() throws Exception {
        // Inserts a key that the CSV file does not contain, so the uploads must drop it from what
        // loadDBProperties returns.
        try (FlexCoreServicesTransaction transaction = new FlexCoreServicesTransaction("old key")) {
            DbPropertiesDBRow row = DbPropertiesDBRow.getTableDef().createNewRow(transaction);
            row.setDbPropertiesName("CSS_GENERAL_SETTINGS");
            row.setDbPropertiesKey("OLD_KEY");
            row.insert(transaction);
            transaction.commit();
        }
        upload("CSS_GENERAL_SETTINGS.csv");
        updateValue("CSS_GENERAL_SETTINGS", "CSS_SERVER_BASE_URL", "https://css.example:8443");
        // The second upload of the same file must keep the value that was edited between the two
        // uploads, not reset it to the file's value.
        upload("CSS_GENERAL_SETTINGS.csv");

        Map<String, String> loaded = new DBPropertiesAPI().loadDBProperties("CSS_GENERAL_SETTINGS");
        assertEquals("https://css.example:8443", loaded.get("CSS_SERVER_BASE_URL"));
        assertFalse(loaded.containsKey("OLD_KEY"));
        try (FlexCoreServicesTransaction transaction = new FlexCoreServicesTransaction("count")) {
            // After both uploads and the extra row, the test expects three rows from readDBRows
            // with the flag false.
            assertEquals(3, new DBPropertiesDBAccess(transaction).readDBRows("CSS_GENERAL_SETTINGS", false).size());
        }

        // the load is tracked by file name and this hash: the MD5 of the file's bytes
        try (InputStream in = AutoUploadFileLoader.class.getResourceAsStream("/jaltenix/core/ui/uploaddata/CSS_GENERAL_SETTINGS.csv")) {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(in.readAllBytes());
            // %032x pads to 32 hex digits and keeps the leading zeros that BigInteger drops; a
            // digest whose first byte is zero would otherwise print fewer digits.
            assertEquals(String.format("%032x", new BigInteger(1, md5)), new AutoUploadFileLoader("CSS_GENERAL_SETTINGS.csv").getFileHash());
        }
    }

    @Test
    void heldLockIsRefusedUntilUnlocked() {
        // A second lock object on the same name and file is refused while the first holds the
        // lock, and the same key can be taken again once it is unlocked.
        FlexAPILock lock = new FlexAPILock(1, 10L);
        lock.lock("DBPropertiesUpload", "SECURITY_SETTINGS.csv", 600L);
        assertThrows(FlexAPIException.class, () -> new FlexAPILock(1, 10L).lock("DBPropertiesUpload", "SECURITY_SETTINGS.csv", 600L));
        lock.unlock("DBPropertiesUpload", "SECURITY_SETTINGS.csv");
        lock.lock("DBPropertiesUpload", "SECURITY_SETTINGS.csv", 600L);
        lock.unlock("DBPropertiesUpload", "SECURITY_SETTINGS.csv");
    }
}
