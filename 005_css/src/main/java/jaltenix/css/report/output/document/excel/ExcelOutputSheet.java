package jaltenix.css.report.output.document.excel;

import jaltenix.css.report.output.document.input.TextValue;
import jaltenix.css.report.output.document.input.style.ContainerStyle;
import jaltenix.css.report.output.document.input.style.TextStyle;
import jaltenix.css.report.output.document.singlerow.HeaderGroup;

import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;

/**
 * Represents a worksheet and writes header, value and section rows to it.
 */
public class ExcelOutputSheet {



    private final Sheet mSheet;
    private int mCurrentRowIndex = 0;
    private final ExcelStyle mStyles;
    private int mCurrentColumnIndex = 0;
    private boolean mWriteHeader = true;
    private CellStyle mTextCellStyle;

    /**
     * Constructs an {@code ExcelOutputSheet} for writing data to a given Excel worksheet.
     *
     * <p>This writer manages the current row index and uses an {@link ExcelStyle}
     * to apply styling (e.g., font styles, background colors) when writing cell content.</p>
     *
     * @param pSheet       The target {@link Sheet} where data will be written.
     * @param pStyles       A {@link ExcelStyle} instance used to apply Excel-specific styling to cells.
     */
    ExcelOutputSheet(Sheet pSheet, ExcelStyle pStyles) {
        mSheet = pSheet;
        mStyles = pStyles;
    }

    /**
     * Creates a new row at the position specified by the current row index and increments the index.
     * If the row already exists, it returns the existing row.
     *
     * @return The newly created (or existing) {@link Row} object.
     */
    Row createRow() {
        // Rows already present on the sheet are reused instead of replaced, so moving the pointer
        // back with setCurrentRowIndex and writing again adds cells to that row rather than
        // discarding what is there.
        Row row = mSheet.getRow(mCurrentRowIndex);
        if (row == null) {
            row = mSheet.createRow(mCurrentRowIndex);
        }
        // The index is advanced on every call, whether the row was created or reused, so each
        // caller gets the next row down.
        mCurrentRowIndex++;
        return row;
    }
    /**
     * Manually updates the internal row pointer.
     *
     * @param pRowIndex The 0-based row index to move the pointer to.
     */
    public void setCurrentRowIndex(int pRowIndex) {
        // Negative indexes are clamped to 0, so the pointer can never point above the first row.
        mCurrentRowIndex = Math.max(0, pRowIndex);
    }
    /**
     * Manually updates the internal column pointer.
     *
     * @param pColumnIndex The 0-based column index to move the pointer to.
     */
    public void setCurrentColumnIndex(int pColumnIndex) {
        // Negative indexes are clamped to 0, just like the row pointer. None of the write methods
        // shown read this value; they position cells from the container indentation.
        mCurrentColumnIndex = Math.max(0, pColumnIndex);
    }
    /**
     * Auto-sizes a column to fit its contents.
     *
     * @param pCol The 0-based column index to auto-size.
     * @param pUseMerged Whether the contents of merged cells are taken into account.
     */
    void autoSizeColumn(int pCol, boolean pUseMerged) {
        mSheet.autoSizeColumn(pCol, pUseMerged);
    }
    /**
     * Sets the default {@link DataFormat} for a given column to "@" (text format).
     *
     * <p>This ensures that any numeric or date-like strings in the column are treated as literal text
     * and not automatically converted or formatted by Excel. Applied at the column level for consistency
     * in sheets with many data rows.</p>
     *
     * @param pCol The 0-based column index to apply the text data format to.
     */
    void setColumnDataFormat(int pCol) {
        // Every column shares the one text style of unstyled cells, created the first time it is
        // needed, so writing the header again adds no workbook style.
        if (mTextCellStyle == null) {
            mTextCellStyle = applyTextDataFormatStyle(null);
        }
        mSheet.setDefaultColumnStyle(pCol, mTextCellStyle);
    }

