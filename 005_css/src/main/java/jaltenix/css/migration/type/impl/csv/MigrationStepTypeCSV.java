/*
 * Binds the generic CSV migration step to MigrationCSVFile. The base class opens one file per
 * level CSV name and has this class write its header before the level migrates. After each record
 * it hands over any collected non-empty row. Upload of the files is left to subclasses through
 * processCSVFiles.
 */
package jaltenix.css.migration.type.impl.csv;

import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.metadata.migration.MigrationLevel;
import jaltenix.css.core.metadata.migration.MigrationObject;
import jaltenix.css.migration.MigrationExecutionContext;
import jaltenix.css.migration.groovy.MigrationGroovyBinding;
import jaltenix.css.migration.instrumentation.IMigrationStepInstrumentation;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.commons.csv.CSVFormat;

/**
 * Implementation for a {@link jaltenix.css.core.metadata.migration.MigrationMetadata} migration step delimited by CSV.
 */
public abstract class MigrationStepTypeCSV extends AbstractMigrationStepTypeCSV<MigrationCSVFile> {

    private static final FlexLogger LOG = FlexLogger.getLogger(MigrationStepTypeCSV.class.getName());


    /**
     * Constructor
     * @param pEnvironment The current CSSEnvironment
     * @param pGroovyBinding The current groovy bindings
     * @param pMigrationObject The configuration initially passed to the step
     * @param pExecutionContext The current context
     */
    public MigrationStepTypeCSV(final CSSEnvironment pEnvironment, final MigrationGroovyBinding pGroovyBinding, final MigrationObject pMigrationObject, final MigrationExecutionContext pExecutionContext, List<IMigrationStepInstrumentation> pInstrumentation) {
        super(pEnvironment, pGroovyBinding, pMigrationObject, pExecutionContext, pInstrumentation);
    }

    @Override
    protected MigrationCSVFile createMigrationFileForLevel(String pPath, CSVFormat pFormat) throws IOException {
        // Called only when no file is yet mapped to the level's CSV name, so each name gets one
        // file.
        return new MigrationCSVFile(pPath, pFormat);
    }

    @Override
    protected void writeHeaderForLevel(MigrationCSVFile file, List<String> headers, MigrationLevel pLevel) throws IOException {
        // The headers are the distinct resolved column names of the level's insert action details,
        // skipping no-output ones.
        file.writeHeader(headers);
    }

    @Override
    protected void writeRowData(MigrationCSVFile pFile, Map<String, String> pCsvRow, MigrationLevel pLevel) throws IOException {
        // A row sent before its header throws IllegalStateException, which the caller wraps in a
        // MigrationTranslationException.
        pFile.writeRow(pCsvRow);
    }
}
