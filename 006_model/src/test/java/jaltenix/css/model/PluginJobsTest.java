package jaltenix.css.model;

import static jaltenix.css.model.CSSTestServer.ADMIN_PASSWORD;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jaltenix.core.credential.jdbc.entities.CredentialInputDBRow;
import jaltenix.core.dataaccess.exceptions.FlexSecurityViolationException;
import jaltenix.css.model.api.CSSAPITransaction;
import jaltenix.css.model.api.EnvironmentAPI;
import jaltenix.css.model.api.ExecutionOutputFilesAPI;
import jaltenix.css.model.api.PlanStepAPI;
import jaltenix.css.model.api.ProcessDefinitionAPI;
import jaltenix.css.model.api.RunSettingsAPI;
import jaltenix.css.model.enums.CSSApplicationTypeEnum;
import jaltenix.css.model.integration.artifactrepository.ArtifactMetadata;
import jaltenix.css.model.integration.artifactrepository.ArtifactRepositoryIntegrationFactory;
import jaltenix.css.model.integration.artifactrepository.ArtifactRepositoryInteraction;
import jaltenix.css.model.integration.artifactrepository.ArtifactRepositoryInteractionType;
import jaltenix.css.model.jdbc.entities.EnvironmentPropertyDBRow;
import jaltenix.css.model.plan.download.PlanDownloadOption;
import jaltenix.css.model.pojo.EnvironmentDataObject;
import jaltenix.css.model.pojo.EnvironmentPropertyDataObject;
import jaltenix.css.model.pojo.EnvironmentWithPermissions;
import jaltenix.css.model.pojo.ProcessDefinitionWithScope;
import jaltenix.css.model.pojo.RunSettingsDataObject;
import jaltenix.css.plugin.input.PluginStepInput;
import jaltenix.css.report.orchestration.CSSRunTypeEnum;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.oraclecloud.OracleCloudStandIn;

/**
 * The jobs that reach plugins and target environments, against the server started with the plugin
 * zips that 007_cloud and 008_ebs build (see the pom's "plugin-jobs" run): over GraphQL where the
 * code gives a graph, else as calls into the running server's APIs. An H2 database seeded like
 * 008_ebs's test stands in for the EBS environment, the Oracle Cloud stand-in for the cloud one.
 */
class PluginJobsTest {

    /**
     * Credentials in user:password form, passed with every GraphQL post, built from the admin user
     * and the test server's admin password.
     */
    private static final String ADMIN = "admin:" + ADMIN_PASSWORD;
    /**
     * Opened in createEnvironments and closed in stopCloud; the migration test queries it directly
     * to see what reached the cloud side.
     */
    private static OracleCloudStandIn sCloud;
    /**
     * Kept so later tests can register more EBS environments on the same seeded database.
     */
    private static String sEbsUrl;
    /**
     * Id of the EBS DEV environment, used as the environment or data source of the EBS queries.
     */
    private static Long sEbs;
    /**
     * Id of the Cloud TEST environment, the migration target and the source of the cloud run
     * options.
     */
    private static Long sCloudEnvironment;

