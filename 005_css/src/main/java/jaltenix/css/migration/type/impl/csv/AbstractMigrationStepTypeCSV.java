package jaltenix.css.migration.type.impl.csv;

import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.metadata.migration.ActionDetail;
import jaltenix.css.core.metadata.migration.LevelAction;
import jaltenix.css.core.metadata.migration.MigrationLevel;
import jaltenix.css.core.metadata.migration.MigrationObject;
import jaltenix.css.migration.MigrationExecutionContext;
import jaltenix.css.migration.MigrationRecordAction;
import jaltenix.css.migration.MigrationStep;
import jaltenix.css.migration.MigrationUploadResponseObject;
import jaltenix.css.migration.exception.MigrationAPIException;
import jaltenix.css.migration.exception.MigrationTranslationException;
import jaltenix.css.migration.groovy.MigrationGroovyBinding;
import jaltenix.css.migration.instrumentation.IMigrationStepInstrumentation;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.ActionDetailResponse;
import jaltenix.css.migration.type.MigrationStepType;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.lang3.tuple.Pair;

/**
 * Abstraction for a {@link jaltenix.css.core.metadata.migration.MigrationMetadata} migration step delimited by CSV.
 */
public abstract class AbstractMigrationStepTypeCSV<T extends AbstractMigrationCSVPrinter> extends MigrationStepType {

    /**
     * Logs upload failures reported by the API.
     */
    private static final FlexLogger LOG = FlexLogger.getLogger(AbstractMigrationStepTypeCSV.class.getName());

    /** A map containing a reference for a {@link AbstractMigrationCSVPrinter} to a {@link MigrationLevel} */
    protected final Map<String, T> mMigrationFiles = new HashMap<>();

    /**
     * A Map containing a CSV row representation for a {@link MigrationLevel}.
     * This map will help keep track of everything that should be written to the CSV file for the current row.
     */
    private final Map<String, String> mCurrentCsvRow = new HashMap<>();


    /**
     * Constructor
     * @param pEnvironment The current CSSEnvironment
     * @param pGroovyBinding The current groovy bindings
     * @param pMigrationObject The configuration initially passed to the step
     * @param pExecutionContext The current context
     */
    public AbstractMigrationStepTypeCSV(final CSSEnvironment pEnvironment, final MigrationGroovyBinding pGroovyBinding, final MigrationObject pMigrationObject, final MigrationExecutionContext pExecutionContext, List<IMigrationStepInstrumentation> pInstrumentation) {
        super(pEnvironment, pGroovyBinding, pMigrationObject, pExecutionContext, pInstrumentation);
    }


    /**
     * Initializes, if needed, the CSV file that is to be written for the {@link MigrationObject}
     * @param pLevel the current {@link MigrationLevel}
     */
    @Override
    protected void beforeLevelMigrate(MigrationLevel pLevel) {
        super.beforeLevelMigrate(pLevel);

        // Skips levels with no CSV file name and files already opened, so each file gets one
        // header.
        if (isLevelInitialized(pLevel)) return;

        try {
            // Levels sharing a CSV file name share one printer.
            T levelFile = mMigrationFiles.get(pLevel.getCsvFileName());

            if (levelFile == null) {
                // Create the csv file for this level
                levelFile = createMigrationFileForLevel(getCSVPath(pLevel).toString(), getCSVFormat());
                mMigrationFiles.put(pLevel.getCsvFileName(), levelFile);
            }

            // Write the header
            writeHeaderForLevel(
                levelFile, pLevel.getLevelActions().stream()
                    .filter(la -> la.getActions().contains(MigrationRecordAction.INSERT.getMetadataFlag()))
                    .findFirst()
                    .orElseThrow()
                    .getActionDetails().stream().filter(ad -> !Boolean.TRUE.equals(ad.getNoOutputFlag())).map(this::resolveCsvColumnName).filter( FlexCommonUtils::isNotEmpty).distinct().toList(),
                pLevel
            );
        }
        catch (IOException pE) {
            // Wraps the IO failure so it surfaces as a translation error naming the file.
            throw new MigrationTranslationException(String.format("Error occurred writing csv file for %s. %s", pLevel.getCsvFileName(), pE.getMessage()), pE);
        }

    }

