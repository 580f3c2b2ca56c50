package jaltenix.css.report.output.document.excel;

import jaltenix.css.report.output.document.input.style.TextStyle;

import java.awt.Color;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.common.usermodel.HyperlinkType;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Hyperlink;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.RegionUtil;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFFont;

/**
 * Utility class responsible for applying text and border styles
 * to Excel cells, rows, and sheets based on project-specific
 * {@link TextStyle} definitions.
 *
 * <p>This class centralizes styling logic to ensure consistent
 * formatting across all written sheets and reduce duplication
 * within the {@link ExcelOutputSheet}.</p>
 */
public class ExcelStyle {

    private final Workbook mWorkbook;
    /**
     * The key is built from the text style and the base style index, so the workbook is limited in
     * how many styles it can hold and equal text styles on the same base share one instance.
     */
    private final Map<String, CellStyle> styleCache = new HashMap<>();
    private CellStyle mHyperlinkStyle;

    /**
     * Constructs a new {@code ExcelStyle} for the given workbook.
     *
     * @param pWorkbook The {@link Workbook} to which styles should be applied.
     */
    public ExcelStyle(Workbook pWorkbook)
    {
        mWorkbook = pWorkbook;
    }

    /**
     * Applies a {@link TextStyle} to a {@link CellStyle}, optionally reusing
     * styles from a cache to avoid duplication.
     *
     * @param pTextStyle The style specification for text appearance.
     * @param pBase   An optional base style to copy attributes from, or null.
     * @return The styled {@link CellStyle} instance.
     */
    public CellStyle applyTextStyle(TextStyle pTextStyle, CellStyle pBase) {
        final String styleKey = buildStyleKey(pTextStyle) + "|" + (pBase == null ? "" : pBase.getIndex());
        CellStyle cached = styleCache.get(styleKey);
        // A cache hit returns the earlier style built from the same text style and base.
        if (cached != null) return cached;

        CellStyle style = mWorkbook.createCellStyle();

        if (pBase != null) {
            style.cloneStyleFrom(pBase);
        }

        Font font = mWorkbook.createFont();

        if (pTextStyle.isBold()) font.setBold(true);
        if (pTextStyle.isItalic()) font.setItalic(true);
        if (pTextStyle.isUnderline()) font.setUnderline(Font.U_SINGLE);

        if (pTextStyle.getFont() != null && !pTextStyle.getFont().isBlank()) {
            font.setFontName(pTextStyle.getFont());
        }

        if (pTextStyle.getFontSize() != null) {
            font.setFontHeightInPoints(getFontSize(pTextStyle.getFontSize()));
        }

        if (pTextStyle.getTextColor() != null && !pTextStyle.getTextColor().isBlank()) {
            applyFontColor(font, pTextStyle.getTextColor());
        }

        style.setFont(font);

        if (pTextStyle.getBackgroundColor() != null && !pTextStyle.getBackgroundColor().isBlank()) {
            applyFillColor(style, pTextStyle.getBackgroundColor());
            // The fill color is only shown with a solid pattern, so both are set together.
            style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        }

        if (pTextStyle.getAlignment() != null) {
            switch (pTextStyle.getAlignment()) {
                case CENTER -> style.setAlignment(HorizontalAlignment.CENTER);
                // Any other alignment falls back to LEFT. A null alignment leaves the style's own
                // default.
                case END -> style.setAlignment(HorizontalAlignment.RIGHT);
                default -> style.setAlignment(HorizontalAlignment.LEFT);
            }
        }

        // Wrap text by default
        style.setWrapText(true);

        styleCache.put(styleKey, style);
        return style;
    }

    private void applyFontColor(Font pFont, String pHex) {
        if (pFont instanceof XSSFFont xf) {
            // An unsupported hex string throws IllegalArgumentException here, and the style is not
            // cached.
            Color awt = toColor(pHex); // accepts #RGB, #RGBA, #RRGGBB, #RRGGBBAA
            xf.setColor(new XSSFColor(awt, null)); // XSSFColor(Color, IndexedColorMap)
        } else {
            // HSSF (.xls) fallback: indexed colors only
            pFont.setColor(IndexedColors.AUTOMATIC.getIndex());
        }
    }