    @BeforeAll
    static void createEnvironments() throws Exception {
        // Sets the user that the in-process EnvironmentAPI calls below run as.
        CSSTestServer.actAs("admin");
        // A file URL rather than an in-memory one, so the server opens the same database by this
        // URL; MODE=Oracle accepts Oracle-style SQL, and NON_KEYWORDS=VALUE lets VALUE serve as a
        // plain identifier.
        String url = sEbsUrl = "jdbc:h2:file:" + new File(CSSTestServer.ROOT, "ebs/DEV").getAbsolutePath() + ";MODE=Oracle;NON_KEYWORDS=VALUE";
        try (Connection connection = DriverManager.getConnection(url, "APPS", "apps"); Statement statement = connection.createStatement()) {
            // The script path is resolved against the working directory, so the tests must run
            // from the module folder beside 008_ebs.
            statement.execute("RUNSCRIPT FROM '../008_ebs/src/test/resources/ebs-seed.sql'");
        }
        // URL and user name go in as plain properties, while the password code and value are
        // passed apart so environment() stores them as a credential.
        sEbs = environment("EBS DEV", CSSApplicationTypeEnum.ORACLE_EBS, Map.of("CSSORACLEEBS_JDBC_URL", url, "CSSORACLEEBS_DB_USERNAME", "APPS"),
                "CSSORACLEEBS_DB_PASSWORD", "apps");
        // Takes the port from the system property and falls back to 0 when the property is absent;
        // the actual address is then read back through getUrl.
        sCloud = new OracleCloudStandIn(Integer.getInteger(OracleCloudStandIn.PORT_SETTING, 0));
        sCloudEnvironment = environment("Cloud TEST", CSSApplicationTypeEnum.ORACLE_CLOUD, Map.of("CSSORACLECLOUD_INSTANCE_URL", sCloud.getUrl() + "/",
                "CSSORACLECLOUD_USERNAME", "CSS.MIGRATION"), "CSSORACLECLOUD_PASSWORD", "Welcome1");
    }

    @AfterAll
    static void stopCloud() throws Exception {
        sCloud.close();
    }

    /**
     * An environment as it is registered: tested with its properties (which sets it up), then
     * created with the default permissions. The code has no API that stores environment
     * properties, so their rows (the password in a credential) are written here.
     */
    private static Long environment(String pName, CSSApplicationTypeEnum pType, Map<String, String> pProperties, String pPasswordCode,
            String pPassword) throws Exception {
        // Not security-overridden and active, so it is created with default permissions.
        EnvironmentWithPermissions environment = new EnvironmentWithPermissions();
        environment.setName(pName);
        environment.setApplicationType(pType);
        environment.setSecurityOverridden(false);
        environment.setIsActive(true);
        // A mutable copy, because the Map.of argument is immutable and has no fixed order; the
        // password is appended after the plain properties.
        Map<String, String> properties = new LinkedHashMap<>(pProperties);
        properties.put(pPasswordCode, pPassword);
        // The properties in the form testConnection expects, used only for the pre-creation check.
        List<EnvironmentPropertyDataObject> values = new ArrayList<>();
        properties.forEach((code, value) -> {
            EnvironmentPropertyDataObject property = new EnvironmentPropertyDataObject();
            property.setPropertyCode(code);
            property.setPropertyValue(value);
            values.add(property);
        });
        EnvironmentAPI api = new EnvironmentAPI();
        // The connection test must pass before anything is created; the environment name is the
        // failure message.
        assertTrue(api.testConnection(environment, values).isSuccess(), pName);
        // Property rows need this id, so they are written only after creation.
        Long id = api.createEnvironmentWithPermissions(environment).getEnvironmentId();
        try (CSSAPITransaction transaction = new CSSAPITransaction("environmentProperties")) {
            for (Map.Entry<String, String> entry : properties.entrySet()) {
                // The new row's environmentPropertyId is already set before insert, because it is
                // read below as the credential key.
                EnvironmentPropertyDBRow row = EnvironmentPropertyDBRow.getTableDef().createNewRow(transaction);
                row.setEnvironmentId(id);
                row.setPropertyCode(entry.getKey());
                if (entry.getKey().equals(pPasswordCode)) {
                    // The secret gets the property row's own id as its credential id, so the two
                    // rows share one key.
                    CredentialInputDBRow secret = CredentialInputDBRow.getTableDef().createNewRow(transaction);
                    secret.setCredentialId(row.getEnvironmentPropertyId());
                    secret.setInputName(entry.getKey());
                    secret.setInputValue(entry.getValue());
                    secret.insert(transaction);
                    // Points the property at the credential instead of holding a value; that is
                    // how the password is later read back through getEnvironmentWithProperties.
                    row.setCredentialId(row.getEnvironmentPropertyId());
                } else {
                    row.setPropertyValue(entry.getValue());
                }
                // Inserted after its credential row, so the credential it points to already exists
                // in the transaction.
                row.insert(transaction);
            }
            // One commit covers every property and credential row of this environment.
            transaction.commit();
        }
        return id;
    }

