package jaltenix.css.plan.excel;

import jaltenix.css.core.metadata.pojo.BaseModuleStep;
import jaltenix.css.core.metadata.pojo.ModuleStep;
import jaltenix.css.core.metadata.pojo.ModuleStepField;
import jaltenix.css.core.metadata.pojo.SubBaseModuleStep;
import jaltenix.css.core.metadata.pojo.TopLevelBaseModuleStep;
import jaltenix.css.core.util.CoreUtils;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.ff.common.core.enums.DataTypeEnum;
import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;

/**
 * Base class for single row based Excel load files
 */
public abstract class BaseExcelParser {

    private static final FlexLogger LOG = FlexLogger.getLogger(BaseExcelParser.class.getName());

    /** Default Excel row index of the step name header. */
    protected static final int DEFAULT_STEP_NAME_ROW_INDEX = 0;
    /** Default Excel row index of field headers. */
    protected static final int DEFAULT_HEADER_ROW_INDEX = 1;
    /** Default Excel row index where data begins. */
    protected static final int FIRST_DATA_ROW_INDEX = 2;

    /** Key in the return map that denotes general parent values used across multiple records. */
    public static final String GENERAL_ENTITY_KEY = "General";

    /** Workbook being parsed. */
    protected final Workbook mWorkbook;
    /** Module metadata for the activity being parsed. */
    protected final ModuleStep mModuleStep;
    /** Top-level base step derived from the activity metadata. */
    protected final TopLevelBaseModuleStep mTopLevelStep;

    /** Formatter used to stringify cell values. */
    protected final DataFormatter mFormatter;
    /** Evaluator used to resolve formula cell results. */
    protected final FormulaEvaluator mEvaluator;

    /**
     * Creates a parser scoped to a specific workbook and module step.
     *
     * @param pWorkbook  workbook to parse
     * @param pModuleStep module metadata defining the expected structure
     */
    protected BaseExcelParser(Workbook pWorkbook, ModuleStep pModuleStep) {
        if (pWorkbook == null) {
            throw new IllegalArgumentException("Workbook is required");
        }
        if (pModuleStep == null) {
            throw new IllegalArgumentException("ModuleStep is required");
        }
        if (pModuleStep.getBaseTopLevelStepObject() == null) {
            throw new IllegalArgumentException("TopLevelBaseModuleStep is required within the given ModuleStep");
        }
        mWorkbook = pWorkbook;
        mModuleStep = pModuleStep;
        mTopLevelStep = pModuleStep.getBaseTopLevelStepObject();
        mFormatter = new DataFormatter();
        // The evaluator is bound to this workbook and is used by getCellValue to resolve formula
        // results.
        mEvaluator = pWorkbook.getCreationHelper().createFormulaEvaluator();
    }

    /**
     * Parses the workbook data into a map of entity grouping to data records.
     *
     * @return map of entity name to parsed records
     */
    public abstract Map<String, List<DataRecord>> parse();

    /**
     * Returns all configured module steps in depth-first order.
     *
     * @return depth-first list of steps
     */
    protected List<BaseModuleStep> getStepsInDepthFirstOrder() {
        String methodName = "getStepsInDepthFirstOrder";
        LOG.logFinerEntering(methodName);
        List<BaseModuleStep> result = collectStepsAndSubsteps(mTopLevelStep);
        LOG.logFinerExiting(methodName, result);
        return result;
    }

    /**
     * Walks the step hierarchy and collects the given step along with all of its substeps.
     *
     * @param step root step to include
     * @return list containing the step plus all descendants in traversal order
     */
    private List<BaseModuleStep> collectStepsAndSubsteps(BaseModuleStep step) {
        List<BaseModuleStep> out = new ArrayList<>();
        if(step == null) {
            return out;
        }
        out.add(step);
        if(FlexCommonUtils.isNotEmpty(step.getSubSteps())) {
            for(SubBaseModuleStep subStep : step.getSubSteps()) {
                // The parent is added before its substeps, so a step always precedes its
                // descendants in the list.
                out.addAll(collectStepsAndSubsteps(subStep));
            }
        }
        return out;
    }

