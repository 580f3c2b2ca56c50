package jaltenix.css.plan.excel;

import jaltenix.css.core.metadata.pojo.ModuleStep;
import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.File;
import java.io.IOException;

import org.apache.poi.openxml4j.util.ZipSecureFile;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * Creates a parser for a given excel file based on the given module step's attributes
 */
public class ExcelFileDataParserFactory {

    /**
     * This fraction is much lower than POI's default minimum ratio. It applies JVM-wide once this
     * class is loaded.
     */
    private static final double MIN_INFLATE_RATIO_FOR_WORKBOOK_PARSE = 0.001;

    static {
        // Apache POI has a secure java workbook zip header ratio check (zip bomb), which an excel file with many formulas, but few rows, triggers
        // i.e.,  ("Zip bomb detected! The file would exceed the max. ratio of compressed file size to the size of the expanded data.")
        // lowering the minimum inflate ratio lets such workbooks be loaded
        ZipSecureFile.setMinInflateRatio(MIN_INFLATE_RATIO_FOR_WORKBOOK_PARSE);
    }

    private static final FlexLogger LOG = FlexLogger.getLogger(ExcelFileDataParserFactory.class.getName());

    protected final File mExcelFile;
    protected final ModuleStep mModuleStep;

    /**
     * Creates a factory capable of parsing the supplied file based on the module metadata.
     *
     * @param pFile       excel file to parse
     * @param pModuleStep module metadata describing the expected structure
     */
    public ExcelFileDataParserFactory(File pFile, ModuleStep pModuleStep) {
        mExcelFile = pFile;
        mModuleStep = pModuleStep;
    }

    /**
     * Loads the workbook from disk, decides which parser to use based on the entity type,
     * and returns it.
     *
     * @return parser implementation configured for the workbook
     */
    public BaseExcelParser get() {
        String methodName = "parse";
        LOG.logFinestEntering(methodName);
        BaseExcelParser result = null;
        try {
            // The workbook is opened from the file and is not closed here. The returned parser
            // keeps using it.
            Workbook workbook = WorkbookFactory.create(mExcelFile);
            // A non-empty entity type selects the entity-grouped layout, in which the first column
            // names the entity. Otherwise the plain single-row parser is used.
            result = FlexCommonUtils.isNotEmpty(mModuleStep.getEntityType()) ? new EntityStepSingleRowExcelParser(workbook, mModuleStep) : new SingleRowExcelParser(workbook, mModuleStep);
        } catch(IOException e) {
            throw new FlexRuntimeException(e);
        }
        LOG.logFinestExiting(methodName, result);
        return result;
    }

}
