/*
 * Creates one environment, DEV, as admin before all tests, then builds ad hoc requests against it.
 * requestCreationRules checks three refusals: too many data sources, a missing required run option
 * and an unlicensed module. It then checks what a valid request stores: a generated name, READY
 * status, and run options filtered with the user preference default added. The second test creates
 * a BASELINE request and polls its executions until one has ended. It then reads the files written
 * into that execution's work directory, the launch script and the serialized ExecutionContext.
 */
package jaltenix.css.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jaltenix.core.dataaccess.exceptions.FlexAPIException;
import jaltenix.core.dataaccess.exceptions.FlexMissingRequiredInputException;
import jaltenix.css.model.api.EnvironmentAPI;
import jaltenix.css.model.api.ExecutionAPI;
import jaltenix.css.model.api.RequestAPI;
import jaltenix.css.model.api.RequestInputAPI;
import jaltenix.css.model.cache.ActivePluginDetailsCache;
import jaltenix.css.model.enums.CSSApplicationTypeEnum;
import jaltenix.css.model.enums.CSSExecutionStatusEnum;
import jaltenix.css.model.enums.CSSRequestStatusEnum;
import jaltenix.css.model.enums.RequestInputEnum;
import jaltenix.css.model.pojo.AdhocRequestPojo;
import jaltenix.css.model.pojo.EnvironmentWithPermissions;
import jaltenix.css.model.pojo.ExecutionDataObject;
import jaltenix.css.model.pojo.RequestDataObject;
import jaltenix.css.model.pojo.RequestDataSourceDataObject;
import jaltenix.css.plugin.ExecutionContext;
import jaltenix.css.plugin.SerializationUtil;
import jaltenix.css.plugin.input.PluginDataSourceTypeEnum;
import jaltenix.css.plugin.input.PluginStepInput;
import jaltenix.css.report.orchestration.CSSRunTypeEnum;

import java.io.File;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Requests: the rules of their creation, and their way from READY through the submit worker and
 * the dispatcher to a plugin process.
 */
class RequestRunTest {

    private static Long sEnvironmentId;

    @BeforeAll
    static void createEnvironment() {
        CSSTestServer.actAs("admin");
        EnvironmentWithPermissions environment = new EnvironmentWithPermissions();
        environment.setName("DEV");
        environment.setApplicationType(CSSApplicationTypeEnum.ORACLE_CLOUD);
        environment.setSecurityOverridden(false);
        sEnvironmentId = new EnvironmentAPI().createEnvironmentWithPermissions(environment).getEnvironmentId();
    }

    /**
     * Builds one step (pModule, "ACCT") and pSources data sources that all point at DEV, with sort
     * numbers 0 to pSources - 1.
     */
    private static AdhocRequestPojo request(CSSRunTypeEnum pRunType, String pModule, Map<String, Serializable> pRunOptions, int pSources) {
        AdhocRequestPojo pojo = new AdhocRequestPojo();
        pojo.setApplicationType(CSSApplicationTypeEnum.ORACLE_CLOUD);
        pojo.setRunType(pRunType);
        pojo.setSteps(List.of(new PluginStepInput(pModule, "ACCT")));
        pojo.setRunOptions(pRunOptions);
        List<RequestDataSourceDataObject> sources = new ArrayList<>();
        for (int i = 0; i < pSources; i++) {
            RequestDataSourceDataObject source = new RequestDataSourceDataObject(sEnvironmentId, PluginDataSourceTypeEnum.ENVIRONMENT);
            source.setSortNumber(i);
            sources.add(source);
        }
        pojo.setDataSources(sources);
        return pojo;
    }

