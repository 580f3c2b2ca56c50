/*
 * An in-memory metadata source. getMetadataStream serves each file from the mFiles map as UTF-8
 * bytes, and gives null for a name it does not hold. The map is public and mutable, so a test can
 * add, replace or remove files before passing the source to the metadata reader. Together the
 * files describe group FIN under ROOT with module GL, its setup group with the single step ACCT,
 * and one environment property.
 */
package jaltenix.css;

import jaltenix.css.core.metadata.cache.IMetadataSource;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Plain-JSON metadata held in memory: module GL with the step ACCT (accounts), read from gl_accounts.
 */
public class TestMetadata implements IMetadataSource {

    /**
     * In ACCT, the :ACC token in from maps through stepSqlTables to GL.gl_accounts, and :Language
     * is left for replacement at run time. DESCRIPTION has a Groovy post-process that upper-cases
     * it, which is why reports show RECEIVABLES. The ACCOUNT field is marked identifying and
     * compared.
     */
    public final Map<String, String> mFiles = new HashMap<>(Map.of(
            "Modules.json", "[{\"code\": \"GL\", \"name\": \"General Ledger\"}]",
            "ModuleGroups.json", """
                    [{"code": "ROOT", "name": "All", "moduleGroups": [
                      {"code": "FIN", "name": "Financials", "licenseArea": "FINANCIALS", "modules": [{"code": "GL"}]}]}]""",
            "EntityTypes.json", "[]",
            "FilterSqls.json", "[]",
            "RunOptions.json", "[{\"code\": \"ROOT\", \"name\": \"Run Options\"}]",
            "UserPreferences.json", "[{\"code\": \"ROOT\", \"name\": \"Preferences\"}]",
            "EnvironmentProperties.json", "[{\"code\": \"CSSORACLEEBS_JDBC_URL\", \"name\": \"JDBC URL\", \"dataType\": \"String\"}]",
            "ModuleSteps-GL.json", """
                    {"code": "GL", "moduleStepGroups": [{"code": "SETUP", "name": "Setup", "groupSteps": [{"code": "ACCT"}]}],
                     "moduleSteps": [{"code": "ACCT", "name": "Accounts", "baseModule": "GL", "baseTopLevelStep": "ACCT"}]}""",
            "GL/BaseModuleStep-GL-ACCT.json", """
                    {"code": "ACCT", "name": "Accounts",
                     "fields": [
                       {"code": "ACCOUNT", "name": "Account", "dataType": "String", "identifying": "I", "comparison": "C", "fieldSqls": "a.account"},
                       {"code": "DESCRIPTION", "name": "Description", "dataType": "String", "fieldSqls": "a.description",
                        "translationProcess": {"postProcess": {"scriptType": "GROOVY", "config": {"groovyScript": "DESC.toUpperCase()"},
                          "parameters": [{"code": "DESC", "type": "Field", "value": "DESCRIPTION"}]}}}],
                     "stepSql": [{"from": ":ACC a", "where": "a.language = :Language", "order": "a.account",
                       "stepSqlTables": [{"code": "ACC", "alias": "a", "derivedTables": [{"schema": "GL", "objectName": "gl_accounts"}]}],
                       "createdBy": "a.created_by", "creationDate": "a.creation_date",
                       "lastUpdatedBy": "a.last_updated_by", "lastUpdateDate": "a.last_update_date", "inactive": "a.inactive"}]}"""));

    @Override
    public InputStream getMetadataStream(String fileName) {
        String content = mFiles.get(fileName);
        // A fresh stream is built on every call, so repeated reads of one file each start at its
        // beginning. An unknown name gives null, and the caller decides how to report it.
        return content == null ? null : new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));
    }
}
