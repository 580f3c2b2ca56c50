/*
 * Builds an .xlsx report with Apache POI's streaming workbook. Each section becomes its own sheet,
 * and a "Run Summary" sheet holds the legend and one or more summary tables whose cells link to
 * section sheets. initializeDocument must run first to create the workbook and the shared styles.
 * writeLegend creates the summary sheet that writeSummary later looks up, and finalizeDocument
 * writes the whole workbook to the file and closes it. Output goes through mCurrentSheet, an
 * ExcelOutputSheet wrapper that is replaced each time the target sheet changes; section ids are
 * mapped to sheet names so summary links can find their sheets.
 */
package jaltenix.css.report.output.document.excel;

import jaltenix.css.report.output.OutputConfiguration;
import jaltenix.css.report.output.document.OutputDocument;
import jaltenix.css.report.output.document.input.DataRow;
import jaltenix.css.report.output.document.input.TextValue;
import jaltenix.css.report.output.document.input.style.ContainerStyle;
import jaltenix.css.report.output.document.input.style.ElementStyle;
import jaltenix.css.report.output.document.input.style.TextStyle;
import jaltenix.css.report.output.document.interfaces.IDocSectioned;
import jaltenix.css.report.output.document.interfaces.IDocSingleRow;
import jaltenix.css.report.output.document.interfaces.IDocTitle;
import jaltenix.css.report.output.document.interfaces.IPresentationalDoc;
import jaltenix.css.report.output.document.singlerow.HeaderGroup;
import jaltenix.css.report.output.legend.IDocLegend;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellAddress;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExcelOutputDocument extends OutputDocument
        implements IDocTitle, IDocLegend, IDocSectioned, IDocSingleRow, IPresentationalDoc {

    private static final FlexLogger LOG = FlexLogger.getLogger(ExcelOutputDocument.class.getName());

    private Workbook mWorkbook;
    private ExcelOutputSheet mCurrentSheet;

    private static final String RUN_SUMMARY_SHEET = "Run Summary";
    /**
     * -1 means no summary has been written yet, so the first summary is anchored at row 1 and each
     * later one below the previous.
     */
    private int mSummaryNextRow = -1;

    /**
     * Maps a section id to the sanitized sheet name it was written to; addHyperLinkByFixedCols
     * uses it to resolve link targets.
     */
    private final Map<String, String> mSheetNameById = new HashMap<>();

    /**
     * Taken from the exclude-steps-with-no-data option; when true, writeSummary removes section
     * sheets that have no rows before it writes.
     */
    private boolean mRemoveSheetsWithNoData = false;

    /**
     * Created from the workbook in initializeDocument and shared by every sheet wrapper built
     * afterwards.
     */
    private ExcelStyle styles;

    public ExcelOutputDocument(final File pFile) {
        super(pFile);
    }

    @Override
    public void initializeDocument(final OutputConfiguration pOutputConfig) {
        final String methodName = "initializeDocument";
        LOG.logFineEntering(methodName, new Object[]{pOutputConfig});
        super.initializeDocument(pOutputConfig);

        mRemoveSheetsWithNoData = pOutputConfig.shouldExcludeStepsWithNoData();

        initializeExcelWorkbook();
        styles = new ExcelStyle(mWorkbook);

        LOG.logFineExiting(methodName);
    }

    private void initializeExcelWorkbook() {
        final String methodName = "initializeExcelWorkbook";

        LOG.logFineEntering(methodName);
        // The streaming workbook keeps only the latest 1000 rows per sheet in memory and flushes
        // older rows to temporary files, which the next line compresses; flushed rows can no
        // longer be fetched with getRow.
        mWorkbook = new SXSSFWorkbook(1000);
        ((SXSSFWorkbook) mWorkbook).setCompressTempFiles(true);
        LOG.logFineExiting(methodName);
    }

    private void createWorksheet() {
        final String methodName = "createWorksheet";
        LOG.logFineEntering(methodName, new Object[]{RUN_SUMMARY_SHEET});

        if (mWorkbook == null) {
            throw new IllegalStateException("Workbook not initialized. Call initializeDocument(...) first.");
        }
        // The sheet name is fixed, and POI rejects a second sheet with the same name, so this can
        // run once per workbook.
        final Sheet sheet = mWorkbook.createSheet(RUN_SUMMARY_SHEET);
        mCurrentSheet = new ExcelOutputSheet(sheet, styles);
        LOG.logFineExiting(methodName, sheet);
    }

    @Override
    public void startSection(final TextValue pSectionText) {
        final String methodName = "startSection";
        LOG.logFineEntering(methodName, new Object[]{pSectionText});

        String sectionText = null;
        String source = null;
        // The section's text is preferred, with its id as a fallback; a null section falls through
        // to the default name "Sheet" in sanitizeSheetName.
        if (pSectionText != null) {
            if (pSectionText.getTextValue() != null) {
                sectionText = pSectionText.getTextValue();
                source = "text";
            } else {
                sectionText = pSectionText.getId();
                source = "id";
            }
        }

        // Example: "Q1/Q2 [draft]" becomes "Q1 Q2  draft", because each forbidden character turns
        // into a space before trimming.
        final String resolvedName = sanitizeSheetName(sectionText);
        LOG.logFine(methodName, "Resolved section sheet name {0} from {1}", new Object[]{resolvedName, source});

        Sheet sheet = mWorkbook.getSheet(resolvedName);
        // Sections whose names sanitize to the same string share one sheet; a second section
        // continues on the existing sheet instead of failing.
        if (sheet == null) {
            sheet = mWorkbook.createSheet(resolvedName);
            mCurrentSheet = new ExcelOutputSheet(sheet, styles);
            mCurrentSheet.setWriteHeader(true);
        } else {
            mCurrentSheet = new ExcelOutputSheet(sheet, styles);
            final int lastRow = sheet.getLastRowNum();
            // An existing sheet with no rows starts at row 0 with a header, just like a new sheet.
            if (sheet.getPhysicalNumberOfRows() == 0) {
                mCurrentSheet.setCurrentRowIndex(0);
                mCurrentSheet.setWriteHeader(true);
            } else {
                // Example: if the last row is 9, writing resumes at row 10 and no second header is
                // written, since the sheet already has one.
                mCurrentSheet.setCurrentRowIndex(lastRow + 1);
                mCurrentSheet.setWriteHeader(false);
            }
        }

        // Only sections with an id are recorded here; links to other sheets fall back to
        // sanitizing the reference itself.
        if (pSectionText != null && pSectionText.getId() != null) {
            mSheetNameById.put(pSectionText.getId(), resolvedName);
        }

        LOG.logFineExiting(methodName);
    }

    @Override
    public void writeData(final List<DataRow> pData, final ContainerStyle pStyle) {
        final String methodName = "writeData";
        LOG.logFinestEntering(methodName, new Object[]{pData, pStyle});

        final List<TextValue> columns = resolveColumns(pData);

        if (mCurrentSheet.isWriteHeader()) {
            mCurrentSheet.writeHeaderRow(columns, pStyle);
        } else {
            LOG.logFinest(methodName, "Header suppressed for this call.");
        }
        // The flag is set back to true after every call, so suppressing the header affects only
        // the next writeData call on this wrapper.
        mCurrentSheet.setWriteHeader(true);

        for (final DataRow row : pData) {
            if (row.getKeyValues() != null) {
                final Map<TextValue, TextValue> kv = row.getKeyValues();
                // Values are put in column order by comparing the text of each key with the column
                // header text, not by TextValue equality. A column with no matching key gets null,
                // and if two keys share a text, the first one in map iteration order wins.
                final List<TextValue> orderedValues = columns.stream()
                        .map(h -> kv.entrySet().stream()
                                .filter(e -> h.getTextValue().equals(e.getKey().getTextValue()))
                                .map(Map.Entry::getValue)
                                .findFirst()
                                .orElse(null))
                        .toList();
                mCurrentSheet.writeValueRow(orderedValues, pStyle);
            } else if (row.getSectionHeading() != null) {
                mCurrentSheet.writeSectionRow(row.getSectionHeading(), pStyle);
            } else {
                LOG.logWarning(methodName, "No key values found in row, skipping output");
            }
        }

        LOG.logFinestExiting(methodName);
    }

    @Override
    public void writeLegend(final List<DataRow> pLegendContent) {
        final String methodName = "writeLegend";
        LOG.logFineEntering(methodName, new Object[]{pLegendContent});

        createWorksheet();
        // The legend is written without a header row.
        mCurrentSheet.setWriteHeader(false);

        // Starting point for writing the legend
        final int startRow = 1;
        final int startColumn = 0;

        // Set the current row and column for the legend
        mCurrentSheet.setCurrentRowIndex(1);
        mCurrentSheet.setCurrentColumnIndex(0);

        // Write the data to the sheet
        writeData(pLegendContent, ContainerStyle.builder().withAlignment(ElementStyle.ElementAlignment.CENTER).build());

        // Calculate the last row and column used
        final Sheet sheet = mWorkbook.getSheet(RUN_SUMMARY_SHEET);
        final int lastRow = sheet.getLastRowNum();
        final int lastColumn = mCurrentSheet.findLastUsedColumn(startRow, lastRow, startColumn);

        // Merge cells if necessary
        if (lastRow >= startRow && lastColumn >= startColumn) {
            mergeLegendRows(sheet, startRow, lastRow, startColumn, lastColumn);
        }

        // Adjust borders and column width
        if (lastRow >= startRow && lastColumn >= startColumn) {
            styles.applyBorderAllSides(sheet, startRow, lastRow, startColumn, lastColumn, BorderStyle.THIN);
            styles.applyOuterBorder(sheet, startRow, lastRow, startColumn, lastColumn, BorderStyle.MEDIUM);

            for (int col = 0; col <= lastColumn; col++){
                // Column width is given in 1/256 of a character, so 30 * 256 makes each column 30
                // characters wide, from column 0 through the last legend column.
                sheet.setColumnWidth(col, 30 * 256);
            }

            LOG.logFineExiting(methodName);
        }
    }

    /**
     * Merges a legend row across the full legend width only when its first cell exists and every
     * other cell in the range is missing or unstyled, so single-cell rows such as headings span
     * the whole legend. Example: with columns 0..2, a row whose cells 0 and 1 both carry a fill
     * stays unmerged. Rows flushed out of the streaming window come back null and are skipped.
     */
    private void mergeLegendRows(final Sheet sheet, final int pStartRow, final int pEndRow,
                                 final int pFirstCol, final int pLastCol) {
        for (int r = pStartRow; r <= pEndRow; r++) {
            final Row row = sheet.getRow(r);
            if (row != null) {
                final Cell first = row.getCell(pFirstCol);
                if (first != null) {
                    boolean merge = true;
                    for (int c = pFirstCol + 1; c <= pLastCol; c++) {
                        final Cell cell = row.getCell(c);
                        if (!hasNoStyle(cell)) {
                            merge = false;
                            break;
                        }
                    }
                    if (merge) {
                        sheet.addMergedRegion(new CellRangeAddress(r, r, pFirstCol, pLastCol));
                    }
                }
            }
        }
    }

    /**
     * A cell counts as unstyled when it has no fill, general alignment and font index 0, the
     * workbook's default font; its value and borders are not checked, so a plain cell holding text
     * still allows a merge.
     */
    private boolean hasNoStyle(final Cell cell) {
        if (cell == null) {
            return true;
        }
        final CellStyle style = cell.getCellStyle();
        if (style == null) {
            return true;
        }
        final boolean noFill = style.getFillPattern() == FillPatternType.NO_FILL;
        final boolean defaultAlign = style.getAlignment() == HorizontalAlignment.GENERAL;
        final int fontIdx = style.getFontIndexAsInt();
        final boolean defaultFont = fontIdx == 0;
        return noFill && defaultAlign && defaultFont;
    }

    @Override
    public void writeText(final TextValue pTextValue) {
        final String methodName = "writeText";
        LOG.logFineEntering(methodName, new Object[]{pTextValue});
        // Text written before any section or legend has created a sheet is logged and dropped.
        if (mCurrentSheet == null) {
            LOG.logWarning("writeText called with no active sheet; skipping text: ", pTextValue.getTextValue());
            return;
        }

        // The first style's indentation picks the column; a null style list gives column 0.
        final int startColumn = pTextValue.getStyles() == null ? 0 : pTextValue.getStyles().stream()
                .filter(Objects::nonNull)
                .mapToInt(ElementStyle::getIndentation)
                .findFirst()
                .orElse(0);

        final Row r = mCurrentSheet.createRow();
        final Cell c = r.createCell(startColumn);
        c.setCellValue(pTextValue.getTextValue());

        CellStyle cellStyle = null;
        if (pTextValue.getStyles() != null && !pTextValue.getStyles().isEmpty()) {
            final List<TextStyle> textStyles = pTextValue.getStyles().stream().filter(Objects::nonNull).toList();
            // All non-null styles are merged into one and applied as a new cell style; if merging
            // yields null, the cell keeps its default style.
            final TextStyle merged = styles.mergeTextStyles(textStyles);
            if (merged != null) {
                cellStyle = styles.applyTextStyle(merged, null);
            }
        }

        if (cellStyle != null) {
            c.setCellStyle(cellStyle);
        }

        LOG.logFinestExiting(methodName);
    }

    @Override
    public void writeBlankLines(final int pNumOfLines) {
        final String methodName = "writeBlankLines";
        LOG.logFinestEntering(methodName, new Object[]{pNumOfLines});

        // A zero or negative count adds no rows.
        for (int i = 0; i < pNumOfLines; i++) {
            mCurrentSheet.createRow();
        }

        LOG.logFinestExiting(methodName);
    }

    @Override
    public void writeDocumentTitle(final TextValue pTitle) {
        final String methodName = "writeDocumentTitle";
        LOG.logFineEntering(methodName, new Object[]{pTitle});

        // The title is written as an ordinary text row, styled only by the styles attached to the
        // TextValue.
        writeText(pTitle);

        LOG.logFineExiting(methodName);
    }

    /**
     * Excel forbids : \ / ? * [ ] in sheet names and limits them to 31 characters, so each
     * forbidden character becomes a space, the result is trimmed and then cut to 31 characters,
     * and a null or blank result becomes "Sheet". Different section names can therefore map to the
     * same sheet.
     */
    public static String sanitizeSheetName(final String pS) {
        String cleaned = (pS == null ? "Sheet" : pS).replaceAll("[:\\\\/?*\\[\\]]", " ").trim();
        if (cleaned.length() > 31) cleaned = cleaned.substring(0, 31);
        return cleaned.isEmpty() ? "Sheet" : cleaned;
    }

    @Override
    public void finalizeDocument() {
        final String methodName = "finalizeDocument";
        LOG.logFineEntering(methodName);

        // The whole workbook, including rows flushed to temporary files, is written in one pass;
        // the file is truncated first.
        try (final FileOutputStream fos = new FileOutputStream(getFile())) {
            mWorkbook.write(fos);
        } catch (final IOException e) {
            throw new RuntimeException("Failed to save Excel file", e);
        } finally {
            // The workbook is closed even when writing fails, and an error from close itself is
            // ignored so the write error is the one reported.
            try { mWorkbook.close(); } catch (final IOException ignore) {}
        }
        LOG.logFineExiting(methodName);
    }

    private void removeEmptyExcludedStepSheets() {
        final String methodName = "removeEmptyExcludedStepSheets";

        // Sheets are visited from the end so that removing sheet i does not shift the indexes of
        // sheets not yet visited.
        for (int i = mWorkbook.getNumberOfSheets() - 1; i >= 0; i--) {
            final Sheet sheet = mWorkbook.getSheetAt(i);

            // The summary sheet is always kept, even if it is empty.
            if (RUN_SUMMARY_SHEET.equals(sheet.getSheetName())) continue;

            if (sheet.getPhysicalNumberOfRows() == 0) {
                LOG.logFine(methodName, "Removing sheet {0} (no physical rows) since Exclude Steps With No Data option is enabled.", new Object[]{sheet.getSheetName()});
                mWorkbook.removeSheetAt(i);
            }
        }
    }

    @Override
    public void writeSummary(final List<DataRow> pData, final TextValue pTitle, final TextValue pNoDataMessage) {
        final String method = "writeSummary";
        LOG.logFineEntering(method, new Object[]{pTitle, pData});

        if (mRemoveSheetsWithNoData) {
            // Removal runs before links are resolved, so links to a removed sheet are left off
            // because getSheet no longer finds it.
            removeEmptyExcludedStepSheets();
        }

        final var sheet = mWorkbook.getSheet(RUN_SUMMARY_SHEET);
        // Later writeData, writeText and single-row calls also go to the summary sheet until the
        // next startSection.
        mCurrentSheet = new ExcelOutputSheet(sheet, styles);

        // The summary grid starts at column D (index 3): the title is placed at the anchor cell,
        // and the header goes on the row below.
        final int startCol = 3;
        final int summaryAnchorRow = (mSummaryNextRow < 0) ? 1 : mSummaryNextRow;
        final CellAddress summaryAnchorAddress = new CellAddress(summaryAnchorRow, 3);

        var r = sheet.getRow(summaryAnchorAddress.getRow());
        if (r == null) r = sheet.createRow(summaryAnchorAddress.getRow());

        var c = r.getCell(summaryAnchorAddress.getColumn());
        if (c == null) c = r.createCell(summaryAnchorAddress.getColumn());
        c.setCellValue(pTitle.getTextValue());

        final var headerRowIndex = summaryAnchorAddress.getRow() + 1;
        // Indentation 3 is the same value as startCol and the anchor column.
        final ContainerStyle summaryStyle = ContainerStyle.builder().withIndentation(3).build();

        mCurrentSheet.setCurrentRowIndex(headerRowIndex);
        writeData(pData, summaryStyle);

        final var columns = resolveColumns(pData);
        final var colCount = columns.size();

        // Section-heading rows are counted too, since writeData writes a row for each of them.
        final var dataRows = (int) pData.stream()
                .filter(dr -> dr.getKeyValues() != null || dr.getSectionHeading() != null).count();

        // Example: with the header on row 2 and three written data rows, the grid spans rows 2 to
        // 5.
        final var lastRowGrid = headerRowIndex + dataRows;

        addHyperLinkByFixedCols(sheet, pData, headerRowIndex);

        if (colCount > 0) {
            final var lastColGrid = startCol + colCount - 1;
            // Borders cover the header and all data rows from column D to D + colCount - 1; for
            // example, four columns give columns 3 to 6.
            styles.applyBorderAllSides(sheet, headerRowIndex, lastRowGrid, 3, lastColGrid, BorderStyle.THIN);
            styles.applyOuterBorder(sheet, headerRowIndex, lastRowGrid, 3, lastColGrid, BorderStyle.MEDIUM);

            if (mWorkbook instanceof XSSFWorkbook) {
                for (int i = 0; i < colCount; i++) {
                    mCurrentSheet.autoSizeColumn(3 + i, true);
                }
            }
        }

        // One blank row is left between summaries: if the last grid row is 5, the next title goes
        // on row 7. With no columns, the next anchor is the row after the header.
        mSummaryNextRow = (colCount > 0) ? (lastRowGrid + 2) : (headerRowIndex + 1);
        LOG.logFine(method, "Summary wrote through row {0}; next anchor = {1}",
                new Object[]{(colCount > 0 ? lastRowGrid : headerRowIndex),
                mSummaryNextRow});

        LOG.logFineExiting(method);
    }

    /**
     * Adds hyperlinks to summary cells whose value carries an internal link. The cell's column is
     * column D plus the value's position in the row's key-value map iteration order.
     */
    private void addHyperLinkByFixedCols(final Sheet pSheet, final List<DataRow> pData, final int pHeaderRowIndex) {
        final String methodName = "addHyperLinkByFixedCols";
        LOG.logFineEntering(methodName, new Object[]{pSheet, pData, pHeaderRowIndex, 3});

        // Sheet rows follow the DataRows in order, right after the header; rows that writeData
        // skipped take no sheet row.
        int rowIndex = pHeaderRowIndex + 1;

        for (int i = 0; i < pData.size(); i++, rowIndex++) {
            // A heading-only row still occupies a sheet row, so the index simply advances. A row
            // with neither key values nor a heading was not written, so the index is stepped back
            // to cancel the loop's increment. Example: with the header on row 2, rows [values,
            // heading, empty, values] land on rows 3, 4 and 5.
            if (pData.get(i).getKeyValues() == null) {
                if (pData.get(i).getSectionHeading() == null) {
                    rowIndex--;
                }
                continue;
            }
            final Row row = pSheet.getRow(rowIndex);

            final List<TextValue> currentRowValues = pData.get(i).getKeyValues().values()
                    .stream()
                    .toList();

            for (int j = 0; j < currentRowValues.size(); j++) {
                final TextValue currentValue = currentRowValues.get(j);
                if (currentValue.getLinkTo() != null) {
                    final Cell cell = row.getCell(3 + j);
                    final String link = currentValue.getLinkTo().getInternalReference();
                    // The link is resolved through the id map first, then by sanitizing the
                    // reference as a sheet name, and it is added only if that sheet exists.
                    final String targetSheet = mSheetNameById.getOrDefault(link, sanitizeSheetName(link));
                    if (mWorkbook.getSheet(targetSheet) != null) {
                        // The link target is cell A1, the top-left corner of the target sheet.
                        styles.applyDocumentHyperlink(cell, targetSheet, "A1");
                    }
                }
            }
            LOG.logFineExiting(methodName);
        }
    }

    @Override
    public void writeSingleRowHeader(final List<HeaderGroup> pHeaders) {
        // Grouped header rows are written to the current sheet with a default container style.
        mCurrentSheet.writeGroupedHeader(pHeaders, ContainerStyle.builder().build());
    }

    @Override
    public void writeSingleRow(final List<TextValue> pValues) {
        // The row is written to the current sheet as given, with no column matching and a default
        // container style.
        mCurrentSheet.writeValueRow(pValues, ContainerStyle.builder().build());
    }
}
