/*
 * Runs the Oracle Cloud migration operation end to end. Each test builds a
 * MigrationExecutionContext, stages it with plan XML in its own execution root, and runs
 * PluginLauncher in a child JVM. It then checks the saved PluginResult, the files in
 * output/result.zip, and the rows that sCloud returns for SQL queries. sCloud and the target data
 * source are created once and shared by all tests. Each context gets a new execution id, so every
 * test works in its own folder.
 */
package jaltenix.css.oracle.cloud;

import jaltenix.css.migration.MigrationExecutionContext;
import jaltenix.css.oracle.cloud.environment.OracleCloudEnvironment;
import jaltenix.css.plugin.PluginLauncher;
import jaltenix.css.plugin.PluginResult;
import jaltenix.css.plugin.SerializationUtil;
import jaltenix.css.plugin.input.MigrationStepErrorPolicy;
import jaltenix.css.plugin.input.PluginDataSourceInput;
import jaltenix.css.plugin.input.PluginDataSourceTypeEnum;
import jaltenix.css.plugin.input.PluginStepMigrationInput;
import jaltenix.css.plugin.input.PluginStepMigrationRecordData;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.oraclecloud.OracleCloudStandIn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Runs the Oracle Cloud migration jobs as the server does: an execution root with the plan data in
 * input/ and the migration context in internal/context.ser, then PluginLauncher in its own JVM
 * against the Oracle Cloud stand-in, then what it leaves behind there and in the stand-in.
 */
class CSSOracleCloudMigrateOperationTest {

    /**
     * Static, so one folder holds the work folders of every test in the class.
     */
    @TempDir
    static Path sApplicationRoot;
    private static OracleCloudStandIn sCloud;
    private static PluginDataSourceInput sTarget;
    /**
     * Counter for execution ids; it is incremented before use, so the first context gets id 1.
     */
    private static int sExecutions;

    @BeforeAll
    static void startCloud() throws Exception {
        // Uses the port from the system property named by PORT_SETTING, or 0 when that property is
        // not set.
        sCloud = new OracleCloudStandIn(Integer.getInteger(OracleCloudStandIn.PORT_SETTING, 0));
        sTarget = new PluginDataSourceInput();
        sTarget.setSourceId(1L);
        sTarget.setName("Cloud TEST");
        sTarget.setType(PluginDataSourceTypeEnum.ENVIRONMENT);
        sTarget.setSortNumber(1);
        // Map.of gives an immutable map, so the properties are copied into a HashMap. The URL ends
        // in a slash; getFullUrl drops it before adding a resource.
        sTarget.setProperties(new HashMap<>(Map.of(OracleCloudEnvironment.CSSORACLECLOUD_INSTANCE_URL, sCloud.getUrl() + "/",
                OracleCloudEnvironment.CSSORACLECLOUD_USERNAME, "CSS.MIGRATION", OracleCloudEnvironment.CSSORACLECLOUD_PASSWORD, "Welcome1")));
        // The server sets an environment up when it is registered: the generic BI report goes into the catalog.
        new OracleCloudEnvironment(sTarget.getName(), sTarget.getProperties()).setup();
    }

    @AfterAll
    static void stopCloud() throws Exception {
        sCloud.close();
    }