    /**
     * Builds a map of step to parent step for quick lookup during parsing.
     *
     * @return map keyed by step with parent step values
     */
    protected Map<BaseModuleStep, BaseModuleStep> getStepToParentMap() {
        return collectStepToParent(mTopLevelStep, null);
    }

    /**
     * Populates a map of step-to-parent relationships for the entire subtree.
     *
     * @param step   current step
     * @param parent parent step, if any
     * @return accumulated step-to-parent map
     */
    private Map<BaseModuleStep, BaseModuleStep> collectStepToParent(BaseModuleStep step, BaseModuleStep parent) {
        Map<BaseModuleStep, BaseModuleStep> stepToParent = new LinkedHashMap<>();
        if(step == null) {
            return stepToParent;
        }
        if(parent != null) {
            stepToParent.put(step, parent);
        }
        if(FlexCommonUtils.isNotEmpty(step.getSubSteps())) {
            for(SubBaseModuleStep subStep : step.getSubSteps()) {
                // A child maps to its parent. The top-level step is never a key, because it is
                // entered with a null parent.
                stepToParent.putAll(collectStepToParent(subStep, step));
            }
        }
        return stepToParent;
    }

    /**
     * Retrieves field header names from the default header row of the given sheet.
     *
     * @param sheet sheet to inspect
     * @return list of trimmed header names
     */
    protected List<String> getHeaderNames(Sheet sheet) {
        return getHeaderNames(sheet, DEFAULT_HEADER_ROW_INDEX);
    }

    /**
     * Resolves the column offsets covered by the merged region for the specified step name.
     *
     * @param sheet   sheet being parsed
     * @param pStepName   display name of the step to locate
     * @param stepNameRowIndex row index containing step names
     * @return column range as a pair of left/right indexes, or {@code null} when not found
     */
    protected Pair<Integer, Integer> getStepColumnRange(Sheet sheet, String pStepName, int stepNameRowIndex) {
        for(int i=0; i<sheet.getNumMergedRegions(); i++) {
            CellRangeAddress region = sheet.getMergedRegion(i);
            // Only merged regions that span the step-name row are considered. A step name in a
            // single unmerged cell is never found, so the step gets no columns.
            if(region.containsRow(stepNameRowIndex)) {
                if(regionContainsValue(sheet, region, pStepName)) {
                    // The first matching region wins. If two regions carry the same name, the
                    // later one is ignored.
                    return Pair.of(region.getFirstColumn(), region.getLastColumn());
                }
            }
        }
        return null;
    }