    private Color toColor(String pHex) {
        // Every "#" and "0x" is removed, wherever it appears. "0x1A2B3C" becomes "1A2B3C".
        String hex = pHex.replace("#", "").replace("0x", "");
        if (hex.length() == 3 || hex.length() == 4) {
            StringBuilder sb = new StringBuilder(8);
            // Short forms double each digit. "F0A" becomes "FF00AA", and a 4-digit value becomes 8
            // digits.
            for (char c : hex.toCharArray()) sb.append(c).append(c);
            hex = sb.toString();
        }
        if (hex.length() == 6) {
            // Six digits hold no alpha, so the color is fully opaque.
            int rgb = Integer.parseInt(hex, 16);
            return new Color(rgb);
        } else if (hex.length() == 8) {
            // treat as RRGGBBAA
            long rgba = Long.parseLong(hex, 16);
            int r = (int) ((rgba >> 24) & 0xFF);
            int g = (int) ((rgba >> 16) & 0xFF);
            int b = (int) ((rgba >> 8) & 0xFF);
            int a = (int) (rgba & 0xFF);
            return new Color(r, g, b, a);
        }
        // Lengths other than 3, 4, 6 or 8 after stripping are rejected. Non-hex digits fail
        // earlier with NumberFormatException.
        throw new IllegalArgumentException("Invalid hex color: " + pHex);
    }

    private void applyFillColor(CellStyle pStyle, String pHex) {
        if (pStyle instanceof XSSFCellStyle xcs) {
            Color awt = toColor(pHex);
            xcs.setFillForegroundColor(new XSSFColor(awt, null));
        } else {
            // HSSF fallback
            pStyle.setFillForegroundColor(IndexedColors.AUTOMATIC.getIndex());
        }
    }


    private short getFontSize(TextStyle.TextFontSize pFontSize) {
        // The switch has to cover every TextFontSize value. A new constant without a case here
        // will not compile.
        return switch (pFontSize) {
            case LG -> 14;
            case MD -> 12;
            case SM -> 11;
            case XS -> 8;
            case XL -> 16;
            case XL2 -> 20;
        };
    }

    void applyOuterBorder(Sheet pSheet, int pfirstRow, int pLastRow, int pFirstColumn, int pLastColumn, BorderStyle pBorderStyle)
    {
        CellRangeAddress range = new CellRangeAddress(
                pfirstRow, pLastRow,
                pFirstColumn, pLastColumn
        );
        // Only the outer edges of the range are set. The borders between inner cells are left as
        // they are.
        RegionUtil.setBorderTop(pBorderStyle, range, pSheet);
        RegionUtil.setBorderBottom(pBorderStyle, range, pSheet);
        RegionUtil.setBorderLeft(pBorderStyle, range, pSheet);
        RegionUtil.setBorderRight(pBorderStyle, range, pSheet);
    }

    /**
     * Applies a border grid to the given range: a top border on the first row,
     * a bottom border on every row, a left border on the first column and a
     * right border on every column.
     *
     * @param pSheet          The sheet to modify.
     * @param pfirstRow       Header row index.
     * @param pLastRow        Last row index to style; nothing is done if it is < pfirstRow.
     * @param pFirstColumn    First column index.
     * @param pLastColumn     Last column index.
     * @param pBorderStyle    Border style to apply.
     */
    void applyBorderAllSides(
            Sheet pSheet,
            int pfirstRow,
            int pLastRow,
            int pFirstColumn,
            int pLastColumn,
            BorderStyle pBorderStyle)
    {
        // Inverted ranges and a null sheet are ignored without an error.
        if (pSheet == null || pLastRow < pfirstRow || pLastColumn < pFirstColumn) return;

        // Top border on the header row
        RegionUtil.setBorderTop(
                pBorderStyle,
                new CellRangeAddress(pfirstRow, pfirstRow, pFirstColumn, pLastColumn),
                pSheet
        );

        // Each row gets its own bottom border, which also draws the lines between rows.
        for (int r = pfirstRow; r <= pLastRow; r++) {
            RegionUtil.setBorderBottom(
                    pBorderStyle,
                    new CellRangeAddress(r, r, pFirstColumn, pLastColumn),
                    pSheet
            );
        }

        RegionUtil.setBorderLeft(
                pBorderStyle,
                new CellRangeAddress(pfirstRow, pLastRow, pFirstColumn, pLastColumn),
                pSheet
        );

        // Each column gets its own right border, which draws the lines between columns. The left
        // border is only needed on the outer edge.
        for (int c = pFirstColumn; c <= pLastColumn; c++) {
            RegionUtil.setBorderRight(
                    pBorderStyle,
                    new CellRangeAddress(pfirstRow, pLastRow, c, c),
                    pSheet
            );
        }
    }


