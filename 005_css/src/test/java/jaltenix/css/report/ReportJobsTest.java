/*
 * Runs report jobs end to end as the plugin process does. For each job, run serializes a
 * ReportExecutionContext to internal/context.ser in a fresh execution folder and calls
 * PluginWorker with TestReportOperation. It then checks result.ser for an exception and unzips
 * output/result.zip. Rows come from TestEnvironment's static maps, and tests assert on the SQL and
 * documents produced. The cases are an HTML snapshot with a filter and run options, an Excel
 * snapshot, a baseline later compared with PROD, and SQL for keyword-prefixed columns.
 */
package jaltenix.css.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jaltenix.css.TestEnvironment;
import jaltenix.css.TestReportOperation;
import jaltenix.css.plugin.PluginResult;
import jaltenix.css.plugin.PluginWorker;
import jaltenix.css.plugin.SerializationUtil;
import jaltenix.css.plugin.input.PluginDataSourceInput;
import jaltenix.css.plugin.input.PluginDataSourceTypeEnum;
import jaltenix.css.plugin.input.PluginProcessInput;
import jaltenix.css.plugin.input.PluginStepInput;
import jaltenix.css.report.orchestration.CSSRunTypeEnum;
import jaltenix.css.report.process.input.enums.CSSConditionType;
import jaltenix.css.report.process.input.filter.StepFieldFilterValue;
import jaltenix.css.report.process.sql.SQLBuilder;
import jaltenix.ff.common.core.utils.FlexFileUtils;

import java.io.File;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Report jobs run as the plugin process runs them: context.ser in, PluginWorker, result.ser and the
 * zipped output documents out.
 */
class ReportJobsTest {

    /**
     * JUnit gives each test a fresh temporary folder, which serves as the application root.
     */
    @TempDir
    Path mAppRoot;
    /**
     * The default per-test instance restarts this at zero, so two runs in one test use
     * executions/1 and executions/2.
     */
    private int mRuns;

    @BeforeAll
    static void rows() {
        // DEV holds two accounts and PROD one, with a different description for 1000. A compare
        // therefore shows a changed row and a row present only in DEV.
        TestEnvironment.ROWS.put("DEV", List.of(row("1000", "Cash"), row("2000", "Receivables")));
        TestEnvironment.ROWS.put("PROD", List.of(row("1000", "Cash at bank")));
    }

    private static Map<String, Serializable> row(String pAccount, String pDescription) {
        // created 2024-06-01, as epoch milliseconds
        return new HashMap<>(Map.of("ACCOUNT", pAccount, "DESCRIPTION", pDescription, "CREATED_ON", "1717200000000"));
    }

    /**
     * Runs one job through the worker and returns the unzipped output folder. A source named
     * BASELINE is the baseline held in pBaseline; any other names a test environment.
     */
    private Path run(CSSRunTypeEnum pRunType, Map<String, Serializable> pRunOptions, PluginStepInput pStep, Path pBaseline, String... pSources)
            throws Exception {
        // The increment runs before resolve, so the first run of a test uses executions/1.
        Path root = Files.createDirectories(mAppRoot.resolve("executions/" + ++mRuns));
        Files.createDirectories(root.resolve("temp"));
        PluginProcessInput input = new PluginProcessInput();
        input.setRunType(pRunType);
        input.setRunOptions(new HashMap<>(pRunOptions));
        input.setSteps(List.of(pStep));
        input.setEntities(new HashMap<>());
        ReportExecutionContext context = new ReportExecutionContext();
        context.setRequestName("Accounts");
        context.setOutputTitle("Accounts");
        context.setPluginProcessInput(input);
        List<PluginDataSourceInput> sources = new ArrayList<>();
        for (String name : pSources) {
            PluginDataSourceInput source = new PluginDataSourceInput();
            source.setName(name);
            source.setType(PluginDataSourceTypeEnum.ENVIRONMENT);
            // Sort numbers follow argument order from 1, so the first named source is primary; in
            // the compare test PROD is primary and BASELINE second.
            source.setSortNumber(sources.size() + 1);
            if (name.equals("BASELINE")) {
                source.setType(PluginDataSourceTypeEnum.BASELINE_REQUEST);
                // The value 42 matches the input/42 folder that the earlier run's unzipped
                // baseline is copied into.
                source.getProperties().put("__FILE_LOCATION", 42L);
                FlexFileUtils.copyDirectory(pBaseline.toFile(), root.resolve("input/42").toFile());
            }
            sources.add(source);
        }
        context.setDataSources(sources);
        // The file is written under internal in the root passed to the worker below.
        SerializationUtil.getInstance().serialize(context, root.resolve("internal/context.ser").toFile());

        // Zero is the expected exit code. Failures are checked next through result.ser, whose
        // exception text becomes the assertion message.
        assertEquals(0, new PluginWorker(TestReportOperation.class.getName(), root.toString()).call());
        PluginResult result = (PluginResult) SerializationUtil.getInstance().deserialize(root.resolve("internal/result.ser").toFile());
        assertNull(result.getException(), () -> String.valueOf(result.getException()));
        // Each run unzips into its own numbered folder, so an earlier run's baseline stays
        // readable.
        Path unzipped = Files.createDirectories(mAppRoot.resolve("unzipped" + mRuns));
        FlexFileUtils.unZip(root.resolve("output/result.zip").toFile(), unzipped.toFile());
        return unzipped;
    }