    @Test
    void browserStepsCreatePaymentTerms() throws Exception {
        // NONE is the error policy, with a single AP step.
        MigrationExecutionContext context = context(MigrationStepErrorPolicy.NONE, step("AP", "AP_PAYMENT_TERMS"));
        // The server turns the LANGUAGE run option into this token; the flexfield lookups read it.
        context.addReplacementToken("Language", "US");
        // NET30 carries a cutoff day and a descriptive flexfield written as label: value lines.
        // NET45 has neither, so the query expects '-' for its cutoff day and two spaces for its
        // flexfield concatenation.
        Path root = stage(context, Map.of("AP-AP_PAYMENT_TERMS.xml", """
                <PLAN><PAYMENT_TERMS><NAME>NET30</NAME><DESCRIPTION>Net 30 days</DESCRIPTION><CUTOFF_DAY>25</CUTOFF_DAY>
                <DESCRIPTIVE_FLEXFIELD>Term Type: Discount Terms
                Approval Code: A1
                Discount Category: EARLY</DESCRIPTIVE_FLEXFIELD></PAYMENT_TERMS>
                <PAYMENT_TERMS><NAME>NET45</NAME><DESCRIPTION>Net 45 days</DESCRIPTION></PAYMENT_TERMS></PLAN>"""));
        assertSucceeded(root);
        // The flexfield comes back as stored codes: Discount Terms becomes DISCOUNT, followed by
        // A1 and EARLY. CREATED_BY is the configured user name for both rows.
        assertEquals(List.of(Map.of("NAME", "NET30", "CUTOFF_DAY", "25", "DFF", "DISCOUNT A1 EARLY", "CREATED_BY", "CSS.MIGRATION"),
                        Map.of("NAME", "NET45", "CUTOFF_DAY", "-", "DFF", "  ", "CREATED_BY", "CSS.MIGRATION")),
                sCloud.query("select name, nvl(to_char(cutoff_day), '-') cutoff_day, attribute_category || ' ' || attribute1 || ' ' || attribute2 dff, "
                        + "created_by from ap_terms_vl where name like 'NET%' order by name"));
    }

    @Test
    void setupCsvFileImported() throws Exception {
        // A single FND step that imports one lookup type with two codes through the setup CSV
        // path.
        Path root = stage(context(MigrationStepErrorPolicy.NONE, step("FND", "FND_STANDARD_LOOKUPS")), Map.of("FND-FND_STANDARD_LOOKUPS.xml",
                lookups("XXJX_SHIP_METHOD", "Shipping Method", "Payables", "AIR", "GROUND")));
        assertSucceeded(root);
        // The module given as Payables is expected to be stored as module key SQLAP on the type.
        assertEquals(List.of(Map.of("LOOKUP_CODE", "AIR", "MODULE_KEY", "SQLAP"), Map.of("LOOKUP_CODE", "GROUND", "MODULE_KEY", "SQLAP")),
                sCloud.query("select v.lookup_code, t.module_key from fnd_lookup_values_vl v, fnd_lookup_types_vl t "
                        + "where t.lookup_type = v.lookup_type and t.lookup_type = 'XXJX_SHIP_METHOD' order by 1"));
        // The setup XML in the outputs must name FND_MANAGE_STANDARD_LOOKUPS and list the CSV
        // attributes in this order.
        String setupXml = text(outputs(root), "ASM_SETUP_CSV_METADATA.xml");
        assertTrue(setupXml.contains("<ObjectShortName>FND_MANAGE_STANDARD_LOOKUPS</ObjectShortName>")
                && setupXml.contains("<XmlAttributeList>LookupType,LookupCode,Meaning,EnabledFlag</XmlAttributeList>"), setupXml);
    }

    @Test
    void hcmDataFileLoadedAndStatusRead() throws Exception {
        Path root = stage(context(MigrationStepErrorPolicy.NONE, step("HCM", "HCM_GRADES")), Map.of("HCM-HCM_GRADES.xml",
                grades("G1", "Grade One", "G2", "", "G3", "Grade Three")));
        // assertRan is used instead of assertSucceeded because the run is expected to end with an
        // exception.
        PluginResult result = assertRan(root);
        // The step is ERROR even though G1 and G3 still load.
        assertEquals("ERROR", stepStatus(result, "HCM"));
        assertTrue(result.getException().getMessage().contains("ORA_IN_ERROR")
                && result.getException().getMessage().contains("[ERROR] Grade.dat Line 3 (Grade): G2 - You must provide a value for the GradeName"),
                result.getException().getMessage());
        assertEquals(List.of(Map.of("GRADE_CODE", "G1"), Map.of("GRADE_CODE", "G3")),
                sCloud.query("select grade_code from per_grades_f_vl where grade_code like 'G%' order by 1"));
        // The METADATA header lists the attributes in the order the MERGE lines use.
        assertTrue(text(outputs(root), ".dat").startsWith("METADATA|Grade|SetCode|GradeCode|GradeName|EffectiveStartDate|ActiveStatus"));
    }

