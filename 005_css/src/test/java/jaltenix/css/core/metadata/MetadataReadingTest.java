/*
 * Checks that MetadataCache reads the plain JSON of TestMetadata and links it. The first test
 * follows fields and their SQL, the Groovy post-process config, the module's license area, the
 * group tree down to the step, and the environment property definitions. The two failure cases
 * change the source before the cache is built. Each expects a MetadataReadException with an
 * informative message.
 */
package jaltenix.css.core.metadata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jaltenix.css.TestMetadata;
import jaltenix.css.core.metadata.cache.MetadataCache;
import jaltenix.css.core.metadata.exception.MetadataReadException;
import jaltenix.css.core.metadata.pojo.ModuleStep;
import jaltenix.css.core.metadata.pojo.ModuleStepField;
import jaltenix.css.core.metadata.pojo.translationprocess.GroovyTranslationProcessConfig;

import org.junit.jupiter.api.Test;

class MetadataReadingTest {

    @Test
    void plainMetadataIsReadAndLinked() {
        MetadataCache cache = new MetadataCache(new TestMetadata(), "internal-key");

        ModuleStep step = cache.getModuleStep("GL", "ACCT");
        ModuleStepField account = step.getBaseTopLevelStepObject().getFields().get(0);
        // getFieldSqls is a nested list. Its first inner list's first entry holds the select text
        // taken from the JSON fieldSqls string.
        assertEquals("a.account", account.getFieldSqls().get(0).get(0).getSelectSql());
        assertInstanceOf(GroovyTranslationProcessConfig.class,
                step.getBaseTopLevelStepObject().getFields().get(1).getTranslationProcess().getPostProcess().getConfig());
        assertEquals("FINANCIALS", cache.getModule("GL").getLicenseArea());
        // Walks from FIN to module GL and its first step, so group, module and step files must be
        // linked by code.
        assertEquals("Accounts", cache.getModuleGroups(true).getSubModuleGroup("FIN").getModules().get(0).getModuleSteps().get(0).getName());
        assertEquals("JDBC URL", cache.getEnvironmentPropertyDefinitionByCode("CSSORACLEEBS_JDBC_URL").getName());
    }

    @Test
    void encryptedMetadataIsRefused() {
        TestMetadata source = new TestMetadata();
        // Adding an encrypted variant must fail construction, even though the plain file is still
        // present.
        source.mFiles.put("Modules.json.enc", "cipher text");

        MetadataReadException e = assertThrows(MetadataReadException.class, () -> new MetadataCache(source, "internal-key"));
        assertTrue(e.getMessage().contains("Encrypted metadata cannot be read"), e.getMessage());
    }

    @Test
    void missingFileIsReported() {
        TestMetadata source = new TestMetadata();
        // A required file that is missing fails construction, and the message must name that file.
        source.mFiles.remove("RunOptions.json");

        MetadataReadException e = assertThrows(MetadataReadException.class, () -> new MetadataCache(source, "internal-key"));
        assertTrue(e.getMessage().contains("not found") && e.getMessage().contains("RunOptions.json"), e.getMessage());
    }
}
