/*
 * Integration tests that drive the Oracle EBS report operation end to end. Each test builds a
 * ReportExecutionContext with context(), and stage() writes it under work/<execution id>. launch()
 * then starts a separate JVM whose exit code, result.ser or exception.ser, and output/result.zip
 * are checked. The DEV and PROD databases are built once and shared by every test, which only read
 * them. One test instead builds the environment and metadata in this JVM by reflection, the way
 * the server does, and calls them directly.
 */
package jaltenix.css.oracle.ebs;

import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.metadata.cache.IMetadataSource;
import jaltenix.css.core.metadata.cache.MetadataCache;
import jaltenix.css.core.metadata.pojo.ModuleStep;
import jaltenix.css.core.metadata.pojo.RunOption;
import jaltenix.css.plugin.PluginLauncher;
import jaltenix.css.plugin.PluginResult;
import jaltenix.css.plugin.SerializationUtil;
import jaltenix.css.plugin.input.PluginDataSourceInput;
import jaltenix.css.plugin.input.PluginDataSourceTypeEnum;
import jaltenix.css.plugin.input.PluginProcessInput;
import jaltenix.css.plugin.input.PluginStepInput;
import jaltenix.css.report.ReportExecutionContext;
import jaltenix.css.report.orchestration.CSSRunTypeEnum;
import jaltenix.css.report.process.input.ModuleEntity;
import jaltenix.ff.common.core.exceptions.FlexCheckedException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static jaltenix.css.oracle.ebs.environment.OracleEBSEnvironment.CONNECTION_FACTORY_CLASS_PROPERTY;
import static jaltenix.css.oracle.ebs.environment.OracleEBSEnvironment.CSSORACLEEBS_DB_PASSWORD;
import static jaltenix.css.oracle.ebs.environment.OracleEBSEnvironment.CSSORACLEEBS_DB_USERNAME;
import static jaltenix.css.oracle.ebs.environment.OracleEBSEnvironment.CSSORACLEEBS_JDBC_URL;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Runs the EBS report jobs as the server does: an execution root with internal/context.ser, then
 * PluginLauncher in its own JVM, then the files it leaves behind. Two H2 databases in Oracle mode
 * stand in for the EBS environments DEV and PROD.
 */
class CSSOracleEBSReportOperationTest {

    private static final String H2_DATA_SOURCE = "org.h2.jdbcx.JdbcDataSource";

    /**
     * Static, so every test shares one temporary folder that holds the H2 database files under db/
     * and the execution roots under work/.
     */
    @TempDir
    static Path sApplicationRoot;
    /**
     * Counter for execution ids. Because it is static, ids stay unique across all tests in the
     * class, so no two executions share a work folder.
     */
    private static int sExecutions;
    private static PluginDataSourceInput sDev;
    private static PluginDataSourceInput sProd;

    @BeforeAll
    static void createEnvironments() throws Exception {
        sDev = environment("DEV", 1);
        // PROD starts from the same seed as DEV and then differs in two ways: the HIGH lookup
        // reads "Highest", and the "XXC Spreadsheet" journal source is gone. The compare tests
        // look for exactly these two differences.
        sProd = environment("PROD", 2,
                "UPDATE FND_LOOKUP_VALUES SET MEANING = 'Highest' WHERE LOOKUP_CODE = 'HIGH'",
                "DELETE FROM GL_JE_SOURCES_TL WHERE JE_SOURCE_NAME = 'XXC Spreadsheet'");
    }