    protected boolean isLevelInitialized(MigrationLevel pLevel) {
        // An empty CSV file name means the level writes no CSV at all, so it counts as
        // initialized.
        return FlexCommonUtils.isEmpty(pLevel.getCsvFileName()) ||
            mMigrationFiles.containsKey(pLevel.getCsvFileName());
    }

    /**
     * Opens the printer for a level; called once per distinct CSV file name.
     */
    protected abstract T createMigrationFileForLevel(String pPath, CSVFormat pFormat) throws IOException;

    /**
     * Receives the header columns taken from the first level action carrying the insert flag;
     * orElseThrow fails the level if no such action exists.
     */
    protected abstract void writeHeaderForLevel(T pFile, List<String> pHeaders, MigrationLevel pLevel) throws IOException;

    /**
     * Get the csv file {@link Path}
     * @return a {@link Path}
     */
    protected Path getCSVPath(MigrationLevel pLevel) {
        // The file lands in the CSV output directory, named from the level's CSV file name.
        return Paths.get(getCSVOutputDirectory().toString(), getCSVFileName(pLevel));
    }

    protected CSVFormat getCSVFormat() {
        return CSVFormat.DEFAULT;
    }

    /**
     * Process the {@link MigrationLevel}, CSV file
     * @param pRecord The current DataRecord
     * @param pAllRecords All DataRecords
     * @param pLevelAction The {@link LevelAction} being processed
     * @param pLevel The current MigrationLevel
     * @param pRecordPath The record tree path
     * @param pPostProcess Indicates whether to run the route in postprocess mode
     * @return the {@link MigrationStepType.ActionDetailHandling} of the record
     */
    @Override
    protected ActionDetailHandling processRecordLevel(final DataRecord pRecord, final List<DataRecord> pAllRecords, LevelAction pLevelAction, MigrationLevel pLevel, List<RecordTreeContext> pRecordPath, boolean pPostProcess) {
        ActionDetailHandling handling = super.processRecordLevel(pRecord, pAllRecords, pLevelAction, pLevel, pRecordPath, pPostProcess);

        // Rows are written only in the main pass and only for levels that have a CSV file.
        if (pPostProcess || FlexCommonUtils.isEmpty(pLevel.getCsvFileName())) return handling;

        T csvFile = mMigrationFiles.get(pLevel.getCsvFileName());

        try {
            // Action details of the record filled this buffer; an empty buffer means nothing to
            // write for this record.
            if (!mCurrentCsvRow.isEmpty()) {
                writeRowData(csvFile, mCurrentCsvRow, pLevel);
            }
        }
        catch (Exception pE) {
            throw new MigrationTranslationException(String.format("Error occurred writing csv row for %s. %s", pLevel.getCsvFileName(), pE.getMessage()), pE);
        }
        finally {
            // Cleared even on failure so values never leak into the next record's row.
            mCurrentCsvRow.clear();
        }

        return handling;
    }

    /**
     * Only collects the value into the current row; the row is written later by
     * processRecordLevel.
     */
    @Override
    protected ActionDetailResponse processActionDetail(final ActionDetailContext pCtx, final String pActionDetailValue) {

        Pair<String, String> headerValue = mapToCsvRowHeaderValue(pCtx, pActionDetailValue);

        // Details resolving to no column name are not written to the CSV.
        if (FlexCommonUtils.isNotEmpty(headerValue.getLeft())) {
            mCurrentCsvRow.put(headerValue.getLeft(), headerValue.getRight());
        }

        return new ActionDetailResponse();
    }

    protected String resolveCsvColumnName(ActionDetail ad) {
        // The column name may be a Groovy expression or a literal, evaluated each call.
        return (String) runGroovyOrLiteral(ad.getCsvColumnName());
    }