    @Test
    void requestCreationRules() {
        CSSTestServer.actAs("admin");
        RequestAPI api = new RequestAPI();
        // Mixes the metadata option OUTPUT_FORMAT with BOGUS, which is not in the test metadata,
        // and CONFIG_TRACE.
        Map<String, Serializable> options = new HashMap<>(Map.of("OUTPUT_FORMAT", "HTML", "BOGUS", "x", "CONFIG_TRACE", "y"));

        // A SINGLE_ENVIRONMENT run with two data sources is refused with code CSSML-00207.
        FlexAPIException oneSource = assertThrows(FlexAPIException.class, () -> api.createRequest(request(CSSRunTypeEnum.SINGLE_ENVIRONMENT, "GL", options, 2)));
        assertEquals("CSSML-00207", oneSource.getCode());
        // Options without OUTPUT_FORMAT are refused as missing required input.
        assertThrows(FlexMissingRequiredInputException.class, () -> api.createRequest(request(CSSRunTypeEnum.SINGLE_ENVIRONMENT, "GL", Map.of("BOGUS", "x"), 1)));
        // AP belongs to licence area FINANCIALS, which the default licence does not grant, so the
        // request is refused with CSSML-10017.
        FlexAPIException unlicensed = assertThrows(FlexAPIException.class, () -> api.createRequest(request(CSSRunTypeEnum.SINGLE_ENVIRONMENT, "AP", options, 1)));
        assertEquals("CSSML-10017", unlicensed.getCode());

        RequestDataObject created = api.createRequest(request(CSSRunTypeEnum.SINGLE_ENVIRONMENT, "GL", options, 1));
        // The generated name is the module name, "Configuration", the environment name and a
        // timestamp, for example "General Ledger Configuration DEV 05-Jan-2024 10:11:12".
        assertTrue(created.getName().matches("General Ledger Configuration DEV \\d{2}-[A-Za-z]{3}-\\d{4} \\d{2}:\\d{2}:\\d{2}"), created.getName());
        assertEquals(CSSRequestStatusEnum.READY, created.getRequestStatus());
        JSONObject runOptions = new JSONObject(new RequestInputAPI().getRequestInputsByRequestId(created.getRequestId()).stream()
                .filter(input -> input.getCode() == RequestInputEnum.RUN_OPTIONS).findFirst().orElseThrow().getInputData());
        // The stored options drop BOGUS, keep CONFIG_TRACE and add the
        // FIELD_LABEL_BACKGROUND_COLOR preference default from the test metadata.
        assertEquals(Map.of("OUTPUT_FORMAT", "HTML", "CONFIG_TRACE", "y", "FIELD_LABEL_BACKGROUND_COLOR", "#DCE6F1"), runOptions.toMap());
    }

    @Test
    void readyRequestIsQueuedAndDispatchedToAPluginProcess() throws Exception {
        CSSTestServer.actAs("admin");
        AdhocRequestPojo pojo = request(CSSRunTypeEnum.BASELINE, "GL", Map.of(), 1);
        pojo.setName("Nightly 05-Jan-2024 10:11:12");
        RequestDataObject request = new RequestAPI().createRequest(pojo);
        // The given name keeps its "Nightly " prefix, but the timestamp sent with it is not kept.
        assertTrue(request.getName().startsWith("Nightly ") && !request.getName().contains("2024"), request.getName());

        ExecutionDataObject execution = null;
        // Polls every 100 ms, up to 300 times (about 30 seconds), until an execution exists and
        // has an end time.
        for (int i = 0; i < 300 && (execution == null || execution.getEndTime() == null); i++) {
            Thread.sleep(100);
            List<ExecutionDataObject> executions = new ExecutionAPI().getRequestExecutions(request.getRequestId());
            execution = executions.isEmpty() ? null : executions.get(0);
        }
        // the test plugin has no launcher on its class path, so its process fails
        assertEquals(CSSExecutionStatusEnum.FAILURE, execution.getExecutionStatus());
        // The execution records the plugin version that the cache lists as active for the
        // application type.
        assertEquals(ActivePluginDetailsCache.singleton().getActivePluginDetails(CSSApplicationTypeEnum.ORACLE_CLOUD).getActivePluginVersionId(),
                execution.getPluginVersionId());
        assertEquals(CSSRequestStatusEnum.FAILED, new RequestAPI().getById(request.getRequestId()).getRequestStatus());

        // The execution's files are under localhost/work/<executionId> in the application root.
        File executionRoot = new File(CSSServer.singleton().getApplicationRootDirectory(), "localhost/work/" + execution.getExecutionId());
        String script = Files.readString(new File(executionRoot, "internal/execute.sh").toPath());
        // The script starts PluginLauncher with the operation class from plugin.json and the
        // execution root. The class path includes the plugin's lib directory under
        // plugins/TESTCLOUD/1.0.
        assertTrue(script.contains("jaltenix.css.plugin.PluginLauncher jaltenix.css.report.ReportPluginOperation " + executionRoot.getPath()), script);
        assertTrue(script.contains("/plugins/TESTCLOUD/1.0/lib/*:"), script);
        ExecutionContext context = (ExecutionContext) SerializationUtil.getInstance().deserialize(new File(executionRoot, "internal/context.ser"));
        assertEquals(execution.getExecutionId(), context.getExecutionId());
        assertEquals(executionRoot.getPath(), context.getExecutionRootDirectory());
        assertEquals("DEV", context.getDataSources().get(0).getName());
        // No context file is written under work/ without the localhost segment.
        assertFalse(new File(CSSServer.singleton().getApplicationRootDirectory(), "work/" + execution.getExecutionId() + "/internal/context.ser").exists());
    }
}