    /**
     * Sends the text as the query field of a JSON body and returns only the data object; tests
     * that expect an error response post directly instead.
     */
    private static JSONObject graphql(String pQuery) throws Exception {
        HttpResponse<String> response = CSSTestServer.post("graphql", ADMIN, new JSONObject().put("query", pQuery).toString());
        assertEquals(200, response.statusCode(), response.body());
        JSONObject result = new JSONObject(response.body());
        // Any errors entry fails the test even when partial data came back, with the body as the
        // message.
        assertTrue(!result.has("errors"), response.body());
        return result.getJSONObject("data");
    }

    @Test
    void environmentsCreatedAndTested() throws Exception {
        CSSTestServer.actAs("admin");
        EnvironmentAPI api = new EnvironmentAPI();
        // Reading the password back proves the property-to-credential link written in
        // environment() resolves to the stored value.
        assertEquals("apps", api.getEnvironmentWithProperties(sEbs).getProperties().get("CSSORACLEEBS_DB_PASSWORD"));
        // Tests by id, so the server uses the stored properties rather than ones supplied by the
        // caller.
        assertTrue(api.testConnection(sEbs).isSuccess());
        assertTrue(api.testConnection(sCloudEnvironment).isSuccess());
        // (other tests add EBS environments of their own)
        List<String> ebs = api.getEnvironmentsByApplicationType(CSSApplicationTypeEnum.ORACLE_EBS).stream().map(EnvironmentDataObject::getName).toList();
        // Checks containment rather than an exact list, since other environments of the same type
        // may exist, and shows that the cloud environment is filtered out.
        assertTrue(ebs.contains("EBS DEV") && !ebs.contains("Cloud TEST"), ebs.toString());
    }

    @Test
    void environmentStatusesAndEntityValuesAsTheUserWhoAsks() throws Exception {
        CSSTestServer.actAs("admin");
        // All three environments point at the one seeded database with identical properties.
        Map<String, String> properties = Map.of("CSSORACLEEBS_JDBC_URL", sEbsUrl, "CSSORACLEEBS_DB_USERNAME", "APPS");
        Long uat = environment("EBS UAT", CSSApplicationTypeEnum.ORACLE_EBS, properties, "CSSORACLEEBS_DB_PASSWORD", "apps");
        Long sit = environment("EBS SIT", CSSApplicationTypeEnum.ORACLE_EBS, properties, "CSSORACLEEBS_DB_PASSWORD", "apps");
        Long old = environment("EBS OLD", CSSApplicationTypeEnum.ORACLE_EBS, properties, "CSSORACLEEBS_DB_PASSWORD", "apps");
        // the database password of EBS OLD has changed since it was registered
        CSSTestServer.sql("UPDATE FF.FLX_CREDENTIAL_INPUT SET INPUT_VALUE = 'changed' WHERE CREDENTIAL_ID = (SELECT CREDENTIAL_ID FROM CSS.ENVIRONMENT_PROPERTY"
                + " WHERE ENVIRONMENT_ID = " + old + " AND PROPERTY_CODE = 'CSSORACLEEBS_DB_PASSWORD')");

        // environments not cached yet, each loaded on a thread of its own
        JSONArray values = graphql("{ cssEntityValues(applicationType: ORACLE_EBS, entityTypeCodes: [\"CALENDAR\"], pEnvironmentIds: [" + uat + ", " + sit + ", " + uat
                + ", " + sit + "]) { environmentId entityValues { name } } }").getJSONArray("cssEntityValues");
        // Results come back one per requested id, in request order and with duplicates kept: for i
        // = 0 to 3, i % 2 gives 0, 1, 0, 1, so uat, sit, uat, sit.
        for (int i = 0; i < 4; i++) {
            assertEquals((i % 2 == 0 ? uat : sit) + " [{\"name\":\"Accounting\"},{\"name\":\"Fiscal\"}]",
                    values.getJSONObject(i).getLong("environmentId") + " " + values.getJSONObject(i).getJSONArray("entityValues"));
        }

        CSSTestServer.actAs("admin");
        Map<Long, String> statuses = new LinkedHashMap<>();
        // Status and message are joined into one string per id, so a null message shows as the
        // word null.
        new EnvironmentAPI().getEnvironmentStatusesIN(List.of(uat, old)).forEach(status -> statuses.put(status.getEnvironmentId(), status.getStatus() + " " + status.getMessage()));
        assertEquals("HEALTHY null", statuses.get(uat));
        // The unhealthy message must equal what a fresh testConnection of OLD reports, computed by
        // a second call.
        assertEquals("UNHEALTHY " + new EnvironmentAPI().testConnection(old).getMessage(), statuses.get(old));
    }