    @Test
    void environmentDataReadThroughBiPublisher() throws Exception {
        // Priority is given with module Global Human Resources, which the written type row is
        // expected to carry as PER.
        Path root = stage(context(MigrationStepErrorPolicy.NONE, step("FND", "FND_STANDARD_LOOKUPS")), Map.of("FND-FND_STANDARD_LOOKUPS.xml",
                lookups("XXJX_PRIORITY", "Priority", "Global Human Resources", "LOW")));
        assertSucceeded(root);
        Map<String, byte[]> outputs = outputs(root);
        // The assertions expect the lookup type to be read from the environment: the user log
        // shows UPDATE, and ORA_FND_STANDARD_LOOKUP_TYPES.csv holds the type row.
        assertTrue(text(outputs, "User Log.html").contains("Record Action: UPDATE"));
        assertTrue(text(outputs, "ORA_FND_STANDARD_LOOKUP_TYPES.csv").contains("XXJX_PRIORITY,Priority,,PER"));
    }

    @Test
    void userLogFileAndStatistics() throws Exception {
        MigrationExecutionContext context = context(MigrationStepErrorPolicy.NONE, step("HCM", "HCM_GRADES"));
        PluginStepMigrationRecordData excluded = new PluginStepMigrationRecordData();
        excluded.setExcluded(true);
        // The record key has the form SET_CODE:COMMON - GRADE_CODE:S2. Excluding it leaves 3
        // records in total and 2 processed, and S2 does not appear in the log.
        context.getMigrationSteps().get(0).getRecordData().put("SET_CODE:COMMON - GRADE_CODE:S2", excluded);
        Path root = stage(context, Map.of("HCM-HCM_GRADES.xml", grades("S1", "Senior One", "S2", "Senior Two", "S3", "Senior Three")));
        assertSucceeded(root);
        String log = text(outputs(root), "User Log.html");
        assertTrue(log.contains("Total Number of Records: 3") && log.contains("Number of Records Processed: 2")
                && log.contains("ORA_SUCCESS") && log.contains("Grade Code: S3") && !log.contains("Grade Code: S2"), log);
    }

    @Test
    void failingRecordStopsTheRunUnderStopOnError() throws Exception {
        MigrationExecutionContext context = context(MigrationStepErrorPolicy.STOP_ON_ERROR, step("AP", "AP_PAYMENT_TERMS"), step("HCM", "HCM_GRADES"));
        // With one step at a time, HCM runs only after AP has ended, so STOP_ON_ERROR can mark it
        // SKIPPED.
        context.setMaxParallelSteps(1);
        // The test expects IMMEDIATE to fail, with a message naming pt1:r1:0:confirm. After that
        // failure, NET60 and grade X1 are expected never to be created.
        Path root = stage(context, Map.of("AP-AP_PAYMENT_TERMS.xml", """
                <PLAN><PAYMENT_TERMS><NAME>IMMEDIATE</NAME></PAYMENT_TERMS><PAYMENT_TERMS><NAME>NET60</NAME></PAYMENT_TERMS></PLAN>""",
                "HCM-HCM_GRADES.xml", grades("X1", "Not loaded")));
        PluginResult result = assertRan(root);
        assertEquals("ERROR", stepStatus(result, "AP"));
        assertEquals("SKIPPED", stepStatus(result, "HCM"));
        assertTrue(result.getException().getMessage().contains("pt1:r1:0:confirm"), result.getException().getMessage());
        // union all returns a row for each of NET60 and X1 that exists; an empty list means
        // neither exists.
        assertTrue(sCloud.query("select 1 from ap_terms_vl where name = 'NET60' union all select 1 from per_grades_f_vl where grade_code = 'X1'")
                .isEmpty());
        // The user log file name starts with the step's name, Payment Terms.
        String log = text(outputs(root), "Payment Terms - User Log.html");
        assertTrue(log.contains("Name: IMMEDIATE") && log.contains("Number of Records With Errors: 1"), log);
    }

