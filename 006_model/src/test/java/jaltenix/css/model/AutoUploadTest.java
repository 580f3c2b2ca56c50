package jaltenix.css.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import jaltenix.core.services.services.AutoUploadFileLoader;
import jaltenix.css.model.api.AutoUploadAPI;

import org.junit.jupiter.api.Test;

/**
 * The auto upload of a seed file, as the startup bot joins AutoUploadFileLoader and AutoUploadAPI:
 * the same name and hash loads once, a changed file loads again.
 */
class AutoUploadTest {

    @Test
    void seedFileLoadsOncePerNameAndHash() throws Exception {
        CSSTestServer.actAs("admin");
        String file = "PASSWORD_POLICY.csv";
        AutoUploadFileLoader loader = new AutoUploadFileLoader(file);
        String edited = "SELECT COUNT(*) FROM FF.FLX_DB_PROPERTIES WHERE DB_PROPERTIES_NAME = 'PASSWORD_POLICY' AND DESCRIPTION = 'edited'";
        // Marks every PASSWORD_POLICY row. Only a real reload rewrites DESCRIPTION, so the count
        // of marked rows shows whether the file was loaded.
        CSSTestServer.sql("UPDATE FF.FLX_DB_PROPERTIES SET DESCRIPTION = 'edited' WHERE DB_PROPERTIES_NAME = 'PASSWORD_POLICY'");
        // loaded at startup, so the same name and hash is skipped
        new AutoUploadAPI().autoUploadDBPropertiesData(loader.getCSVFile(), file, loader.getFileHash(), true);
        // All nine rows keep the mark, so nothing was reloaded.
        assertEquals(9L, CSSTestServer.queryLong(edited));
        // a changed file has another hash
        new AutoUploadAPI().autoUploadDBPropertiesData(loader.getCSVFile(), file, "0" + loader.getFileHash(), true);
        assertEquals(0L, CSSTestServer.queryLong(edited));
        // One tracking row comes from the startup load and one from this reload. The skipped call
        // adds none.
        assertEquals(2L, CSSTestServer.queryLong("SELECT COUNT(*) FROM CSS.DATALOAD_TRACK WHERE FILE_NAME = '" + file + "'"));
    }
}
