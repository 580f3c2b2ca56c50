/*
 * Reads one worksheet in which each data row holds a flattened top-level record plus values for
 * nested child steps, and rebuilds the record tree from it. The constructor loads the header list,
 * the step-to-columns map, the step-to-parent map and the step visiting order, and every parse
 * method reads this shared state. Consecutive rows with the same top-level key merge into one
 * top-level record. On each row, every other step's columns give a key, and a child record is
 * reused or created under the nearest ancestor record found on that row.
 */
package jaltenix.css.plan.excel;

import jaltenix.css.core.metadata.pojo.BaseModuleStep;
import jaltenix.css.core.metadata.pojo.ModuleStep;
import jaltenix.css.report.output.document.excel.ExcelOutputDocument;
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
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

class SingleRowExcelParser extends BaseExcelParser {

    private static final FlexLogger LOG = FlexLogger.getLogger(SingleRowExcelParser.class.getName());
    /**
     * Indexed by column number: fillRecordFromRow reads headers.get(cellIndex), so a column index
     * at or past the list's size is skipped.
     */
    protected List<String> mHeaders; // column names index to column name
    /**
     * A step with no entry here gets no records, because findOrCreateChildRecordForStep returns
     * null for it.
     */
    protected Map<BaseModuleStep, List<Integer>> mColumnToStep; // step to column index
    /**
     * findParentRecordForStep walks this map upward, one ancestor at a time, until it reaches a
     * step that already has a record on the current row.
     */
    protected final Map<BaseModuleStep, BaseModuleStep> mStepToParent; // step to parent
    /**
     * addChildRecordsFromRow visits steps in this order, so a step's record is visible only to
     * steps after it on the same row; a child listed before its parent would attach to a higher
     * ancestor or the root.
     */
    protected final List<BaseModuleStep> mStepsInDepthFirstOrder;
    protected final Sheet mSheet;

    SingleRowExcelParser(Workbook pWorkbook, ModuleStep pModuleStep) {
        super(pWorkbook, pModuleStep);
        // The short name is used when it is not empty, otherwise the full name, and either is
        // passed through sanitizeSheetName before the lookup.
        String sheetName = ExcelOutputDocument.sanitizeSheetName(FlexCommonUtils.isNotEmpty(pModuleStep.getShortName()) ? pModuleStep.getShortName(): pModuleStep.getName());
        mSheet = mWorkbook.getSheet(sheetName);
        if (mSheet == null) {
            // A missing sheet fails construction, so a built parser always has a sheet.
            throw new RuntimeException(String.format("Worksheet not found for %s changes", sheetName));
        }
        mHeaders = getHeaderNames(mSheet);
        mColumnToStep = buildColumnToStepMapping(mSheet, DEFAULT_STEP_NAME_ROW_INDEX);
        mStepToParent = getStepToParentMap();
        mStepsInDepthFirstOrder = getStepsInDepthFirstOrder();
    }

    @Override
    public Map<String, List<DataRecord>> parse() {
        final String methodName = "parse";
        LOG.logFinestEntering(methodName);
        // Rows are read from FIRST_DATA_ROW_INDEX up to the sheet's last row, inclusive, and only
        // the top-level step's own columns decide which top-level record a row belongs to.
        List<DataRecord> topLevelRecords = parseTableBlock(FIRST_DATA_ROW_INDEX,
                mSheet != null ? mSheet.getLastRowNum(): -1,
                mHeaders,
                getHeaderToFieldCodeMap(mTopLevelStep),
                mColumnToStep != null ? mColumnToStep.getOrDefault(mTopLevelStep, List.of()): List.of());
        Map<String, List<DataRecord>> result = new LinkedHashMap<>();
        // The result always has exactly one entry, keyed "General".
        result.put("General", topLevelRecords);
        LOG.logFinestExiting(methodName, result);
        return result;
    }

    protected List<DataRecord> parseTableBlock(int firstDataRow, int lastDataRow, List<String> headers, Map<String, String> parentHeaderToCode, List<Integer> parentColumnIndices) {
        final String methodName = "parseTableBlock";
        List<DataRecord> topLevelRecords = new ArrayList<>();

        // With no headers, or when the top-level step owns no columns, an empty list is returned;
        // the warning always names the top-level step.
        if (FlexCommonUtils.isEmpty(headers) || FlexCommonUtils.isEmpty(parentColumnIndices)) {
            LOG.logWarning(methodName, String.format("Column headers not found for %s changes", mTopLevelStep.getName()));
            return topLevelRecords;
        }

        DataRecord currentRootRecord = null;
        String currentKey = null;

        for (int rowIndex = firstDataRow; rowIndex <= lastDataRow; rowIndex++) {
            Row row = mSheet.getRow(rowIndex);
            if (row == null) {
                continue;
            }
            String rootParentKey = computeStepDataKeyFromRow(row, mTopLevelStep, parentColumnIndices, headers, parentHeaderToCode);
            // Only adjacent rows merge: keys A, A, B give two records, while A, B, A give three,
            // because the key is compared only with the previous group.
            if (currentRootRecord == null || FlexCommonUtils.areNotEqual(rootParentKey, currentKey)) {
                currentRootRecord = new DataRecord(mTopLevelStep);
                fillRecordFromRow(row, currentRootRecord, parentHeaderToCode, parentColumnIndices, headers);
                currentKey = rootParentKey;
                topLevelRecords.add(currentRootRecord);
            }
            // Every row, including the first of a group, adds its child values to the current
            // top-level record.
            addChildRecordsFromRow(row, currentRootRecord);
        }

        if (FlexCommonUtils.isNotEmpty(topLevelRecords)) {
            // Drops top-level records with no fields, such as rows whose top-level cells are all
            // blank, and their children go with them; toList returns a list that cannot be
            // modified.
            topLevelRecords = topLevelRecords.stream().filter(r -> r != null && FlexCommonUtils.isNotEmpty(r.getRecordFields())).toList();
        }
        return topLevelRecords;
    }

