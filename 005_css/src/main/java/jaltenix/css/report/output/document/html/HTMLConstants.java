/*
 * Holds the CSS class names, the indentation sizes and the HTML text that wraps every generated
 * document, and builds the base style sheet once when the class loads. HTML_DOCUMENT_HEADER has a
 * single %s slot: HTMLOutputDocument fills it with the generated style text when it starts a
 * document and writes HTML_DOCUMENT_CLOSE when it finalizes. HTML_STYLE_BASE joins a fixed block
 * of rules with two runs of numbered indentation classes whose margins come from
 * HTML_MARGIN_BASE_WIDTH. Each class name constant must match a selector written in that style
 * text, or the class it names gets no rule.
 */
package jaltenix.css.report.output.document.html;

/**
 * Base HTML representation
 *
 *
 */
public class HTMLConstants {

    /**
     * Matches the .MBT rule below, which is also the class the header's body tag carries.
     */
    public static final String CLASS_TEXT = "MBT";
    public static final String CLASS_TEXT_CENTER = "MBTCEN";
    public static final String CLASS_HEADER_BOLD_TEXT_3 = "MBT3";
    public static final String CLASS_HEADER_BOLD_TEXT_4 = "MBT4";
    /**
     * HTMLOutputDocument gives every data table this class, so the .TT and ".TT td" rules style
     * its cells with 8pt text and 4px side padding.
     */
    public static final String CLASS_TABLE = "TT";
    public static final String CLASS_TABLE_CELL_LABEL = "TTLIT";
    public static final String CLASS_TABLE_CELL_CENTER = "TTCEN";
    public static final String CLASS_TABLE_CELL_HEADING = "TTCH";

    /**
     * Pixels added per indentation level, so level n gets a left margin of 50 * (n - 1): level 1
     * has 0px and level 3 has 100px.
     */
    public static final int HTML_MARGIN_BASE_WIDTH = 50;
    /**
     * Number of TTLEV classes generated, TTLEV1 to TTLEV10, so the widest one gets a 450px margin.
     */
    public static final int CLASS_TTLEV_INDENT_LIMIT = 10;
    /**
     * Number of level classes generated, level1 to level30, so the widest one gets a 1450px
     * margin.
     */
    public static final int CLASS_LEVEL_INDENT_LIMIT = 30;

    /*
     * The document start, including the default "MBT" class, and the base style, which is built by the
     * HTMLStyleSheetGenerator.
     */
    public static final String HTML_DOCUMENT_HEADER = """
            <!DOCTYPE html>
            <html>
            <head>
            <meta http-equiv=Content-Type content="text/html; charset=utf-8" />
            <title> </title>
            <style><!--
              %s
              -->
            </style>
            </head>
            <body link=blue vlink=purple class="MBT" bgcolor="#ffffff">
            """;

    /**
     * Default style for the HTML document
     */
    public static final String HTML_STYLE_BASE;
    static {
        // Runs once at class load; HTML_STYLE_BASE is final, so it is assigned only at the end of
        // this block.
        StringBuilder sb = new StringBuilder();
        // Fixed rules: the text classes use 10pt or larger fonts and the table-cell classes use
        // 8pt, with the cell classes told apart mainly by background color.
        sb.append("""
                  body {
                      font-family: verdana;
                      font-size:10.0pt;}
                  .MBT {
                      font-size:10.0pt;
                      font-family:Verdana;}
                  .MBTCEN {
                      font-size:10.0pt;
                      text-align: center;
                      font-family:Verdana;}
                  .MBT3 {
                      font-size:18.0pt;
                      font-family:Verdana;
                      font-weight:bold;}
                  .MBT4 {
                      font-size:22.0pt;
                      font-family:Verdana;
                      font-weight:bold;}
                  .TT {
                      font-size:8.0pt;
                      font-family:Verdana;}
                  .TT td {
                      padding: 0 4px;}
                  .TTLIT {
                      font-size:8.0pt;
                      font-family:Verdana;
                      background-color:#CCFFFF;}
                  .TTHD {
                      font-size:8.0pt;
                      font-family:Verdana;
                      font-weight:bold;
                      background-color:#CCFFFF;}
                  .TTCEN {
                      font-size:8.0pt;
                      font-family:Verdana;
                      text-align: center;}
                  .TTCH {
                      font-size:8.0pt;
                      font-family:Verdana;
                      background-color:#CCFFFF;
                      font-weight:bold;
                      text-align: center;}
                  .TTINAC {
                      font-size:8.0pt;
                      font-family:Verdana;
                      background-color:#FFFF99;}
                  .TTMKDEL {
                      font-size:8.0pt;
                      font-family:Verdana;
                      background-color:#F466F4;}
                  .TTDIF {
                      font-size:8.0pt;
                      font-family:Verdana;
                      background-color:#FFFF99;}
                  .TTNOT {
                      font-size:8.0pt;
                      font-family:Verdana;
                      background-color:#000000;}
                  .TTINF {
                      font-size:8.0pt;
                      font-family:Verdana;
                      background-color:#999999;}
                  .TTWSP {
                      font-size:8.0pt;
                      font-family:Verdana;
                      background-color:#999999;}
                  .TRANSDEL {
                      font-size:8.0pt;
                      font-family:Verdana;
                      background-color:#F466F4;}
                  .TTMT {
                      font-size:8.0pt;
                      font-family:Verdana;
                      background-color:#F466F4;}
                  .CARED {
                      font-size:8.0pt;
                      font-family:Verdana;
                      background-color:#FF0000;}
                  .CAAMB {
                      font-size:8.0pt;
                      font-family:Verdana;
                      background-color:#FF6600;}
                  .CAGR {
                      font-size:8.0pt;
                      font-family:Verdana;
                      background-color:#008000;}
                  .CABLU {
                      font-size:8.0pt;
                      font-family:Verdana;
                      background-color:#0000FF;}
                  li {
                      font-size: 12px;
                      line-height: 2em;
                      list-style-type: none;}
                """);
        // The counter starts at 1 so the first generated class has no margin.
        for (int ttlevCounter = 1; ttlevCounter <= CLASS_TTLEV_INDENT_LIMIT; ttlevCounter++) {
            // The first %d takes the counter and the second takes the margin; for counter 4 this
            // writes .TTLEV4 with margin-left 150px.
            sb.append(String.format("""
                                    .TTLEV%d {
                                        font-size:8.0pt;
                                        font-family: Verdana;
                                        margin-left: %dpx;}
                                    """, ttlevCounter,
                    HTML_MARGIN_BASE_WIDTH * (ttlevCounter - 1)
            ));
        }
        // Same margin formula as the TTLEV run, but these classes use a 10pt font.
        for (int levelCounter = 1; levelCounter <= CLASS_LEVEL_INDENT_LIMIT; levelCounter++) {
            sb.append(String.format("""
                                    .level%d {
                                        font-size:10.0pt;
                                        font-family: Verdana;
                                        margin-left: %dpx;}
                                    """, levelCounter,
                    HTML_MARGIN_BASE_WIDTH * (levelCounter - 1)
            ));
        }
        // The fixed rules come first, followed by the TTLEV classes and then the level classes.
        HTML_STYLE_BASE = sb.toString();
    }
    /**
     * Closes the body and html tags opened by HTML_DOCUMENT_HEADER, so it must be written after
     * all content.
     */
    public static final String HTML_DOCUMENT_CLOSE = """
            </body>
            </html>
            """;
}