    @Test
    void snapshotOfOneEnvironmentAsHtmlAndExcel() throws Exception {
        // Each format gets its own context and so a new execution id and root, which keeps the two
        // runs' outputs apart.
        for (String format : List.of("HTML", "EXCEL")) {
            Path root = stage(context("DEV Configuration", CSSRunTypeEnum.SINGLE_ENVIRONMENT, Map.of("OUTPUT_FORMAT", format),
                    List.of(step("FND", "FND_LOOKUPS"), step("GL", "GL_JE_SOURCES")), Map.of(), sDev));
            assertSucceeded(root);
            Map<String, byte[]> outputs = outputs(root);
            String text = "HTML".equals(format) ? html(outputs) : excelText(outputs);
            assertTrue(text.contains("XXC_SHIPPING_PRIORITY") && text.contains("Ship first") && text.contains("XXC Spreadsheet"), text);
            // The run must filter out the deactivated lookup code; its text must not appear in
            // either format.
            assertFalse(text.contains("Replaced by HIGH"), "deactivated lookup code shown");
        }
    }

    @Test
    void compareTwoEnvironments() throws Exception {
        Path root = stage(context("DEV PROD Compare", CSSRunTypeEnum.COMPARE_ENVIRONMENT, Map.of("OUTPUT_FORMAT", "HTML"),
                List.of(step("FND", "FND_LOOKUPS"), step("GL", "GL_JE_SOURCES")), Map.of(), sDev, sProd));
        assertSucceeded(root);
        String html = html(outputs(root));
        // "Highest" exists only in PROD and "XXC Spreadsheet" only in DEV, so the report must
        // contain rows from both sides.
        assertTrue(html.contains("Highest") && html.contains("XXC Spreadsheet"), html);
    }

    @Test
    void writeBaselineAndCompareAgainstIt() throws Exception {
        Path baselineRoot = stage(context("DEV Baseline", CSSRunTypeEnum.BASELINE, Map.of(),
                List.of(step("FND", "FND_LOOKUPS"), step("GL", "GL_JE_SOURCES")), Map.of(), sDev));
        assertSucceeded(baselineRoot);
        // A baseline run writes XML documents into result.zip, and at least one of them must hold
        // the seeded lookup type.
        assertTrue(outputs(baselineRoot).entrySet().stream().anyMatch(e -> e.getKey().endsWith(".xml")
                && new String(e.getValue(), StandardCharsets.UTF_8).contains("XXC_SHIPPING_PRIORITY")));

        // The server stages a baseline as the result.zip of its execution under input/<execution id>.
        PluginDataSourceInput baseline = source("DEV Baseline", PluginDataSourceTypeEnum.BASELINE_REQUEST, 2,
                Map.of("__FILE_LOCATION", 4711L));
        // The baseline source's __FILE_LOCATION of 4711 matches the input/4711 folder filled
        // below. The copy must happen after stage() and before assertSucceeded(), because
        // assertSucceeded() is what starts the plugin process.
        Path root = stage(context("PROD Baseline Compare", CSSRunTypeEnum.COMPARE_ENVIRONMENT, Map.of("OUTPUT_FORMAT", "HTML"),
                List.of(step("FND", "FND_LOOKUPS"), step("GL", "GL_JE_SOURCES")), Map.of(), sProd, baseline));
        Files.createDirectories(root.resolve("input/4711"));
        Files.copy(baselineRoot.resolve("output/result.zip"), root.resolve("input/4711/baseline.zip"));
        assertSucceeded(root);
        String html = html(outputs(root));
        assertTrue(html.contains("Highest") && html.contains("XXC Spreadsheet"), html);
    }

    @Test
    void extractPlanStepData() throws Exception {
        // A plan run limited to the Accounting calendar. The assertion below expects ADJ-24 in the
        // XML and no "Fiscal year" text, so data for the other entity must not be extracted.
        Path root = stage(context("Calendar Plan", CSSRunTypeEnum.PLAN, Map.of(), List.of(step("GL", "GL_CALENDAR_PERIODS")),
                Map.of("CALENDAR", List.of(new ModuleEntity("Accounting", "Accounting"))), sDev));
        assertSucceeded(root);
        String xml = outputs(root).entrySet().stream().filter(e -> e.getKey().endsWith(".xml"))
                .map(e -> new String(e.getValue(), StandardCharsets.UTF_8)).reduce("", String::concat);
        assertTrue(xml.contains("ADJ-24") && !xml.contains("Fiscal year"), xml);
    }

