/*
 * Imports setup data from CSV files into Oracle Cloud. processCSVFiles writes the setup XML into
 * the CSV output folder, zips that folder into the execution's temp folder as Base64, and posts it
 * to setupTaskCSVImports under the task code. It then polls the new import process every two
 * seconds until CompletedFlag is true. Finally it reads the process result and turns its status
 * and decoded log into the step's upload response. Any exception becomes an ERROR response instead
 * of being thrown.
 */
package jaltenix.css.oracle.cloud.migration.impl.csv;

import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.metadata.migration.MigrationObject;
import jaltenix.css.migration.MigrationExecutionContext;
import jaltenix.css.migration.MigrationStep;
import jaltenix.css.migration.MigrationUploadResponseObject;
import jaltenix.css.migration.groovy.MigrationGroovyBinding;
import jaltenix.css.migration.instrumentation.IMigrationStepInstrumentation;
import jaltenix.css.migration.type.impl.csv.MigrationCSVFile;
import jaltenix.css.migration.type.impl.csv.MigrationStepTypeCSV;
import jaltenix.css.oracle.cloud.environment.OracleCloudEnvironment;
import jaltenix.css.oracle.cloud.migration.impl.hcmdatafile.rest.OracleCloudRESTRequest;
import jaltenix.css.oracle.cloud.migration.utils.OracleCloudMigrationFileUploadUtils;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Setup data imported from CSV files: the level CSV files and the setup XML that describes them
 * (ASM_SETUP_CSV_METADATA.xml) are zipped and imported into the setup task named by the migration
 * object's CSV object name, through the REST resource setupTaskCSVImports, which is polled until
 * the import process completes.
 */
public class OracleCloudMigrationStepTypeCSV extends MigrationStepTypeCSV {

    private static final FlexLogger LOG = FlexLogger.getLogger(OracleCloudMigrationStepTypeCSV.class.getName());
    private static final String RESOURCE = "fscmRestApi/resources/11.13.18.05/setupTaskCSVImports";
    private static final String SETUP_XML_FILE_NAME = "ASM_SETUP_CSV_METADATA.xml";
    private static final String UPLOAD_DETAILS_NAME = "Setup Data CSV Import Details";
    /**
     * This is the pause between status reads. The loop has no cap on the number of reads, so the
     * step waits for as long as the process stays incomplete.
     */
    private static final long POLL_MILLIS = 2000;

    public OracleCloudMigrationStepTypeCSV(CSSEnvironment pEnvironment, MigrationGroovyBinding pGroovyBinding, MigrationObject pMigrationObject,
            MigrationExecutionContext pExecutionContext, List<IMigrationStepInstrumentation> pInstrumentation) {
        super(pEnvironment, pGroovyBinding, pMigrationObject, pExecutionContext, pInstrumentation);
    }

    @Override
    protected MigrationUploadResponseObject processCSVFiles(Map<String, MigrationCSVFile> pFiles, MigrationStep pStep) {
        String methodName = "processCSVFiles";
        try {
            // The setup XML goes into the CSV output folder before zipping, so the zip holds it
            // together with the level CSV files.
            new CSVSetupXMLFile(getCSVOutputDirectory().resolve(SETUP_XML_FILE_NAME).toFile(), pStep, getMigrationObject(), this::resolveCsvColumnName);
            String zipFileName = getZipFileNameForUpload(pStep);
            // Only the regular files directly inside the CSV output folder are zipped, sorted by
            // path; subfolders are left out.
            String content = OracleCloudMigrationFileUploadUtils.createZipFileAndGetBase64Content(zipFileName, getCSVOutputDirectory(),
                    getExecutionContext().getExecutionRootDirectory());

            String taskCode = getMigrationObject().getCsvObjectName();
            OracleCloudRESTRequest rest = new OracleCloudRESTRequest((OracleCloudEnvironment) getEnvironment());
            // The task code appears both on the parent and on the single child. The body is
            // {"TaskCode":"T","SetupTaskCSVImportProcess":[{"TaskCode":"T","FileContent":"<zip
            // base64>"}]}.
            JSONObject created = rest.sendRequest(RESOURCE, "POST", new JSONObject().put("TaskCode", taskCode)
                    .put("SetupTaskCSVImportProcess", new JSONArray().put(new JSONObject().put("TaskCode", taskCode).put("FileContent", content)))
                    .toString());
            // The first child's ProcessId names the process. A reply without it throws
            // JSONException, which the catch below turns into an ERROR response.
            long processId = created.getJSONArray("SetupTaskCSVImportProcess").getJSONObject(0).getLong("ProcessId");
            // For task T and process 42 the path is
            // setupTaskCSVImports/T/child/SetupTaskCSVImportProcess/42, after the REST version
            // prefix.
            String processPath = String.format("%s/%s/child/SetupTaskCSVImportProcess/%s", RESOURCE, taskCode, processId);
            LOG.logInfo(methodName, "Submitted setup CSV import process {0} of {1} for task {2}", processId, zipFileName, taskCode);

            // optBoolean gives false when CompletedFlag is missing, so a reply without the flag
            // keeps the loop polling.
            while (!rest.sendRequest(processPath, "GET", null).optBoolean("CompletedFlag")) {
                Thread.sleep(POLL_MILLIS);
            }
            JSONObject result = rest.sendRequest(String.format("%s/%s/child/SetupTaskCSVImportProcessResult/%s", RESOURCE, taskCode, processId),
                    "GET", null);
            // ProcessLog arrives Base64 encoded. Text that is not valid Base64 throws
            // IllegalArgumentException, which the catch below turns into an ERROR response.
            String processLog = new String(Base64.getDecoder().decode(result.optString("ProcessLog")), StandardCharsets.UTF_8);
            // The status code is passed on as given, both as the response status and in the
            // summary text.
            String status = result.optString("StatusCode");
            return new MigrationUploadResponseObject(UPLOAD_DETAILS_NAME, status,
                    String.format("Setup CSV import process %s for task %s ended with status %s.", processId, taskCode, status), processLog);
        } catch (Exception pE) {
            // Any failure, whether writing, zipping or uploading, becomes an ERROR response.
            return new MigrationUploadResponseObject(UPLOAD_DETAILS_NAME, "ERROR", pE.getMessage());
        }
    }
}