    private static String read(Path pDir, String pSuffix) throws Exception {
        try (var files = Files.walk(pDir)) {
            List<Path> matches = files.filter(f -> f.toString().endsWith(pSuffix)).toList();
            // Exactly one file must end with the suffix. On failure the message lists only the
            // folder's top-level names.
            assertEquals(1, matches.size(), () -> "files: " + List.of(pDir.toFile().list()));
            return Files.readString(matches.get(0));
        }
    }

    @Test
    void snapshotReportAsHtmlWithFiltersAndRunOptions() throws Exception {
        PluginStepInput step = new PluginStepInput("GL", "ACCT");
        // StartsWith "10" on ACCOUNT is expected in the SQL as lower(a.account) like '10%'.
        step.setStandardFilters(List.of(new StepFieldFilterValue("ACCOUNT", CSSConditionType.StartsWith, List.of("10"), true)));
        // LANGUAGE is a value/title map whose value D replaces :Language. The date option must
        // appear as a to_timestamp bound.
        Path out = run(CSSRunTypeEnum.SINGLE_ENVIRONMENT, Map.of("OUTPUT_FORMAT", "HTML",
                "LANGUAGE", new HashMap<>(Map.of("value", "D", "title", "GERMAN")),
                "CREATED_UPDATED_AFTER_SPECIFIC_DATE", "2024-01-31"), step, null, "DEV");

        String sql = TestEnvironment.SQL.get("DEV");
        assertTrue(sql.contains("a.account as ACCOUNT") && sql.contains("from GL.gl_accounts a"), sql);
        assertTrue(sql.contains("a.language = 'D'"), sql);
        assertTrue(sql.contains("lower(a.account) like '10%'"), sql);
        assertTrue(sql.contains("to_timestamp('2024-01-31 00:00:00"), sql);

        String html = read(out, "Accounts-report.html");
        // Rows are not filtered in memory, so both accounts reach the report although the SQL
        // filters on 10. RECEIVABLES is account 2000's description, upper-cased by the Groovy
        // post-process.
        assertTrue(html.contains("RECEIVABLES") && html.contains("1000"), html);
    }

    @Test
    void snapshotReportAsExcel() throws Exception {
        Path out = run(CSSRunTypeEnum.SINGLE_ENVIRONMENT, Map.of("OUTPUT_FORMAT", "EXCEL"), new PluginStepInput("GL", "ACCT"), null, "DEV");
        // The walk and the workbook are closed together. orElseThrow fails the test if no workbook
        // was produced.
        try (var files = Files.walk(out); Workbook workbook = WorkbookFactory.create(files
                .filter(f -> f.toString().endsWith("Accounts-report.xlsx")).findFirst().orElseThrow().toFile())) {
            StringBuilder cells = new StringBuilder();
            // Cells of every sheet are joined with |, so the adjacent account and description
            // cells read 2000|RECEIVABLES|.
            workbook.forEach(sheet -> sheet.forEach(row -> row.forEach(cell -> cells.append(cell).append('|'))));
            assertTrue(cells.toString().contains("2000|RECEIVABLES|"), cells.toString());
        }
    }

    @Test
    void baselineIsWrittenAndComparedAgainst() throws Exception {
        Path baseline = run(CSSRunTypeEnum.BASELINE, Map.of(), new PluginStepInput("GL", "ACCT"), null, "DEV");
        // The baseline file carries GL before the bracketed sequence key [GL][ACCT][], whose
        // additional identifier is empty.
        String xml = read(baseline, "GL[GL][ACCT][].xml");
        assertTrue(xml.contains("2000") && xml.contains("RECEIVABLES"), xml);

        // baseline is the first run's unzipped output, copied in as the BASELINE source.
        Path out = run(CSSRunTypeEnum.COMPARE_ENVIRONMENT, Map.of("OUTPUT_FORMAT", "HTML"), new PluginStepInput("GL", "ACCT"), baseline, "PROD", "BASELINE");
        String html = read(out, "Accounts-compare.html");
        // CASH AT BANK can only come from PROD and RECEIVABLES only from the DEV baseline, so both
        // sides reached the compare document.
        assertTrue(html.contains("CASH AT BANK") && html.contains("RECEIVABLES"), html);
    }

    @Test
    void columnsStartingWithKeywordsKeepTheirNames() {
        // from_date and where_used begin with clause keywords. The checks require the select and
        // where text to come out unchanged.
        String sql = new SQLBuilder().select("from_date as FROM_DATE").from("gl_daily_rates r").where("where_used = 'Y'").toSQLString();
        assertTrue(sql.startsWith("select from_date as FROM_DATE") && sql.contains("where_used = 'Y'"), sql);
    }
}