    @Test
    void connectionTestAndPickListsAsTheServerCallsThem() throws Exception {
        // The server reads the class names from plugin.json and builds the environment by reflection.
        JSONObject plugin = new JSONObject(new String(getClass().getResourceAsStream("/plugin.json").readAllBytes(), StandardCharsets.UTF_8));
        // The second constructor argument is passed as null. The metadata source class is read
        // from plugin.json, so a wrong class name there fails here.
        MetadataCache metadata = new MetadataCache((IMetadataSource) Class.forName(plugin.getString("metadataSourceImpl"))
                .getConstructor().newInstance(), null);
        // The environment runs in this JVM, so the H2 data source class is set as a system
        // property here. launch() passes the same setting to the child JVM with -D instead.
        System.setProperty(CONNECTION_FACTORY_CLASS_PROPERTY, H2_DATA_SOURCE);
        CSSEnvironment env = (CSSEnvironment) Class.forName(plugin.getString("environmentImpl"))
                .getConstructor(String.class, Map.class).newInstance(sDev.getName(), sDev.getProperties());

        assertTrue(env.testConnection().isSuccess());
        // A mutable copy of DEV's properties with only the password changed. The connection test
        // must then report failure rather than throw.
        Map<String, Serializable> wrongPassword = new HashMap<>(sDev.getProperties());
        wrongPassword.put(CSSORACLEEBS_DB_PASSWORD, "wrong");
        assertFalse(((CSSEnvironment) Class.forName(plugin.getString("environmentImpl")).getConstructor(String.class, Map.class)
                .newInstance("DEV", wrongPassword)).testConnection().isSuccess());

        // Searches every sub-group for the LANGUAGE run option; orElseThrow fails the test if the
        // option is missing.
        RunOption language = metadata.getRunOptions().getSubGroupObjects().stream().flatMap(g -> g.getOptions().stream())
                .filter(o -> "LANGUAGE".equals(o.getCode())).findFirst().orElseThrow();
        // Rows are turned into "label:value" strings and sorted, so the order the LOV query
        // returns them in does not matter.
        assertEquals(List.of("AMERICAN:US", "FRENCH:F"), env.evalListData(language.getListDataDefinition().getLovSqls()).stream()
                .map(i -> i.getLabel() + ":" + i.getValue()).sorted().toList());
        assertEquals(List.of("Accounting", "Fiscal"), env.getEntities(metadata.getEntityType("CALENDAR"), Map.of()).stream()
                .map(ModuleEntity::getName).sorted().toList());
        ModuleStep lookups = metadata.getModuleStep("FND", "FND_LOOKUPS");
        // The LOOKUP_TYPE field of FND_LOOKUPS must offer exactly two values from the seeded data.
        assertEquals(2, env.getFieldListData(lookups, lookups.getBaseTopLevelStepObject().getFieldMap().get("LOOKUP_TYPE"), Map.of()).size());
        assertEquals("FRENCH", env.getLanguageDisplayName("F"));
        env.cleanup();
    }

    @Test
    void abortSignalEndsRunningExecution() throws Exception {
        Path root = stage(context("DEV Configuration", CSSRunTypeEnum.SINGLE_ENVIRONMENT, Map.of("OUTPUT_FORMAT", "HTML"),
                List.of(step("FND", "FND_LOOKUPS")), Map.of(), sDev));
        // The launcher checks for the signal while the worker runs; there it is from the start.
        Files.createDirectories(root.resolve("internal/signals"));
        // The abort file exists before the launcher starts, so the run ends through the abort path
        // and leaves an exception with code ABORT.
        Files.createFile(root.resolve("internal/signals/abort"));
        FlexCheckedException abort = assertInstanceOf(FlexCheckedException.class, assertFailed(root));
        assertEquals("ABORT", abort.getCode());
    }