    /**
     * Merges multiple {@link TextStyle} instances into a single combined style.
     *
     * <p>Later styles override earlier ones where set, allowing hierarchical
     * merging of style definitions (e.g., container styles + element styles).
     * Boolean flags are enabled if any style enables them.</p>
     *
     * @param pStyles The list of styles to merge in order of precedence.
     * @return A new {@link TextStyle} combining all provided styles, or {@code null} if the list is null or empty.
     */
    TextStyle mergeTextStyles(List<TextStyle> pStyles) {
        // Null or empty input returns null, and callers skip styling in that case.
        if (pStyles == null || pStyles.isEmpty()) {
            return null;
        } else {
            TextStyle.TextStyleBuilder builder = TextStyle.builder();

            // Null entries are skipped. The boolean flags can only be turned on, never off, while
            // the other fields go to the last style that sets them.
            for (TextStyle ts : pStyles) {
                if (ts == null) continue;

                if (ts.isBold()) {
                    builder.withBold(true);
                }

                if (ts.isItalic()) {
                    builder.withItalic(true);
                }

                if (ts.isUnderline()) {
                    builder.withUnderline(true);
                }

                if (ts.getFont() != null && !ts.getFont().isBlank()) {
                    builder.withFont(ts.getFont());
                }

                if (ts.getFontSize() != null) {
                    builder.withFontSize(ts.getFontSize());
                }

                if (ts.getTextColor() != null && !ts.getTextColor().isBlank()) {
                    builder.withTextColor(ts.getTextColor());
                }

                if (ts.getBackgroundColor() != null && !ts.getBackgroundColor().isBlank()) {
                    builder.withBackgroundColor(ts.getBackgroundColor());
                }

                if (ts.getAlignment() != null) {
                    builder.withAlignment(ts.getAlignment());
                }

                if (ts.isPreserveWhitespace()) {
                    builder.withPreserveWhitespace(true);
                }
            }

            return builder.build();
        }
    }

    /**
     * preserveWhitespace is left out of the key, so styles that differ only in that flag share one
     * cached CellStyle.
     */
    private static String buildStyleKey(TextStyle ts) {
        return ts.isBold() + "|" +
                ts.isItalic() + "|" +
                ts.isUnderline() + "|" +
                ts.getFont() + "|" +
                ts.getFontSize() + "|" +
                ts.getTextColor() + "|" +
                ts.getBackgroundColor() + "|" +
                ts.getAlignment();
    }

    public CellStyle getHyperlinkStyle() {
        // The style is created on the first call and then shared by every hyperlink cell.
        if(mHyperlinkStyle == null) {
            Font hyperlinkFont = mWorkbook.createFont();
            hyperlinkFont.setUnderline(Font.U_SINGLE);
            hyperlinkFont.setColor(IndexedColors.BLUE.getIndex());

            CellStyle hyperlinkStyle = mWorkbook.createCellStyle();
            hyperlinkStyle.setFont(hyperlinkFont);
            mHyperlinkStyle = hyperlinkStyle;
        }
        return mHyperlinkStyle;
    }

    /**
     * Converts an Excel cell into a clickable internal document link (jump to another sheet/cell)
     * and applies the hyperlink style to it.
     *
     * <p>The resulting hyperlink address has the form:</p>
     *
     * <pre>
     *   'TargetSheetName'!A1
     * </pre>
     *
     * The {@code pTargetRef} parameter is <strong>not validated</strong> and is inserted
     * directly into the hyperlink address. Callers are responsible for ensuring it is a
     * valid A1-style cell reference such as {@code "A1"}.
     *
     * <p>Nothing is done if the cell, the target sheet or the target reference is missing.</p>
     */
    public void applyDocumentHyperlink(Cell pCell, String pTargetSheet, String pTargetRef) {
        // An empty target reference is allowed through and gives an address with nothing after
        // "!".
        if (pCell == null || pTargetSheet == null || pTargetSheet.isBlank() || pTargetRef == null) {
            return;
        }
        CreationHelper helper = mWorkbook.getCreationHelper();
        Hyperlink hyperLink = helper.createHyperlink(HyperlinkType.DOCUMENT);
        // The sheet name is quoted so that names with spaces still resolve. A single quote inside
        // the name is not escaped.
        hyperLink.setAddress("'" + pTargetSheet + "'!" + pTargetRef);
        pCell.setHyperlink(hyperLink);
        // This replaces any existing cell style with the shared hyperlink style.
        pCell.setCellStyle(getHyperlinkStyle());
    }

}