    // ---------------------------------------------------------------------------------------------

    private static PluginStepMigrationInput step(String pModule, String pStep) {
        PluginStepMigrationInput step = new PluginStepMigrationInput();
        step.setModuleCode(pModule);
        step.setModuleStepCode(pStep);
        return step;
    }

    /**
     * Each call takes the next execution id, which also names the work folder and the request.
     * Plan id 7 and requester TESTER stay fixed.
     */
    private static MigrationExecutionContext context(MigrationStepErrorPolicy pErrorPolicy, PluginStepMigrationInput... pSteps) {
        MigrationExecutionContext context = new MigrationExecutionContext();
        context.setExecutionId((long) ++sExecutions);
        context.setRequestName("Cloud migration " + sExecutions);
        context.setRequestedBy("TESTER");
        context.setPlanId(7L);
        context.setPlanName("Setup plan");
        context.setErrorPolicy(pErrorPolicy);
        context.setDataSources(new ArrayList<>(List.of(sTarget)));
        context.setMigrationSteps(new ArrayList<>(List.of(pSteps)));
        return context;
    }

    /**
     * Each code is also its own meaning and has ENABLED_FLAG Y. lookups("T", "M", "P", "A") gives
     * one LOOKUP_TYPES element holding one LOOKUP_VALUES element.
     */
    private static String lookups(String pType, String pMeaning, String pModule, String... pCodes) {
        StringBuilder codes = new StringBuilder();
        for (String code : pCodes) {
            codes.append("<LOOKUP_VALUES><LOOKUP_CODE>").append(code).append("</LOOKUP_CODE><MEANING>").append(code)
                    .append("</MEANING><ENABLED_FLAG>Y</ENABLED_FLAG></LOOKUP_VALUES>");
        }
        return "<PLAN><LOOKUP_TYPES><LOOKUP_TYPE>" + pType + "</LOOKUP_TYPE><MEANING>" + pMeaning + "</MEANING><MODULE>" + pModule
                + "</MODULE>" + codes + "</LOOKUP_TYPES></PLAN>";
    }

    /** Grades of set COMMON starting 1 January 2024 (in plan data dates are epoch milliseconds), given as code/name pairs. */
    private static String grades(String... pCodesAndNames) {
        StringBuilder plan = new StringBuilder("<PLAN>");
        // Steps through the arguments two at a time, so an odd count throws
        // ArrayIndexOutOfBoundsException on the last code.
        for (int i = 0; i < pCodesAndNames.length; i += 2) {
            plan.append("<GRADES><SET_CODE>COMMON</SET_CODE><GRADE_CODE>").append(pCodesAndNames[i]).append("</GRADE_CODE><GRADE_NAME>")
                    .append(pCodesAndNames[i + 1]).append("</GRADE_NAME><EFFECTIVE_START_DATE>1704067200000</EFFECTIVE_START_DATE>")
                    .append("<ACTIVE_STATUS>A</ACTIVE_STATUS></GRADES>");
        }
        return plan.append("</PLAN>").toString();
    }