    @Test
    void unknownStepOrEmptyRunIsRefused() throws Exception {
        Path unknown = stage(context("DEV Configuration", CSSRunTypeEnum.SINGLE_ENVIRONMENT, Map.of("OUTPUT_FORMAT", "HTML"),
                List.of(step("FND", "NO_SUCH_STEP")), Map.of(), sDev));
        // String.valueOf turns a null message into "null", so the check fails cleanly instead of
        // throwing a NullPointerException.
        assertTrue(String.valueOf(assertFailed(unknown).getMessage()).contains("NO_SUCH_STEP"));

        // A baseline run with no steps at all must also end with a failure exit code.
        Path empty = stage(context("DEV Baseline", CSSRunTypeEnum.BASELINE, Map.of(), List.of(), Map.of(), sDev));
        assertFailed(empty);
    }

    // ---------------------------------------------------------------------------------------------

    private static PluginDataSourceInput environment(String pName, int pSortNumber, String... pChanges) throws Exception {
        // One H2 file database per environment name, under db/ in the shared temporary folder.
        // MODE=Oracle makes H2 accept Oracle syntax, and NON_KEYWORDS=VALUE lets VALUE be used as
        // a plain identifier.
        String url = "jdbc:h2:file:" + sApplicationRoot.resolve("db/" + pName) + ";MODE=Oracle;NON_KEYWORDS=VALUE";
        try (Connection connection = DriverManager.getConnection(url, "APPS", "apps");
             Statement statement = connection.createStatement()) {
            // The same seed script builds every environment, and the optional change statements
            // are applied after it in the order given.
            statement.execute("RUNSCRIPT FROM 'classpath:/ebs-seed.sql'");
            for (String change : pChanges) {
                statement.execute(change);
            }
        }
        // The JDBC URL and credentials here are the same ones used to seed the database, so the
        // plugin reads exactly that data.
        return source(pName, PluginDataSourceTypeEnum.ENVIRONMENT, pSortNumber,
                Map.of(CSSORACLEEBS_JDBC_URL, url, CSSORACLEEBS_DB_USERNAME, "APPS", CSSORACLEEBS_DB_PASSWORD, "apps"));
    }

    private static PluginDataSourceInput source(String pName, PluginDataSourceTypeEnum pType, int pSortNumber,
                                                Map<String, Serializable> pProperties) {
        PluginDataSourceInput source = new PluginDataSourceInput();
        // The source id is set to the sort number, so DEV gets 1 and PROD gets 2.
        source.setSourceId((long) pSortNumber);
        source.setName(pName);
        source.setType(pType);
        source.setSortNumber(pSortNumber);
        // Copied into a HashMap, so the properties can be changed later, as the wrong-password
        // check does with its own copy.
        source.setProperties(new HashMap<>(pProperties));
        return source;
    }

    private static PluginStepInput step(String pModule, String pStep) {
        return new PluginStepInput(pModule, pStep);
    }

    private static ReportExecutionContext context(String pRequestName, CSSRunTypeEnum pRunType, Map<String, Serializable> pRunOptions,
                                                  List<PluginStepInput> pSteps, Map<String, List<ModuleEntity>> pEntities,
                                                  PluginDataSourceInput... pSources) {
        PluginProcessInput input = new PluginProcessInput();
        input.setRunType(pRunType);
        input.setRunOptions(new HashMap<>(pRunOptions));
        input.setSteps(new ArrayList<>(pSteps));
        input.setEntities(new HashMap<>(pEntities));
        ReportExecutionContext context = new ReportExecutionContext();
        // Pre-increment, so the first context gets id 1, the next 2, and so on. stage() uses this
        // id as the folder name.
        context.setExecutionId((long) ++sExecutions);
        context.setRequestName(pRequestName);
        context.setOutputTitle(pRequestName);
        context.setDataSources(new ArrayList<>(List.of(pSources)));
        context.setPluginProcessInput(input);
        return context;
    }

