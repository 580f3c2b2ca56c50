package jaltenix.css.plan.excel;

import jaltenix.css.core.metadata.pojo.ModuleStep;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * Excel parser that processes Excel load files grouped by entity.
 * <p>
 * Layout assumptions:
 * <ul>
 *   <li>Row 0 contains the step name headers.</li>
 *   <li>Row 1 contains field headers, with the first header naming the entity type.</li>
 *   <li>Rows below contain data, grouped by consecutive entity values in the first column.</li>
 * </ul>
 */
class EntityStepSingleRowExcelParser extends SingleRowExcelParser {

    private static final int ENTITY_TABLE_COLUMN_INDEX = 0;
    private static final FlexLogger LOG = FlexLogger.getLogger(EntityStepSingleRowExcelParser.class.getName());

    /**
     * Creates an entity-based Excel parser using the given workbook and module metadata.
     *
     * @param pWorkbook  workbook to parse
     * @param pModuleStep module metadata describing the activity/step structure
     */
    EntityStepSingleRowExcelParser(Workbook pWorkbook, ModuleStep pModuleStep) {
        super(pWorkbook, pModuleStep);
    }

    /**
     * Parses the workbook into entity-grouped data records.
     *
     * @return map keyed by entity name containing the parsed records
     */
    @Override
    public Map<String, List<DataRecord>> parse() {
        String methodName = "parse";
        LOG.logFinestEntering(methodName);
        Map<String, List<DataRecord>> result = parseEntityColumnTable();
        LOG.logFinestExiting(methodName, result);
        return result;
    }

    /**
     * Parses the table where the first column indicates the entity for each block of rows.
     * Records covering the same entity are grouped under that entity key.
     *
     * @return map keyed by entity name with the associated records
     */
    private Map<String, List<DataRecord>> parseEntityColumnTable() {
        String methodName = "parseEntityColumnTable";
        Map<String, List<DataRecord>> result = new LinkedHashMap<>();
        mHeaders = getHeaderNames(mSheet, DEFAULT_HEADER_ROW_INDEX);
        mColumnToStep = buildColumnToStepMapping(mSheet, DEFAULT_STEP_NAME_ROW_INDEX);
        // Without a merged header naming the top-level step there are no parent columns, and
        // parsing stops with only a warning.
        List<Integer> parentColumnIndices = mColumnToStep.getOrDefault(mTopLevelStep, List.of());
        if(FlexCommonUtils.isEmpty(mHeaders) || FlexCommonUtils.isEmpty(parentColumnIndices)) {
            LOG.logWarning(methodName, String.format("Column headers not found for %s changes. There is likely no valid data in the sheet.", mTopLevelStep.getName()));
        } else {
            // This throws when the first header does not equal the entity type name, ignoring
            // case. It runs before any row is read.
            validateEntityColumnTable();
            Map<String, String> parentHeaderToCode = getHeaderToFieldCodeMap(mTopLevelStep);
            String currentEntity = null;
            int lastRow = mSheet.getLastRowNum();
            if(FIRST_DATA_ROW_INDEX > lastRow) {
                LOG.logWarning(methodName, "No records to parse.");
                return result; // nothing to parse
            }
            // rangeStart is only read once currentEntity is set, so the -1 is never passed on.
            int rangeStart = -1;
            for(int r=FIRST_DATA_ROW_INDEX; r<=lastRow; r++) {
                Row row = mSheet.getRow(r);
                if(row == null) {
                    continue;
                }
                Cell entityNameCell = row.getCell(ENTITY_TABLE_COLUMN_INDEX);
                Serializable rawValue = getCellValue(entityNameCell);
                // A blank first cell does not end the current block. Such rows stay inside the
                // preceding entity's range.
                String entityCell = (rawValue==null) ? "" : rawValue.toString().trim();
                if(FlexCommonUtils.isEmpty(entityCell)) {
                    continue;
                } else if(currentEntity == null) {
                    currentEntity = entityCell;
                    rangeStart = r;
                } else if(!entityCell.equals(currentEntity)) {
                    appendEntityBlock(result, rangeStart, r - 1, currentEntity, parentHeaderToCode, parentColumnIndices);
                    currentEntity = entityCell;
                    rangeStart = r;
                }
            }
            if(currentEntity != null) {
                // The final block runs to the last row, so trailing rows with a blank entity cell
                // are included in it.
                appendEntityBlock(result, rangeStart, lastRow, currentEntity, parentHeaderToCode, parentColumnIndices);
            }
        }
        return result;
    }

    /**
     * Validates that the first column header matches the module entity type name.
     * Throws if there is a mismatch.
     */
    private void validateEntityColumnTable() {
        String expectedHeader = mModuleStep.getEntityTypeObject().getName().trim();
        String entityColumnHeader = mHeaders.get(0).trim();
        if(!expectedHeader.equalsIgnoreCase(entityColumnHeader)) {
            throw new RuntimeException(String.format("First column header for %s changes must match entity type '%s' but was '%s'", mTopLevelStep.getName(), expectedHeader, entityColumnHeader));
        }
    }

    /**
     * Adds parsed records for a contiguous block of rows sharing an entity value.
     *
     * @param result             accumulator for entity-to-records
     * @param firstDataRow       first row of the block (inclusive)
     * @param lastDataRow        last row of the block (inclusive)
     * @param entityName         entity name for this block
     * @param parentHeaderToCode map of header names to field codes for parent fields
     * @param parentColumnIndices columns associated with the parent step
     */
    private void appendEntityBlock(Map<String, List<DataRecord>> result, int firstDataRow, int lastDataRow, String entityName, Map<String, String> parentHeaderToCode, List<Integer> parentColumnIndices) {
        // Records are appended, so repeated non-adjacent blocks for one entity accumulate in row
        // order.
        result.computeIfAbsent(entityName, k -> new ArrayList<>()).addAll(parseTableBlock(firstDataRow, lastDataRow, mHeaders, parentHeaderToCode, parentColumnIndices));
    }

}
