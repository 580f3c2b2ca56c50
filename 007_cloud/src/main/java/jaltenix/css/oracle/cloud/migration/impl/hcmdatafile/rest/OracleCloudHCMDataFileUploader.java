package jaltenix.css.oracle.cloud.migration.impl.hcmdatafile.rest;

import jaltenix.css.oracle.cloud.environment.OracleCloudEnvironment;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * Loads a zip of HCM data files through the HCM Data Loader REST resource dataLoadDataSets: the
 * zip is uploaded, a data set is created from it and imported and loaded, its status is polled
 * until the load ends, and its messages are read. The status and messages are also written to a
 * log file in the output directory.
 */
public class OracleCloudHCMDataFileUploader {

    private static final FlexLogger LOG = FlexLogger.getLogger(OracleCloudHCMDataFileUploader.class.getName());
    private static final String RESOURCE = "hcmRestApi/resources/11.13.18.05/dataLoadDataSets";
    /**
     * Any other code ends the polling, including the empty string that optString gives when the
     * field is missing.
     */
    private static final Set<String> RUNNING_STATUSES = Set.of("ORA_NOT_STARTED", "ORA_IN_PROGRESS");
    private static final long POLL_MILLIS = 2000;

    private final OracleCloudEnvironment mEnvironment;
    private final Path mOutputDir;
    private final OracleCloudRESTRequest mRestRequest;

    public OracleCloudHCMDataFileUploader(OracleCloudEnvironment pEnvironment, Path pOutputDir) {
        mEnvironment = pEnvironment;
        mOutputDir = pOutputDir;
        mRestRequest = new OracleCloudRESTRequest(pEnvironment);
    }

    public HCMDataFileUploadResult upload(String pBase64Zip, String pZipFileName) throws IOException, InterruptedException {
        String methodName = "upload";
        LOG.logInfoEntering(methodName, pZipFileName);
        List<String> logs = new ArrayList<>();

        // The ContentId of this reply is what the data set is created from.
        JSONObject uploaded = mRestRequest.sendRequest(RESOURCE + "/action/uploadFile", "POST",
                new JSONObject().put("content", pBase64Zip).put("fileName", pZipFileName).toString(),
                OracleCloudRESTRequest.ORACLE_APPLICATION_JSON_CONTENT_TYPE);
        String contentId = uploaded.getJSONObject("result").getString("ContentId");
        logs.add(String.format("Uploaded %s as content %s", pZipFileName, contentId));

        // IMPORT_AND_LOAD lets this one request both import and load the data set.
        JSONObject created = mRestRequest.sendRequest(RESOURCE + "/action/createFileDataSet", "POST",
                new JSONObject().put("contentId", contentId).put("fileAction", "IMPORT_AND_LOAD").toString(),
                OracleCloudRESTRequest.ORACLE_APPLICATION_JSON_CONTENT_TYPE);
        String requestId = created.getJSONObject("result").getString("RequestId");
        logs.add(String.format("Submitted data set request %s", requestId));

        // Read once before the loop, so a load that has already ended is not waited on.
        JSONObject dataSet = mRestRequest.sendRequest(RESOURCE + "/" + requestId, "GET", null);
        while (RUNNING_STATUSES.contains(dataSet.optString("DataSetStatusCode"))) {
            Thread.sleep(POLL_MILLIS);
            dataSet = mRestRequest.sendRequest(RESOURCE + "/" + requestId, "GET", null);
        }
        String status = dataSet.optString("DataSetStatusCode");
        // For example, "Data set Grades (request 123) ended with status ORA_SUCCESS: 2 record(s)
        // loaded, 0 in error." Missing counts print as 0.
        String processSummary = String.format("Data set %s (request %s) ended with status %s: %s record(s) loaded, %s in error.",
                dataSet.optString("DataSetName"), requestId, status, dataSet.optInt("LoadSuccessCount"), dataSet.optInt("LoadErrorCount"));
        logs.add(processSummary);

        // Reuses this uploader's REST client for the message calls.
        List<String> messages = new OracleCloudHCMRequestMessagesFetcher(mEnvironment).withRestRequestClient(mRestRequest).fetch(requestId);
        HCMDataFileUploadResult result = new HCMDataFileUploadResult(status, messages, processSummary, logs);
        // The request id keeps one file per load. A file of the same name is overwritten. A write
        // failure throws after the load has already run.
        Files.writeString(mOutputDir.resolve("HCM Data Load " + requestId + ".log"),
                result.getLogsAsString() + "\n" + result.getObjectMessagesAsString() + "\n", StandardCharsets.UTF_8);

        LOG.logInfoExiting(methodName, status);
        return result;
    }

    /**
     * The outcome of one data set load. The status is the data set status code of HCM Data Loader,
     * such as ORA_SUCCESS or ORA_IN_ERROR.
     */
    public record HCMDataFileUploadResult(String status, List<String> objectMessages, String processSummary, List<String> logs) {

        /**
         * An empty list gives the empty string.
         */
        public String getObjectMessagesAsString() {
            return String.join("\n", objectMessages);
        }

        public String getLogsAsString() {
            return String.join("\n", logs);
        }
    }
}