    /**
     * Checks whether any cell inside a merged region matches the given string value.
     *
     * @param sheet       sheet containing the region
     * @param region      merged region to inspect
     * @param targetValue value to match (case-insensitive)
     * @return {@code true} when the region contains a matching value
     */
    protected boolean regionContainsValue(Sheet sheet, CellRangeAddress region, String targetValue) {
        for(int r=region.getFirstRow(); r<=region.getLastRow(); r++) {
            Row row = sheet.getRow(r);
            if(row == null) {
                continue;
            }
            for(int c=region.getFirstColumn(); c<=region.getLastColumn(); c++) {
                Cell cell = row.getCell(c);
                if(cell != null) {
                    Serializable cellValue = getCellValue(cell);
                    // The comparison trims whitespace and ignores case. Cells that are not text,
                    // such as numbers, never match.
                    if(cellValue instanceof String s && targetValue.equalsIgnoreCase(s.trim())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Reads header names from the specified header row.
     *
     * @param sheet          sheet to inspect
     * @param headerRowIndex row index containing the headers
     * @return list of trimmed header names
     */
    protected List<String> getHeaderNames(Sheet sheet, int headerRowIndex) {
        String methodName = "getHeaderNames";
        LOG.logFinerEntering(methodName, (sheet!=null?sheet.getSheetName():null));
        List<String> headers = new ArrayList<>();
        if(sheet != null) {
            Row headerRow = sheet.getRow(headerRowIndex);
            if(headerRow != null) {
                // getLastCellNum is one past the last cell, or -1 for an empty row. Missing cells
                // become "" so each list index stays aligned with its column index.
                for(int i=0; i< headerRow.getLastCellNum(); i++) {
                    Cell cell = headerRow.getCell(i);
                    Serializable val = getCellValue(cell);
                    String header = (val==null)?"":val.toString().trim();
                    headers.add(header);
                }
            }
        }
        LOG.logFinerExiting(methodName, headers);
        return headers;
    }

    /**
     * Builds a mapping of module steps to the spreadsheet columns they cover.
     *
     * @param sheet           sheet to inspect
     * @param pStepNameRowIndex row index containing merged step names
     * @return map of step to column-index list (merged regions expanded)
     */
    protected Map<BaseModuleStep, List<Integer>> buildColumnToStepMapping(Sheet sheet, int pStepNameRowIndex) {
        Map<BaseModuleStep, List<Integer>> stepToColumns = new LinkedHashMap<>();
        List<BaseModuleStep> stepsInOrder = getStepsInDepthFirstOrder();
        for(BaseModuleStep step : stepsInOrder) {
            // Steps are probed in depth-first order and the map keeps that order. Steps without a
            // matching merged header are left out of the map entirely.
            Pair<Integer, Integer> columnRange = getStepColumnRange(sheet, step.getName(), pStepNameRowIndex);
            if(columnRange != null) {
                List<Integer> indices = new ArrayList<>();
                for(int index=columnRange.getLeft(); index<=columnRange.getRight(); index++) {
                    indices.add(index);
                }
                stepToColumns.put(step, indices);
            }
        }
        return stepToColumns;
    }

    /**
     * Builds a header-to-field-code lookup for the step fields (by code and display name).
     *
     * @param step module step providing the field metadata
     * @return map of header names/codes to field codes
     */
    protected Map<String, String> getHeaderToFieldCodeMap(BaseModuleStep step) {
        Map<String, String> headerToCode = new LinkedHashMap<>();
        if(step != null && FlexCommonUtils.isNotEmpty(step.getFields())) {
            for(ModuleStepField field : step.getFields()) {
                String code = field.getCode();
                // put code first so its the "default"
                if(FlexCommonUtils.isNotEmpty(code)) {
                    // Each later field with the same code overwrites the earlier entry, so the
                    // last duplicate wins.
                    headerToCode.put(code, code);
                }
                String name = field.getName();
                // put name after so code is preferred, but still consider the name
                if(FlexCommonUtils.isNotEmpty(name) && !headerToCode.containsKey(name)) {
                    headerToCode.put(name, code);
                }
            }
        }
        return headerToCode;
    }

    /**
     * Extracts a typed Java object from the given Excel cell.
     *
     * @param cell Excel cell
     * @return typed object (string, number, boolean or formatted text)
     */
    protected Serializable getCellValue(Cell cell) {
        String methodName = "getCellValue";
        LOG.logFinerEntering(methodName, (cell!=null?cell.getAddress().formatAsString():null));
        Serializable value = null;
        if(cell != null) {
            CellType cellType = cell.getCellType();
            // A formula cell is replaced by the type of its evaluated result, so the switch below
            // reads the cached result value rather than the formula text. An error result falls
            // through to the formatter.
            if(cellType == CellType.FORMULA && mEvaluator != null) {
                cellType = mEvaluator.evaluateFormulaCell(cell);
            }
            value = switch(cellType) {
                case BLANK -> null;
                case NUMERIC -> {
                    double n = cell.getNumericCellValue();
                    // Whole numbers are truncated through a long and returned as a Double, so a
                    // cell holding 5 yields 5.0, not a Long. Fractional values such as 2.75 pass
                    // through unchanged, and callers must expect a Double either way.
                    yield (n==Math.floor(n)) ? (double)(long)n : n; // whole numbers pass through a long cast
                }
                case BOOLEAN -> cell.getBooleanCellValue();
                case STRING -> cell.getStringCellValue();
                // ERROR and any other remaining types are rendered as display text by the
                // formatter. Such a cell therefore comes back as a String, never null.
                default -> mFormatter.formatCellValue(cell, mEvaluator);
            };
        }
        LOG.logFinerExiting(methodName, value);
        return value;
    }

    /**
     * Formats/coerces raw field values based on data type metadata.
     *
     * @param record         data record containing step/field metadata
     * @param fieldCode       field code whose value is being processed
     * @param value           raw value read from the sheet
     * @return value formatted to the expected domain representation
     */
    protected Serializable formatFieldValue(DataRecord record, String fieldCode, Serializable value) {
        // The field code must exist in the record step's field map; otherwise field is null and
        // the failure is reported by the generic catch below.
        ModuleStepField field = record.getStep().getFieldMap().get(fieldCode);
        try {
            if(DataTypeEnum.Date == field.getDataType() || DataTypeEnum.TimeStamp == field.getDataType()) {
                // Placeholder text is kept as a trimmed String instead of being parsed. A Date or
                // TimeStamp field can therefore return either a Long or a String.
                if(value instanceof String strVal && CoreUtils.isHistoryPlaceholderDisplayText(strVal)) {
                    value = strVal.trim(); // handle N/A, null, etc
                } else {
                    Long l = switch(field.getDataType()) {
                        case Date -> {
                            if(value instanceof Double d) {
                                yield DateUtil.getLocalDateTime(d).toLocalDate().atStartOfDay(ZoneId.of("UTC")).toInstant().toEpochMilli();
                            }
                            DateTimeFormatter dtFormatterDate = new DateTimeFormatterBuilder().parseCaseInsensitive().appendPattern("dd-MMM-yyyy").toFormatter(Locale.ENGLISH);
                            // Dates are read as dd-MMM-yyyy, with the month name matched
                            // case-insensitively in English, and are taken at UTC midnight. For
                            // example, 01-JAN-2000 becomes 946684800000 ms.
                            yield LocalDate.parse(value.toString().trim(), dtFormatterDate).atStartOfDay(ZoneId.of("UTC")).toInstant().toEpochMilli();
                        }
                        case TimeStamp -> {
                            if(value instanceof Double d) {
                                yield DateUtil.getLocalDateTime(d).toInstant(ZoneOffset.UTC).toEpochMilli();
                            }
                            DateTimeFormatter dtFormatterDateTime = new DateTimeFormatterBuilder().parseCaseInsensitive().appendPattern("dd-MMM-yyyy HH:mm:ss").toFormatter(Locale.ENGLISH);
                            // Timestamps are read as dd-MMM-yyyy HH:mm:ss and treated as UTC
                            // wall-clock time, with no local zone applied. For example,
                            // 01-JAN-2000 10:23:44 becomes 946722224000 ms.
                            yield LocalDateTime.parse(value.toString().trim(), dtFormatterDateTime).toInstant(ZoneOffset.UTC).toEpochMilli();
                        }
                        default -> {
                            throw new FlexRuntimeException(String.format("Field data type %s is not supported", field.getDataType()));
                        }
                    };
                    value = l;
                }
            }
            // anything else just return as is
            return value;
        }
        catch(FlexRuntimeException ex) {
            throw ex;
        }
        catch(Exception ex) {
            throw new FlexRuntimeException(String.format("Error while parsing field %s date/time value: %s - %s. Date values must be in the format of DD-MMM-YYYY (ex: 01-JAN-2000). Date Time values must be in the format of DD-MMM-YYYY HH:MM:SS (ex: 01-JAN-2000 10:23:44).", fieldCode, value, ex.getMessage()));
        }
    }

}