    @Test
    void metadataBrowsing() throws Exception {
        // Five root fields in one request; the second cssRunOptions needs the alias
        // cloudRunOptions, since GraphQL needs an alias to select one field twice.
        JSONObject data = graphql("{ cssModules(applicationType: ORACLE_CLOUD, withSteps: false) { code licenseArea }"
                + " cssModule(applicationType: ORACLE_EBS, moduleCode: \"GL\") { moduleSteps { code } }"
                + " cssRunOptions(applicationType: ORACLE_EBS, environmentId: " + sEbs + ") { subGroupObjects { options { code evaluatedListData { value } } } }"
                + " cloudRunOptions: cssRunOptions(applicationType: ORACLE_CLOUD, environmentId: " + sCloudEnvironment + ") { subGroupObjects { options { code evaluatedListData { value } } } }"
                + " cssUserAvailableModules }");
        // Each cloud module is given with its licence area, in the order shown.
        assertEquals("[{\"code\":\"AP\",\"licenseArea\":\"FINANCIALS\"},{\"code\":\"FND\",\"licenseArea\":\"FOUNDATION\"},{\"code\":\"HCM\",\"licenseArea\":\"HCM\"}]",
                data.getJSONArray("cssModules").toString());
        // The GL steps come in this order.
        assertEquals("[{\"code\":\"GL_JE_SOURCES\"},{\"code\":\"GL_CALENDAR_PERIODS\"}]", data.getJSONObject("cssModule").getJSONArray("moduleSteps").toString());
        // the languages installed in the EBS environment, and in the Oracle Cloud one
        assertEquals("{\"code\":\"LANGUAGE\",\"evaluatedListData\":[{\"value\":\"US\"},{\"value\":\"F\"}]}",
                data.getJSONObject("cssRunOptions").getJSONArray("subGroupObjects").getJSONObject(1).getJSONArray("options").getJSONObject(0).toString());
        assertEquals("{\"code\":\"LANGUAGE\",\"evaluatedListData\":[{\"value\":\"US\"}]}",
                data.getJSONObject("cloudRunOptions").getJSONArray("subGroupObjects").getJSONObject(0).getJSONArray("options").getJSONObject(0).toString());
        // the default licence grants the area NONE of Oracle Cloud only, which no shipped module has
        assertEquals(Map.of("ORACLE_CLOUD", List.of(), "ORACLE_EBS", List.of()), data.getJSONObject("cssUserAvailableModules").toMap());
    }

    /**
     * Creates a plan with one step at sequence 1 in language US and returns its id; pName, pModule
     * and pStep are spliced into the query unescaped, so they must not contain double quotes or
     * backslashes.
     */
    private static long createPlan(String pName, CSSApplicationTypeEnum pType, String pModule, String pStep) throws Exception {
        return graphql("mutation { createPlan(input: {name: \"" + pName + "\", applicationType: " + pType + ", language: \"US\", steps: [{moduleCode: \""
                + pModule + "\", stepCode: \"" + pStep + "\", sequenceNum: 1}]}) { planId } }").getJSONObject("createPlan").getLong("planId");
    }