    private void addChildRecordsFromRow(Row row, DataRecord rootRecord) {
        // Built fresh for each row and seeded with the root, so steps whose ancestors have no
        // record on this row still resolve to the root.
        Map<BaseModuleStep, DataRecord> stepToRecordForRow = new LinkedHashMap<>();
        stepToRecordForRow.put(mTopLevelStep, rootRecord);

        for (BaseModuleStep step: mStepsInDepthFirstOrder) {
            if (step == mTopLevelStep) {
                continue;
            }
            DataRecord childRecord = findOrCreateChildRecordForStep(row, step, rootRecord, stepToRecordForRow);
            // A null result means the step has no columns or no values on this row; it is left out
            // of the map so that its descendants climb to a further ancestor.
            if (childRecord != null) {
                stepToRecordForRow.put(step, childRecord);
            }
        }
    }

    private DataRecord findOrCreateChildRecordForStep(Row row, BaseModuleStep step, DataRecord rootRecord, Map<BaseModuleStep, DataRecord> stepToRecordForRow) {
        List<Integer> stepColumns = mColumnToStep.getOrDefault(step, List.of());
        if (stepColumns.isEmpty()) {
            return null;
        }
        Map<String, String> headerToCode = getHeaderToFieldCodeMap(step);
        String stepRecordKey = computeStepDataKeyFromRow(row, step, stepColumns, mHeaders, headerToCode);

        // Find parent record for this step
        DataRecord parentRecord = findParentRecordForStep(step, rootRecord, stepToRecordForRow);

        // Try to find existing child with matching key
        DataRecord childRecord = findExistingChildMatchingRowKey(parentRecord, step, stepRecordKey);

        // A new child is created only when no sibling of the same step under this parent has the
        // same identifier, so repeated rows reuse one child.
        if (childRecord == null) {
            childRecord = new DataRecord(step);
            fillRecordFromRow(row, childRecord, headerToCode, stepColumns, mHeaders);
            // A record with no fields is discarded before it is attached, so rows that are blank
            // for a step add nothing.
            if (FlexCommonUtils.isEmpty(childRecord.getRecordFields())) {
                return null;
            }
            parentRecord.addChildRecord(step, childRecord);
        }
        return childRecord;
    }

    private DataRecord findExistingChildMatchingRowKey(DataRecord parentRecord, BaseModuleStep step, String rowKey) {
        // Siblings are matched by the step's code first and then by record identifier.
        List<DataRecord> existingChildren = parentRecord.getChildRecordsByStepCode(step.getCode());
        for (DataRecord existing: existingChildren) {
            if (FlexCommonUtils.areEqual(existing.getRecordIdentifier(), rowKey)) {
                return existing;
            }
        }
        return null;
    }

    private DataRecord findParentRecordForStep(BaseModuleStep step, DataRecord rootRecord, Map<BaseModuleStep, DataRecord> stepToRecordForRow) {
        BaseModuleStep parentStep = mStepToParent.get(step);
        while (parentStep != null) {
            DataRecord candidate = stepToRecordForRow.get(parentStep);
            if (candidate != null) {
                return candidate;
            }
            parentStep = mStepToParent.get(parentStep);
        }
        // The root is the fallback when no ancestor step has a record on this row.
        return rootRecord;
    }

    private String computeStepDataKeyFromRow(Row row, BaseModuleStep step, List<Integer> parentColumnIndices, List<String> headers, Map<String, String> headerToFieldCode) {
        // A throwaway record is filled the same way as real ones, so the key follows the same
        // blank-skipping and formatting rules as the stored identifier.
        DataRecord record = new DataRecord(step);
        fillRecordFromRow(row, record, headerToFieldCode, parentColumnIndices, headers);
        return record.getRecordIdentifier();
    }

    private void fillRecordFromRow(Row row, DataRecord record, Map<String, String> headerToFieldCode, List<Integer> columnIndices, List<String> headers) {
        for (Integer cellIndex: columnIndices) {
            if (cellIndex >= headers.size()) {
                continue;
            }
            String header = headers.get(cellIndex);
            String fieldCode = headerToFieldCode.get(header);
            // A header with no field code for this step is ignored, so only mapped columns
            // contribute.
            if (fieldCode == null) {
                continue;
            }
            Cell cell = row.getCell(cellIndex);
            Serializable value = getCellValue(cell);
            // Null values and whitespace-only strings are skipped, so a blank cell adds no field;
            // values that are not strings, such as numbers, are kept.
            if (value != null && !(value instanceof String s && s.trim().isEmpty())) {
                value = formatFieldValue(record, fieldCode, value);
                record.addRecordField(fieldCode, value);
            }
        }
    }
}