    /**
     * Stages <application root>/work/<execution id> with the folders the server creates and the
     * serialized context.
     */
    private static Path stage(ReportExecutionContext pContext) throws IOException {
        // The context must already have an execution id, which context() assigns.
        Path root = sApplicationRoot.resolve("work/" + pContext.getExecutionId());
        for (String dir : List.of("input", "internal", "output", "temp")) {
            Files.createDirectories(root.resolve(dir));
        }
        SerializationUtil.getInstance().serialize(pContext, root.resolve("internal/context.ser").toFile());
        return root;
    }

    /** Runs PluginLauncher on the execution root in a new JVM and returns its exit code. */
    private static int launch(Path pRoot) throws Exception {
        // The child uses the same Java installation and class path as the test. Its arguments are
        // the launcher class, the operation class name and the execution root.
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "-D" + CONNECTION_FACTORY_CLASS_PROPERTY + "=" + H2_DATA_SOURCE,
                PluginLauncher.class.getName(), CSSOracleEBSReportOperation.class.getName(), pRoot.toString())
                .redirectErrorStream(true).redirectOutput(pRoot.resolve("plugin.log").toFile()).start();
        // waitFor returns false if the process is still running after three minutes, so the test
        // fails instead of hanging.
        assertTrue(process.waitFor(3, TimeUnit.MINUTES), "plugin process did not end");
        return process.exitValue();
    }

    private static void assertSucceeded(Path pRoot) throws Exception {
        // The log is read only if the exit code is not 0, because the message supplier runs
        // lazily.
        assertEquals(0, launch(pRoot), () -> log(pRoot));
        // Success means exit code 0 and a PluginResult in result.ser that carries no exception.
        PluginResult result = (PluginResult) SerializationUtil.getInstance().deserialize(pRoot.resolve("internal/result.ser").toFile());
        assertNull(result.getException(), () -> result.getException().getMessage());
    }

    /** The launcher exits with -1 (255 to the OS) and leaves the failure in internal/exception.ser. */
    private static Throwable assertFailed(Path pRoot) throws Exception {
        assertEquals(255, launch(pRoot), () -> log(pRoot));
        // Returns the deserialized failure so callers can check its type, code or message.
        return (Throwable) SerializationUtil.getInstance().deserialize(pRoot.resolve("internal/exception.ser").toFile());
    }

    private static String log(Path pRoot) {
        try {
            return Files.readString(pRoot.resolve("plugin.log"));
        } catch (IOException e) {
            // An unreadable log still yields text for the assertion message instead of a second
            // exception.
            return e.toString();
        }
    }

    /** The documents in output/result.zip, by name. */
    private static Map<String, byte[]> outputs(Path pRoot) throws IOException {
        Map<String, byte[]> outputs = new LinkedHashMap<>();
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(pRoot.resolve("output/result.zip")))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                // Only the last path segment is kept as the key, so two entries with the same file
                // name in different folders keep only the later one. readAllBytes reads just the
                // current entry.
                outputs.put(new File(entry.getName()).getName(), zip.readAllBytes());
            }
        }
        return outputs;
    }

    private static String html(Map<String, byte[]> pOutputs) {
        // All HTML documents are joined in zip order; with none, the result is an empty string.
        return pOutputs.entrySet().stream().filter(e -> e.getKey().endsWith(".html"))
                .map(e -> new String(e.getValue(), StandardCharsets.UTF_8)).reduce("", String::concat);
    }

    /**
     * Flattens every cell of every sheet of each .xlsx output into one string so the same
     * contains() checks as for HTML work.
     */
    private static String excelText(Map<String, byte[]> pOutputs) throws IOException {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, byte[]> output : pOutputs.entrySet()) {
            if (output.getKey().endsWith(".xlsx")) {
                try (Workbook workbook = new XSSFWorkbook(new ByteArrayInputStream(output.getValue()))) {
                    for (Sheet sheet : workbook) {
                        for (Row row : sheet) {
                            // DataFormatter renders each cell as it would be displayed. The '|'
                            // after each cell keeps neighbouring values from running together.
                            row.forEach(cell -> text.append(new DataFormatter().formatCellValue(cell)).append('|'));
                        }
                    }
                }
            }
        }
        return text.toString();
    }
}