    /**
     * A workbook laid out as the Excel upload reads it: a sheet named after the step, row 0 the
     * names of the step and its sub-steps over their columns, row 1 the fields, then the records.
     */
    @SafeVarargs
    private static File workbook(String pSheet, List<Map.Entry<String, Integer>> pStepColumns, List<String>... pRows) throws Exception {
        // Created under the server root with a unique name.
        File file = File.createTempFile("plan", ".xlsx", CSSTestServer.ROOT);
        try (Workbook workbook = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(file)) {
            Sheet sheet = workbook.createSheet(pSheet);
            Row steps = sheet.createRow(0);
            int column = 0;
            for (Map.Entry<String, Integer> step : pStepColumns) {
                steps.createCell(column).setCellValue(step.getKey());
                // Merges the header cell across the step's column count: entries of 4 and 3 give
                // columns 0 to 3 and 4 to 6.
                sheet.addMergedRegion(new CellRangeAddress(0, 0, column, column + step.getValue() - 1));
                column += step.getValue();
            }
            // pRows[0] lands in row 1 as the field names, and each later list becomes a record
            // from row 2 on.
            for (int i = 0; i < pRows.length; i++) {
                Row row = sheet.createRow(i + 1);
                for (int j = 0; j < pRows[i].size(); j++) {
                    // All values are written as string cells.
                    row.createCell(j).setCellValue(pRows[i].get(j));
                }
            }
            // Written inside the try, so both the workbook and the stream are closed once the file
            // is complete.
            workbook.write(out);
        }
        return file;
    }

    @Test
    void planStepDataUploadedFromExcelEditedAndDownloaded() throws Exception {
        long planId = createPlan("GL setup", CSSApplicationTypeEnum.ORACLE_EBS, "GL", "GL_JE_SOURCES");
        CSSTestServer.actAs("admin");
        // One step spanning three columns, a field row and two records.
        File excel = workbook("Journal Sources", List.of(Map.entry("Journal Sources", 3)), List.of("Source Key", "Source", "Description"),
                List.of("XXJ_UPLOAD", "Upload", "Uploaded journals"), List.of("XXJ_ADJUST", "Adjust", "Adjustments"));
        // The returned count is the number of records read: two.
        assertEquals(2, new PlanStepAPI().uploadPlanStepDataExcelFile(planId, "GL", "GL_JE_SOURCES", List.of(), excel));

        // lastLoadedBy is the user set by actAs at upload time.
        JSONObject step = graphql("{ plan(id: " + planId + ") { steps { planStepId lastLoadedBy } } }").getJSONObject("plan").getJSONArray("steps").getJSONObject(0);
        assertEquals("admin", step.getString("lastLoadedBy"));
        // The same query runs before and after the edit to compare the DESCRIPTION field.
        String records = "{ planStepData(planId: " + planId + ", planStepId: " + step.getLong("planStepId") + ") { id recordFields } }";
        // Record fields are keyed by upper-case field codes, and the first record is XXJ_UPLOAD.
        assertEquals("Uploaded journals", graphql(records).getJSONArray("planStepData").getJSONObject(0).getJSONObject("recordFields").get("DESCRIPTION"));
        // The record is addressed by field code and key value joined with a colon, and only
        // DESCRIPTION is changed.
        graphql("mutation { updatePlanStepRecordData(planStepId: " + step.getLong("planStepId") + ", recordData: [{recordIdentifier: \"JE_SOURCE_NAME:XXJ_UPLOAD\","
                + " updatedFieldValues: {DESCRIPTION: \"Journals from the upload\"}}]) { planStepId } }");
        assertEquals("Journals from the upload", graphql(records).getJSONArray("planStepData").getJSONObject(0).getJSONObject("recordFields").get("DESCRIPTION"));

        // Set again before the in-process PlanStepAPI calls.
        CSSTestServer.actAs("admin");
        ByteArrayOutputStream xml = new ByteArrayOutputStream();
        // The XML download must already reflect the GraphQL edit.
        new PlanStepAPI().downloadPlanStepDataFile(xml, "GL-GL_JE_SOURCES.xml", planId, "GL", "GL_JE_SOURCES", PlanDownloadOption.XML);
        assertTrue(xml.toString(StandardCharsets.UTF_8).contains("<DESCRIPTION>Journals from the upload</DESCRIPTION>"), xml.toString(StandardCharsets.UTF_8));
        // the Excel file is a report that a plugin process writes from the plan data
        ByteArrayOutputStream xlsx = new ByteArrayOutputStream();
        new PlanStepAPI().downloadPlanStepDataFile(xlsx, "GL-GL_JE_SOURCES.xlsx", planId, "GL", "GL_JE_SOURCES", PlanDownloadOption.EXCEL);
        try (Workbook workbook = WorkbookFactory.create(new ByteArrayInputStream(xlsx.toByteArray()))) {
            // Row 0 holds step names and row 1 field names, so row 2 is the first record; cell 0
            // is the key and cell 2 the description.
            Row row = workbook.getSheet("Journal Sources").getRow(2);
            assertEquals("XXJ_UPLOAD Journals from the upload", row.getCell(0).getStringCellValue() + " " + row.getCell(2).getStringCellValue());
        }
    }