    /**
     * Applies a "@" text-format {@link DataFormat} to the given cell style.
     * If the style is null, a new one is created from the workbook.
     *
     * <p>Intended for cell-specific application when column-wide formatting isn't suitable.</p>
     *
     * @param pCellStyle An existing style to update or null to create a new one.
     * @return The updated (or newly created) {@link CellStyle}.
     */
    CellStyle applyTextDataFormatStyle(CellStyle pCellStyle) {
        // Only the data format changes when a style is passed in. Because applyTextStyle returns
        // cached styles, giving it a cached style changes every cell that shares that style.
        DataFormat format = mSheet.getWorkbook().createDataFormat();
        if (pCellStyle == null) {
            pCellStyle = mSheet.getWorkbook().createCellStyle();
        }
        pCellStyle.setDataFormat(format.getFormat("@"));
        return pCellStyle;
    }
    /**
     * Sets the width of a column to a fixed default value (30 characters).
     *
     * @param pCol The 0-based column index.
     */
    void setColumnWidth(int pCol) {
        // Setting a custom width in characters (30 characters)
        mSheet.setColumnWidth(pCol, 30 * 256);
    }
    /**
     * Writes a header row that includes grouped headers spanning multiple sub-columns.
     * It applies header group labels first, merges cells as needed, and then writes the detailed header row.
     *
     * @param pGroupedHeaders The list of {@link HeaderGroup} objects that define top-level group names and sub-headers.
     * @param pStyle The {@link jaltenix.css.report.output.document.input.style.ContainerStyle} for the row, often providing indentation information.
     */
    void writeGroupedHeader(List<HeaderGroup> pGroupedHeaders, ContainerStyle pStyle) {
        // The group labels take the first row and the flattened sub-headers take the row below, so
        // a grouped header always uses two rows.
        Row groupRow = createRow();
        int groupCellCount = pStyle.getIndentation();

        for (HeaderGroup group : pGroupedHeaders) {
            // Group cells start at the container indentation, the same offset writeHeaderRow
            // gives the sub-headers, so the labels sit above their sub-headers.
            Cell groupCell = groupRow.createCell(groupCellCount);
            groupCell.setCellValue(group.getGroupText().getTextValue());
            TextStyle merged = mStyles.mergeTextStyles(group.getGroupText().getStyles());
            if (merged != null) {
                groupCell.setCellStyle(mStyles.applyTextStyle(merged, null));
            }

            int startRange = groupCellCount;
            // A group spans one column per sub-header. With 3 headers starting at column 4, it
            // covers columns 4 to 6 and the next group starts at 7.
            int endRange = groupCellCount + group.getHeaders().size() - 1;
            groupCellCount = endRange + 1;

            // A group with only one header is not merged, since a region needs at least two cells.
            // A group with no headers gives an end before the start: it is skipped, and the next
            // group reuses the same column.
            if (endRange > startRange) {
                mSheet.addMergedRegion(new CellRangeAddress(
                        groupRow.getRowNum(),
                        groupRow.getRowNum(),
                        startRange,
                        endRange
                ));
            }
        }
        
        // The sub-headers are flattened in group order, so their columns line up with the ranges
        // computed above.
        writeHeaderRow(pGroupedHeaders.stream().flatMap(gh -> gh.getHeaders() .stream()).toList(), pStyle);
    }
    /**
     * Writes a single-level header row based on the provided list of {@link TextValue} header objects.
     * Applies text formatting and styles defined in the {@link TextStyle} and applies a text-format data type.
     *
     * @param pCols The list of header column values.
     * @param pStyle The {@link jaltenix.css.report.output.document.input.style.ContainerStyle} for indentation.
     */
    void writeHeaderRow(List<TextValue> pCols, ContainerStyle pStyle) {
        Row headerRow = createRow();
        // Column positions are shifted by the indentation. With indentation 2, header 0 goes to
        // column 2.
        int indentation = pStyle.getIndentation();
        for (int c = 0; c < pCols.size(); c++) {
            TextValue headerTv = pCols.get(c);
            int column = c + indentation;
            // The column default is set to text format before any data rows are written, so cells
            // added to this column later without their own style still show as text.
            setColumnDataFormat(column);
            Cell cell = headerRow.createCell(column);
            cell.setCellValue(headerTv != null ? headerTv.getTextValue() : "");
            CellStyle cellStyle = null;
            // Cell values that are null are written as empty strings. Style entries that are not
            // TextStyle are dropped before merging.
            if (headerTv != null && headerTv.getStyles() != null && !headerTv.getStyles().isEmpty()) {
                List<TextStyle> textStyles = headerTv.getStyles()
                        .stream()
                        .filter(es -> es instanceof TextStyle)
                        .map(es -> (TextStyle) es)
                        .toList();
                TextStyle merged = mStyles.mergeTextStyles(textStyles);
                if (merged != null) {
                    cellStyle = mStyles.applyTextStyle(merged, cellStyle);
                }
            }
            // This can be null when the header has no text styles, which leaves the cell with the
            // workbook's default style.
            cell.setCellStyle(cellStyle);
            // Each header column gets a fixed width, so the widths do not depend on the header
            // length.
            setColumnWidth(column);
        }
    }
    /**
     * Writes a data row from a list of {@link TextValue}s.
     * Applies style merging for font and color attributes and ensures the cell content is treated as text.
     *
     * @param pValues The list of cell values to write.
     * @param pStyle The {@link jaltenix.css.report.output.document.input.style.ContainerStyle} for the row, used for indentation.
     */
    void writeValueRow(List<TextValue> pValues, ContainerStyle pStyle) {
        Row r = createRow();
        int indent = pStyle.getIndentation();

        for (int c = 0; c < pValues.size(); c++) {
            TextValue tv = pValues.get(c);
            // A null value, or a value with null text, is written as an empty string, so every
            // column in the list gets a cell.
            String v = (tv != null && tv.getTextValue() != null) ? tv.getTextValue() : "";
            Cell cell = r.createCell(c + indent);
            cell.setCellValue(v);
            CellStyle cellStyle = null;
            if(tv != null && tv.getStyles() != null && !tv.getStyles().isEmpty()){
                List<TextStyle> textStyles = tv.getStyles()
                        .stream()
                        .filter(es -> es instanceof TextStyle)
                        .map(es -> (TextStyle) es)
                        .toList();
                TextStyle merged = mStyles.mergeTextStyles(textStyles);
                if(merged != null){
                    // The style is looked up in the shared cache, so identical text styles reuse
                    // one workbook style.
                    cellStyle = mStyles.applyTextStyle(merged, null);
                }
            }
            // Every data cell gets the "@" text format, even when it has no text styles. Unstyled
            // cells share one text style, created the first time it is needed.
            if (cellStyle == null) {
                if (mTextCellStyle == null) {
                    mTextCellStyle = applyTextDataFormatStyle(null);
                }
                cellStyle = mTextCellStyle;
            } else {
                cellStyle = applyTextDataFormatStyle(cellStyle);
            }
            // The previous step never returns null, so a style is always set here.
            if(cellStyle != null) {
                cell.setCellStyle(cellStyle);
            }
        }
    }
    /**
     * Writes a section heading row (a label in the first indented column).
     * Applies text formatting based on the section's style definitions.
     *
     * @param pHeading The {@link TextValue} object containing the section title.
     * @param pStyle The {@link jaltenix.css.report.output.document.input.style.ContainerStyle} for indentation.
     */
    void writeSectionRow(TextValue pHeading, ContainerStyle pStyle) {
        Row row = createRow();
        // The heading goes only in the first indented column. No merge is made across the table
        // width.
        int col = pStyle.getIndentation();
        Cell cell = row.createCell(col);
        cell.setCellValue(pHeading != null ? pHeading.getTextValue() : "");
        CellStyle cellStyle = null;
        if(pHeading != null && pHeading.getStyles() != null && !pHeading.getStyles().isEmpty()){
            List<TextStyle> textStyles = pHeading.getStyles()
                    .stream()
                    .filter(es -> es instanceof TextStyle)
                    .map(es -> (TextStyle) es)
                    .toList();
            TextStyle merged = mStyles.mergeTextStyles(textStyles);
            if(merged != null){
                cellStyle = mStyles.applyTextStyle(merged, null);
            }
        }
        if(cellStyle != null) {
            cell.setCellStyle(cellStyle);
        }

    }