    /**
     * Maps the current {@link ActionDetail} to a CSV header.
     * Typically, this should return the csvColumn and current value of the {@link ActionDetail}
     * @param pCtx The current {@link ActionDetailContext}
     * @param pActionDetailValue The current value of the {@link ActionDetail}
     * @return A {@link Pair} that maps the csvColumn with the action detail value.
     */
    protected Pair<String, String> mapToCsvRowHeaderValue(final ActionDetailContext pCtx, String pActionDetailValue) {
        // Override to change the column or transform the value before it is buffered.
        return Pair.of(resolveCsvColumnName(pCtx.actionDetail()), pActionDetailValue);
    }

    /**
     * Build an upload zip file name that uses current time stamp. To be used internally only.
     * @param pStep The current MigrationStep
     * @return zipFileName String
     */
    protected String getZipFileNameForUpload(final MigrationStep pStep) {
        LocalDateTime currTime = LocalDateTime.now();
        // Twelve hour clock without an AM/PM marker, so names taken twelve hours apart can
        // collide.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("hhmm_ddMMM");
        String formattedDate = formatter.format(currTime);

        // For example module M1, step S2 at 03:45 on 7 Mar gives
        // M1_S2_Migration_Files0345_07Mar.zip.
        return String.format("%s_%s_Migration_Files%s.zip", pStep.getModuleCode(), pStep.getCode(), formattedDate);
    }

    /**
     * Writes one buffered row to the level's file.
     */
    protected abstract void writeRowData(T pFile, Map<String, String> pCsvRow, MigrationLevel pLevel) throws IOException;

    /**
     * Handles the post migration processing. The CSV files are closed and handed over for upload.
     * @param pStep the current {@link MigrationStep}
     * @throws MigrationAPIException throws exception if the upload reports an error status
     */
    @Override
    protected void afterMetadataProcessing(MigrationStep pStep) throws MigrationAPIException {
        super.afterMetadataProcessing(pStep);
        // Files must be closed and flushed before upload so the uploaded CSVs are complete.
        this.closeMigrationFiles();

        getInstrumentation().forEach(IMigrationStepInstrumentation::beforeAPIDataUpload);

        MigrationUploadResponseObject response = processCSVFiles(this.mMigrationFiles, pStep);

        getInstrumentation().forEach(inst -> inst.afterAPIDataUpload(response));

        // Any status containing ERROR, case ignored, fails the step after logging the detailed
        // upload log.
        if (FlexCommonUtils.isNotEmpty(response.getStatus()) && response.getStatus().toUpperCase().contains("ERROR")) {
            final String message = String.format("Migration data upload failed. %s: \n%s", response.getUploadDetailsName(), response.getDetailedLogs());
            LOG.logSevere("afterMetadataProcessing", message);
            throw new MigrationAPIException(message);
        }

    }

    /**
     * Receives every opened file, keyed by CSV file name, after they are closed.
     */
    protected abstract MigrationUploadResponseObject processCSVFiles(Map<String, T> pFiles, MigrationStep pStep) throws MigrationAPIException;

    @Override
    public void cleanup() {
        // Safe to repeat since each printer ignores a second close.
        this.closeMigrationFiles();
    }

    protected Path getCSVOutputDirectory() {
        return getStepOutputDirectory();
    }

    /**
     * Builds {@link String} the filename of the CSV file from the level's csv file name with a .csv extension.
     * @param pLevel the {@link MigrationLevel}
     * @return {@link String} the name of the CSV file to be written
     */
    protected String getCSVFileName(MigrationLevel pLevel) {
        // Appends the extension; the level name itself must not include .csv.
        return pLevel.getCsvFileName() + ".csv";
    }

    protected void closeMigrationFiles() {
        mMigrationFiles.values().forEach(csvFile -> {
            try {
                csvFile.close();
            }
            catch (IOException pE) {
                // An IO failure stops closing the remaining files.
                throw new RuntimeException(pE);
            }
        });
    }

}