    @Test
    void planMigratedToOracleCloud() throws Exception {
        long planId = createPlan("Cloud lookups", CSSApplicationTypeEnum.ORACLE_CLOUD, "FND", "FND_STANDARD_LOOKUPS");
        CSSTestServer.actAs("admin");
        // Two steps over seven columns, on a sheet whose name matches neither step name.
        File excel = workbook("Lookups", List.of(Map.entry("Standard Lookups", 4), Map.entry("Lookup Codes", 3)),
                List.of("Lookup Type", "Meaning", "Description", "Module", "Lookup Code", "Meaning", "Enabled"),
                List.of("XXJX_CARRIER", "Carrier", "Freight carriers", "Payables", "UPS", "UPS", "Y"),
                List.of("XXJX_CARRIER", "Carrier", "Freight carriers", "Payables", "DHL", "DHL", "Y"));
        // The two rows repeat the same four Standard Lookups values and differ only in the Lookup
        // Codes columns, and the upload counts them as one record.
        assertEquals(1, new PlanStepAPI().uploadPlanStepDataExcelFile(planId, "FND", "FND_STANDARD_LOOKUPS", List.of(), excel));
        long stepId = graphql("{ plan(id: " + planId + ") { steps { planStepId } } }").getJSONObject("plan").getJSONArray("steps").getJSONObject(0).getLong("planStepId");
        // One migration step that takes the uploaded step, with empty data and error policy NONE.
        long migrationId = graphql("mutation { createPlanMigration(input: {planId: " + planId + ", name: \"To cloud\", errorPolicy: NONE,"
                + " steps: [{planStepId: " + stepId + ", sequenceNum: 1, data: {}}]}) { planMigrationId } }").getJSONObject("createPlanMigration").getLong("planMigrationId");
        // a MIGRATION request: the licence check reads only the RUN_STEPS of a request, so it checks the expiry only
        long requestId = graphql("mutation { submitPlanMigration(migrationId: " + migrationId + ", environmentId: " + sCloudEnvironment + ") }").getLong("submitPlanMigration");

        // Starts at READY so the loop runs at least once.
        String status = "READY";
        // Polls every 200 ms for at most 600 rounds, about 120 seconds, and stops as soon as the
        // status leaves the in-progress set.
        for (int i = 0; i < 600 && List.of("READY", "SUBMITTED", "QUEUED", "RUNNING").contains(status); i++) {
            Thread.sleep(200);
            status = graphql("{ requestById(pRequestId: " + requestId + ") { requestStatus } }").getJSONObject("requestById").getString("requestStatus");
        }
        // If the loop ran out, status is still an in-progress value and this fails.
        assertEquals("COMPLETED", status);
        JSONObject execution = graphql("{ requestExecutions(requestId: " + requestId + ") { executionId executionStatus } }").getJSONArray("requestExecutions").getJSONObject(0);
        assertEquals("SUCCESS", execution.getString("executionStatus"));
        long executionId = execution.getLong("executionId");
        // Fetches up to 1000 log messages and searches their JSON text.
        assertTrue(graphql("{ executionLogs(filter: {executionId: {eq: " + executionId + "}}, page: {limit: 1000}) { items { message } } }").toString()
                .contains("Submitted setup CSV import process"));
        assertTrue(graphql("{ executionOutputFiles(executionId: " + executionId + ") { name } }").getJSONArray("executionOutputFiles").toString()
                .contains("\"Standard Lookups - User Log.html\""));
        CSSTestServer.actAs("admin");
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // The output file is fetched by the same name the listing returned.
        new ExecutionOutputFilesAPI().downloadExecutionOutputFile(log, executionId, "Standard Lookups - User Log.html");
        assertTrue(log.toString(StandardCharsets.UTF_8).contains("XXJX_CARRIER"));
        assertEquals(List.of(Map.of("LOOKUP_CODE", "DHL"), Map.of("LOOKUP_CODE", "UPS")),
                sCloud.query("select lookup_code from fnd_lookup_values_vl where lookup_type = 'XXJX_CARRIER' order by 1"));
    }

