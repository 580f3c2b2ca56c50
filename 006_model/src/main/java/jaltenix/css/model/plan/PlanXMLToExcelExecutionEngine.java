/*
 * Runs a local plugin on a given plan file and collects the zip it produces, reusing the
 * ExecutionEngine flow through its hooks. extractInputFilesFromRepository stages the plan file in
 * the request's input directory, and saveOutputFiles unpacks the zip that the plugin leaves in the
 * output directory into the report folder. getPluginExecLifecycle swaps in a process logger that
 * parses each plugin output line and relogs it through this class's logger at the level the line
 * declares, with secure values masked.
 */
package jaltenix.css.model.plan;

import jaltenix.css.core.metadata.pojo.ModuleStep;
import jaltenix.css.core.util.BaselineFilename;
import jaltenix.css.model.execution.SecureTextMasker;
import jaltenix.css.model.execution.engine.ExecutionEngine;
import jaltenix.css.model.execution.plugin.PluginExecutionPlan;
import jaltenix.css.model.execution.plugin.commands.LocalPluginCommand;
import jaltenix.css.model.execution.plugin.commands.PluginLogParser;
import jaltenix.css.model.execution.plugin.commands.PluginProcessStreamLogger;
import jaltenix.css.model.execution.plugin.lifecycle.LocalPluginExecutionLifecycle;
import jaltenix.css.model.execution.plugin.lifecycle.PluginExecutionLifecycle;
import jaltenix.css.model.pojo.ExecutionLogsDataObject;
import jaltenix.css.plugin.ExecutionConstants;
import jaltenix.css.plugin.ExecutionContext;
import jaltenix.css.plugin.PluginResult;
import jaltenix.ff.common.core.exceptions.FlexCheckedException;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;
import jaltenix.ff.common.core.utils.FlexFileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.List;
import java.util.logging.Level;

public class PlanXMLToExcelExecutionEngine extends ExecutionEngine {

    private static final FlexLogger LOG = FlexLogger.getLogger(PlanXMLToExcelExecutionEngine.class.getName());

    private final ModuleStep mModuleStep;
    private final File mReportOutputFolder;
    private final File mPlanFile;

    public PlanXMLToExcelExecutionEngine(
            ExecutionContext pServerExecutionContext, 
            File pPlanFile, 
            File pReportOutputFolder, 
            ModuleStep pModuleStep) {
        super(pServerExecutionContext);
        mPlanFile = pPlanFile;
        mReportOutputFolder = pReportOutputFolder;
        mModuleStep = pModuleStep;
    }

    @Override
    protected void extractInputFilesFromRepository() {
        // The plan lands at inputDirectory/requestId/<name>, where the name comes from a
        // BaselineFilename built from an empty string and the module step, so each request gets
        // its own subfolder.
        final Path planPath = Path.of(mServerExecutionContext.getInputDirectory(), mServerExecutionContext.getRequestId().toString(),
                new BaselineFilename("", mModuleStep).getNameWithExt());
        // The request subfolder may not exist yet, so it is created before the copy.
        FlexFileUtils.ensureDirectory(planPath.toFile().getParentFile());
        FlexFileUtils.copyFile(mPlanFile, planPath.toFile());
    }

    @Override
    protected void saveOutputFiles() throws FlexCheckedException {
        final var outputDir = new File(mServerExecutionContext.getOutputDirectory());
        // Only the first zip in the listing is used; any other zip in the output directory is
        // ignored.
        final var files = FlexFileUtils.getListOfFilesMatchingExt(outputDir, "zip");
        if (FlexCommonUtils.isNotEmpty(files)) {
            FlexFileUtils.ensureDirectory(mReportOutputFolder);
            // The zip is copied into the report folder as result.zip, extracted there and then
            // deleted, so the folder keeps the extracted contents plus anything already in it.
            final var tempResultZip = new File(mReportOutputFolder, "result.zip");
            FlexFileUtils.copyFile(files[0], tempResultZip);
            FlexFileUtils.unZip(tempResultZip, mReportOutputFolder);
            FlexFileUtils.deleteFileSafely(tempResultZip);
        } else {
            // A missing zip is only logged, and the method returns normally without throwing.
            LOG.logWarning("saveOutputFiles", "Could not retrieve excel file from generated report.");
        }
    }

    @Override
    protected void saveRequestOutputs(PluginResult result) {
        // Does nothing.
    }

    @Override
    protected PluginExecutionLifecycle getPluginExecLifecycle(PluginExecutionPlan pPlan) {
        // Three nested anonymous subclasses exist only to replace the process stream logger; the
        // lifecycle and the command otherwise keep their inherited behaviour.
        return new LocalPluginExecutionLifecycle(pPlan) {
            @Override
            protected LocalPluginCommand getPluginCommand() {
                return new LocalPluginCommand() {
                    @Override
                    protected PluginProcessStreamLogger getPluginProcessLogger(InputStream pInputStream, PluginExecutionPlan pPlan,
                            List<String> pSecureValues) {
                        // One masker is built per process logger from the secure values passed in,
                        // so masking covers exactly those values.
                        final SecureTextMasker secureTextMasker = new SecureTextMasker(pSecureValues);
                        return new PluginProcessStreamLogger(pInputStream, pPlan, pSecureValues) {
                            @Override
                            public void gobble() {
                                try {
                                    // Reads until readLine returns null at end of stream; an
                                    // IOException ends the loop silently.
                                    String line = getProcessReader().readLine();
                                    while (line != null) {
                                        try {
                                            final ExecutionLogsDataObject logMessage = PluginLogParser.parse(line);
                                            // Lines for which PluginLogParser returns null are
                                            // dropped and not logged.
                                            if (logMessage != null) {
                                                Level level = ExecutionConstants.PROGRESS;
                                                // The custom PROGRESS level is matched by name
                                                // first. Any other level name goes through
                                                // Level.parse, which throws IllegalArgumentException
                                                // for an unknown name; the catch below swallows it,
                                                // so only that line is lost.
                                                if (!level.getName().equals(logMessage.getLogLevel())) {
                                                    level = Level.parse(logMessage.getLogLevel());
                                                }
                                                // The whole raw line is logged after masking, not a
                                                // parsed part of it.
                                                PlanXMLToExcelExecutionEngine.LOG.log(level, "gobble", secureTextMasker.mask(line));
                                            }
                                        } catch (Exception e) {
                                            // Ignore - No need to log or fail on exception.
                                        }
                                        line = getProcessReader().readLine();
                                    }
                                } catch (IOException e) {
                                    // Ignore
                                }
                            }
                        };
                    }
                };
            }
        };
    }

}