    /**
     * Stages <application root>/work/<execution id> as the server does: the folders, the plan data
     * as input/plan.zip and the serialized context.
     */
    private static Path stage(MigrationExecutionContext pContext, Map<String, String> pPlanFiles) throws IOException {
        // Execution id 3 is staged under <application root>/work/3.
        Path root = sApplicationRoot.resolve("work/" + pContext.getExecutionId());
        for (String dir : List.of("input", "internal", "output", "temp")) {
            Files.createDirectories(root.resolve(dir));
        }
        // putNextEntry closes the previous entry, and closing the stream finishes the last one, so
        // entries need no closeEntry call here.
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(root.resolve("input/plan.zip")))) {
            for (Map.Entry<String, String> file : pPlanFiles.entrySet()) {
                zip.putNextEntry(new ZipEntry(file.getKey()));
                zip.write(file.getValue().getBytes(StandardCharsets.UTF_8));
            }
        }
        SerializationUtil.getInstance().serialize(pContext, root.resolve("internal/context.ser").toFile());
        return root;
    }

    /** Runs PluginLauncher on the execution root in a new JVM and returns the result it saved. */
    private static PluginResult assertRan(Path pRoot) throws Exception {
        // Uses the same java binary and class path as the test JVM. The arguments are the
        // operation class and the execution root. Output and errors go to plugin.log in that root,
        // which the assertion messages show.
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"),
                PluginLauncher.class.getName(), CSSOracleCloudMigrateOperation.class.getName(), pRoot.toString())
                .directory(pRoot.toFile()) // as the server's execute script, which runs in the execution's folder
                .redirectErrorStream(true).redirectOutput(pRoot.resolve("plugin.log").toFile()).start();
        // A run that takes longer than five minutes fails the test.
        assertTrue(process.waitFor(5, TimeUnit.MINUTES), "plugin process did not end");
        // Exit code 0 is required even in the tests where a step fails, because step errors come
        // back in the saved result.
        assertEquals(0, process.exitValue(), () -> log(pRoot));
        PluginResult result = (PluginResult) SerializationUtil.getInstance().deserialize(pRoot.resolve("internal/result.ser").toFile());
        // Every run must report STEP_STATUS, which stepStatus reads.
        assertNotNull(result.getOutputs().get("STEP_STATUS"), () -> log(pRoot));
        return result;
    }

    private static void assertSucceeded(Path pRoot) throws Exception {
        PluginResult result = assertRan(pRoot);
        // The message lambda runs only when the assertion fails, that is, when getException is not
        // null.
        assertNull(result.getException(), () -> result.getException().getMessage() + "\n" + log(pRoot));
    }

    /** The status of the step of a module in the STEP_STATUS output. */
    private static String stepStatus(PluginResult pResult, String pModule) {
        // STEP_STATUS is a JSON object with one key per step. The first key that contains the
        // module code wins; when no key matches, orElseThrow fails.
        JSONObject steps = new JSONObject(pResult.getOutputs().get("STEP_STATUS").getValue().toString());
        return steps.keySet().stream().filter(key -> key.contains(pModule)).map(key -> steps.getJSONObject(key).getString("status"))
                .findFirst().orElseThrow();
    }

    private static String log(Path pRoot) {
        try {
            // Returns the error text instead of throwing, so this can feed assertion messages.
            return Files.readString(pRoot.resolve("plugin.log"));
        } catch (IOException e) {
            return e.toString();
        }
    }

    /** The files in output/result.zip by name, including those in the zips of the step folders. */
    private static Map<String, byte[]> outputs(Path pRoot) throws IOException {
        // LinkedHashMap keeps the order of the zip entries, which text relies on to pick the first
        // match.
        Map<String, byte[]> outputs = new LinkedHashMap<>();
        try (InputStream in = Files.newInputStream(pRoot.resolve("output/result.zip"))) {
            unzip(in, outputs);
        }
        return outputs;
    }

    private static void unzip(InputStream pZip, Map<String, byte[]> pOutputs) throws IOException {
        ZipInputStream zip = new ZipInputStream(pZip);
        for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
            // readAllBytes on a ZipInputStream reads only the current entry.
            byte[] content = zip.readAllBytes();
            // Nested zips are unpacked recursively into the same map.
            if (entry.getName().endsWith(".zip")) {
                unzip(new ByteArrayInputStream(content), pOutputs);
            } else {
                // Keys are bare file names, so a later file with the same name replaces an earlier
                // one.
                pOutputs.put(Path.of(entry.getName()).getFileName().toString(), content);
            }
        }
    }

    /** The text of the first output whose name ends with the suffix. */
    private static String text(Map<String, byte[]> pOutputs, String pNameSuffix) {
        // When nothing matches, the AssertionError lists every output name.
        return pOutputs.entrySet().stream().filter(e -> e.getKey().endsWith(pNameSuffix)).findFirst()
                .map(e -> new String(e.getValue(), StandardCharsets.UTF_8)).orElseThrow(() -> new AssertionError(pNameSuffix + " in " + pOutputs.keySet()));
    }
}