    @Test
    void ebsReportRefusedByTheDefaultLicence() throws Exception {
        // Posted directly rather than through graphql(), which would fail on the expected errors
        // entry.
        HttpResponse<String> response = CSSTestServer.post("graphql", ADMIN, new JSONObject().put("query", "mutation { createRequest(input: {applicationType: ORACLE_EBS,"
                + " runType: SINGLE_ENVIRONMENT, steps: [{moduleCode: \"GL\", moduleStepCode: \"GL_JE_SOURCES\"}], runOptions: {OUTPUT_FORMAT: \"HTML\"},"
                + " dataSources: [{sourceId: " + sEbs + ", sourceType: ENVIRONMENT, sortNumber: 1}]}) { requestId } }").toString());
        assertTrue(new JSONObject(response.body()).getJSONArray("errors").getJSONObject(0).getString("message").contains("CSSML-10017: Module GL is not licensed."),
                response.body());
        // The refused mutation must have stored no EBS request at all.
        assertEquals(0L, CSSTestServer.queryLong("SELECT COUNT(*) FROM CSS.REQUEST WHERE APPLICATION_TYPE = 'ORACLE_EBS'"));
    }

    @Test
    void debugSqlAsTheLicenceAllows() throws Exception {
        // the default licence's customer is Acme, to whom debug is allowed
        String sql = graphql("{ debugSQL(input: {applicationType: ORACLE_EBS, runType: SINGLE_ENVIRONMENT, steps: [{moduleCode: \"GL\","
                + " moduleStepCode: \"GL_JE_SOURCES\"}]}) }").getJSONObject("debugSQL").getJSONObject("GL_JE_SOURCES").getJSONArray("JE_SOURCES").getString(0);
        // The result is keyed by step code, then table name, to a list of SQL strings; the first
        // one is checked.
        assertTrue(sql.startsWith("select gjs.je_source_name as JE_SOURCE_NAME") && sql.contains("from GL_JE_SOURCES_TL gjs \nwhere gjs.language = 'US'"), sql);
        String cloud = graphql("{ debugSQL(input: {applicationType: ORACLE_CLOUD, runType: SINGLE_ENVIRONMENT, steps: [{moduleCode: \"HCM\","
                + " moduleStepCode: \"HCM_GRADES\"}]}) }").getJSONObject("debugSQL").getJSONObject("HCM_GRADES").getJSONArray("GRADES").getString(0);
        // The same check for a cloud step, whose SQL reads the grades view.
        assertTrue(cloud.startsWith("select pg.set_code as SET_CODE") && cloud.contains("from PER_GRADES_F_VL pg"), cloud);
    }