    /**
     * Scans a specified range of rows to determine the index of the rightmost (last) column
     * that contains any cell data.
     *
     * @param pFirstRow The 0-based index of the starting row to scan (inclusive).
     * @param pLastRow The 0-based index of the ending row to scan (inclusive).
     * @param pFirstColumn The starting column index, used as the initial lower bound for the search.
     * @return The 0-based column index of the last column found to contain data.  Returns the initial {@code pFirstColumn} if no cells are found in the specified range.
     */
    int findLastUsedColumn(int pFirstRow, int pLastRow, int pFirstColumn) {
        int lastColumn = pFirstColumn;
        for (int r = pFirstRow; r <= pLastRow; r++) {
            Row row = mSheet.getRow(r);
            if (row != null) {
                // getLastCellNum is one past the last cell, and it is -1 for a row with no cells,
                // so empty rows are skipped. A row with cells at 0..4 gives 5, which means column
                // 4.
                short lastCellNum = row.getLastCellNum();
                if (lastCellNum > 0) {
                    // lastCellNum is 1-based, so subtract 1 for 0-based index
                    lastColumn = Math.max(lastColumn, lastCellNum - 1);
                }
            }
        }
        // The result is never smaller than pFirstColumn, even when every row is empty or ends
        // before it.
        return lastColumn;
    }

    /**
     * Returns whether a header row should be written for the worksheet.
     *
     * @return {@code true} if a header row should be printed; {@code false} to skip it.
     */
    boolean isWriteHeader() {
        return mWriteHeader;
    }

    /**
     * Sets whether a header row should be written for the worksheet.
     *
     * @param write {@code true} to include the header row; {@code false} to omit it.
     */
    void setWriteHeader(boolean write) {
        mWriteHeader = write;
    }
}