    @Test
    void runSettingsAndProcessDefinitions() throws Exception {
        CSSTestServer.actAs("admin");
        RunSettingsAPI settingsAPI = new RunSettingsAPI();
        RunSettingsDataObject settings = new RunSettingsDataObject();
        settings.setName("Nightly EBS");
        settings.setApplicationType(CSSApplicationTypeEnum.ORACLE_EBS);
        settings.setSettingsData("{\"OUTPUT_FORMAT\": \"EXCEL\"}");
        // create returns the stored object, whose id is used for the download.
        RunSettingsDataObject created = settingsAPI.create(settings);
        ByteArrayOutputStream json = new ByteArrayOutputStream();
        // The settings are written as bytes that can be uploaded again.
        settingsAPI.downloadRunSettingDataById(created.getRunSettingsId(), json);
        // shared as a file: another user uploads it as his own, and may not change the original
        CSSTestServer.actAs("bob");
        settingsAPI.uploadRunSettingData(new ByteArrayInputStream(json.toByteArray()));
        // The list for user 900102 holds exactly the uploaded copy, with the same name and
        // settings data.
        assertEquals(List.of("Nightly EBS {\"OUTPUT_FORMAT\": \"EXCEL\"}"), settingsAPI.getRunSettingsByUserId(900102L).stream()
                .map(s -> s.getName() + " " + s.getSettingsData()).toList());
        created.setDescription("changed");
        // The original still belongs to admin, so bob's update is refused with code CSSML-00155.
        assertEquals("CSSML-00155", assertThrows(FlexSecurityViolationException.class, () -> settingsAPI.update(created)).getCode());

        CSSTestServer.actAs("admin");
        ProcessDefinitionAPI processAPI = new ProcessDefinitionAPI();
        ProcessDefinitionWithScope definition = new ProcessDefinitionWithScope();
        definition.setName("Weekly GL");
        definition.setApplicationType(CSSApplicationTypeEnum.ORACLE_EBS);
        definition.setRunType(CSSRunTypeEnum.SINGLE_ENVIRONMENT);
        definition.setSteps(List.of(new PluginStepInput("GL", "GL_JE_SOURCES")));
        definition.setRunOptions(Map.of("OUTPUT_FORMAT", "HTML"));
        definition.setSecurityOverridden(false);
        definition.setIsActive(true);
        // Created with scope; the stored copy is read back to check steps and run options.
        Long id = processAPI.createProcessDefinitionWithScope(definition).getProcessDefinitionId();
        ProcessDefinitionWithScope stored = processAPI.getProcessDefinitionWithScope(id);
        assertEquals("GL_JE_SOURCES HTML", stored.getSteps().get(0).getModuleStepCode() + " " + stored.getRunOptions().get("OUTPUT_FORMAT"));
        stored.setRunOptions(Map.of("OUTPUT_FORMAT", "EXCEL"));
        // The update returns the stored definition with the replaced run options.
        assertEquals("EXCEL", processAPI.updateProcessDefinitionWithScope(stored).getRunOptions().get("OUTPUT_FORMAT"));
        processAPI.delete(id);
        // deleted definitions stay, flagged
        assertTrue(processAPI.getProcessDefinitionWithScope(id).getDeleted());
        // a migration writes no output document, so its definition takes no output format
        definition.setRunType(CSSRunTypeEnum.MIGRATION);
        // The definition still carries the OUTPUT_FORMAT run option set above, so switching it to
        // MIGRATION makes creation throw.
        assertThrows(IllegalArgumentException.class, () -> processAPI.createProcessDefinitionWithScope(definition));
    }

    @Test
    void artifactsOfIdsSharingDigitsStayApart() throws Exception {
        // The default repository's interaction for execution files.
        ArtifactRepositoryInteraction artifacts = ArtifactRepositoryIntegrationFactory.singleton().getDefault()
                .getInteraction(ArtifactRepositoryInteractionType.EXECUTION_FILES);
        // 1234 is a digit prefix of 12340, so a lookup that matched ids by prefix would mix their
        // files.
        for (long id : List.of(1234L, 12340L)) {
            File folder = new File(CSSTestServer.ROOT, "saved-" + id);
            // mkdirs returns false if the folder already exists, so a folder left from an earlier
            // run fails this assertion.
            assertTrue(folder.mkdirs());
            Files.writeString(new File(folder, id + ".txt").toPath(), "output of " + id);
            // Saves the folder's one file under the given id.
            artifacts.save(id, folder);
        }
        // Listing 1234 must return only its own file, not 12340.txt.
        assertEquals(List.of("1234.txt"), artifacts.list(1234L).stream().map(ArtifactMetadata::getName).toList());
    }
}
