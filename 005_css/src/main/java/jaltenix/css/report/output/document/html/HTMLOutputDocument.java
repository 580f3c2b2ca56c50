package jaltenix.css.report.output.document.html;

import jaltenix.css.report.output.OutputConfiguration;
import jaltenix.css.report.output.document.StreamingOutputDocument;
import jaltenix.css.report.output.document.input.DataRow;
import jaltenix.css.report.output.document.input.TextValue;
import jaltenix.css.report.output.document.input.style.ContainerStyle;
import jaltenix.css.report.output.document.input.style.ElementStyle;
import jaltenix.css.report.output.document.interfaces.IDocDeferredSummaryLink;
import jaltenix.css.report.output.document.interfaces.IDocTitle;
import jaltenix.css.report.output.document.interfaces.IPresentationalDoc;
import jaltenix.css.report.output.document.link.DocumentLink;
import jaltenix.css.report.output.index.IDocDeferredIndex;
import jaltenix.css.report.output.index.IDocIndex;
import jaltenix.css.report.output.index.IndexEntry;
import jaltenix.css.report.output.legend.IDocLegend;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import j2html.TagCreator;
import j2html.tags.DomContent;
import j2html.tags.Tag;
import j2html.tags.specialized.ATag;
import j2html.tags.specialized.LiTag;
import j2html.tags.specialized.TableTag;
import j2html.tags.specialized.TdTag;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import static jaltenix.css.report.output.document.html.HTMLConstants.CLASS_TABLE;
import static jaltenix.css.report.output.document.html.HTMLConstants.HTML_DOCUMENT_CLOSE;
import static jaltenix.css.report.output.document.html.HTMLConstants.HTML_DOCUMENT_HEADER;
import static jaltenix.ff.common.core.utils.FlexCommonUtils.isNotEmpty;
import static j2html.TagCreator.a;
import static j2html.TagCreator.br;
import static j2html.TagCreator.each;
import static j2html.TagCreator.iff;
import static j2html.TagCreator.li;
import static j2html.TagCreator.nav;
import static j2html.TagCreator.ol;
import static j2html.TagCreator.p;
import static j2html.TagCreator.span;
import static j2html.TagCreator.table;
import static j2html.TagCreator.tbody;
import static j2html.TagCreator.td;
import static j2html.TagCreator.thead;
import static j2html.TagCreator.tr;

/**
 * HTML specific document implementation.
 *
 */
public class HTMLOutputDocument extends StreamingOutputDocument implements IDocTitle,
        IDocDeferredIndex,
        IDocDeferredSummaryLink,
        IDocLegend, // HTML can stream the legend to the document
        IPresentationalDoc {


    private static final FlexLogger LOG = FlexLogger.getLogger(HTMLOutputDocument.class.getName());

    /**
     * Style generator for creating the CSS styles for this document
     */
    protected HTMLStyleSheetGenerator mStyleGenerator;
    /**
     * Instantiates a new HTML output document.
     *  @param pFile the output file
     */
    public HTMLOutputDocument(File pFile) {
        // The output file is handed to the streaming parent, which owns writing to it.
        super(pFile);
    }

    @Override
    public void initializeDocument(OutputConfiguration pOutputConfig) {
        String methodName = "initializeDocument";
        LOG.logFineEntering(methodName, pOutputConfig);
        // The parent must initialise before the header is written, since the header goes through
        // writeToDocument.
        super.initializeDocument(pOutputConfig);
        // This also creates mStyleGenerator, which appendStyleOrClassAttributes needs; no styled
        // content may be written before this call.
        writeHtmlHeader(pOutputConfig);
        LOG.logFineExiting(methodName);
    }

    @Override
    public void writeData(List<DataRow> pData, ContainerStyle pStyle) {
        // Writes with a header row by default; writeLegend calls the three-argument form with
        // false instead.
        writeData(pData, pStyle, true);
    }

    public void writeData(List<DataRow> pData, ContainerStyle pStyle, boolean pWriteHeaders) {

        String methodName = "writeData";
        LOG.logFinestEntering(methodName, pWriteHeaders);

        // A null or empty list writes nothing at all, not even an empty table.
        if (pData == null || pData.isEmpty()) {
            return;
        }

        // The header row is built from resolved columns and is left out when there are none or
        // pWriteHeaders is false.
        List<TextValue> columns = resolveColumns(pData);
        TableTag table = table(
                iff(isNotEmpty(columns) && pWriteHeaders, thead(
                        tr(each(columns, col -> createTextNode(col, node -> td(node)))))
                ),
                tbody(
                        each(
                                pData,
                                row -> {
                                    // If we have values, we have a data row
                                    if (row.getKeyValues() != null) {
                                        // Cells follow the iteration order of the key-value map,
                                        // so that map's ordering sets the column order.
                                        return tr(
                                                each(row.getKeyValues().values(),
                                                        (index, value) -> createTextNode(value, node -> td(node))
                                                )
                                        );
                                    }
                                    // If we have a heading, spread the heading across the prior columns
                                    else if (row.getSectionHeading() != null) {
                                        // A non-breaking space stands in for an empty heading, so
                                        // the row still takes up height.
                                        TdTag td = createTextNode(row.getSectionHeading(),
                                                node -> td(node),
                                                "\u00a0"
                                        );
                                        // The value "100%" is passed as written; the heading row
                                        // is meant to span all columns.
                                        td.attr("colspan", "100%"); // Apply a colspan to span across the prior columns of data
                                        return tr(td);
                                    }
                                    // A row with neither key values nor a heading yields null,
                                    // which adds no row to tbody.
                                    LOG.logWarning(methodName, "No key values found in row, skipping output");
                                    return null;
                                }
                        )
                )
        ).withClass(CLASS_TABLE).attr("border", "1").attr("width", "0")
                .attr("cellspacing", "0").attr("cellpadding", "0");

        // Applied after the fixed attributes, so a class from pStyle is applied after CLASS_TABLE
        // through withClass.
        appendStyleOrClassAttributes(table, List.of(pStyle));
        writeToDocument(table.render());

        LOG.logFinestExiting(methodName);
    }

    @Override
    public void writeText(TextValue pTextValue) {
        String methodName = "writeText";
        LOG.logFinestEntering(methodName, pTextValue.getTextValue());
        // Each text value becomes its own paragraph.
        writeToDocument(createTextNode(pTextValue, node -> p(node)).render());
        LOG.logFinestExiting(methodName);
    }

    public void writeParagraph(TextValue... pParts) {
        String methodName = "writeParagraph";
        // A null or empty array is logged as length 0, and then nothing is written.
        LOG.logFinestEntering(methodName, (pParts != null ? pParts.length : 0));
        if (pParts != null && pParts.length > 0) {
            // All parts share a single paragraph as spans or anchors, with no separators between
            // them.
            DomContent[] childNodes = Arrays.stream(pParts)
                    .map(this::createTextNode)
                    .toArray(DomContent[]::new);
            writeToDocument(TagCreator.p(childNodes).render());
        }
        LOG.logFinestExiting(methodName);
    }


    /**
     * Writes the specified number of blank lines to the writer
     *
     * @param pNumOfLines number of blank lines to write
     */
    @Override
    public void writeBlankLines(int pNumOfLines) {
        String methodName = "writeBlankLines";
        LOG.logFinestEntering(methodName, pNumOfLines);
        // Zero gives no br elements; a negative count also gives none, because the range is empty.
        writeToDocument(TagCreator.each(IntStream.range(0, pNumOfLines).boxed().toList(), i -> br()).render());
        LOG.logFinestExiting(methodName);
    }

    private Tag<?> createTextNode(TextValue pTextValue) {
        return createTextNode(pTextValue, null);
    }

    /**
     * Creates a text node based on the input {@code TextValue}.
     * The method generates a `<span>` tag, or an `<a>` tag if the {@code TextValue} links to another location.
     * Optionally, the resulting text node is wrapped by an additional function; the id and styles of the
     * {@code TextValue} are then applied to the outermost tag.
     *
     * @param pTextValue The {@code TextValue} object containing the text to be processed, along with
     *                   optional style and linking information.
     * @param pStyleRoot An optional {@code Function} to wrap the generated HTML node.
     *                   It is applied before the id and styles if not null.
     *
     * @return A newly created, styled text node {@code T}. This can be a `<span>`, `<a>`, or the
     *         HTML tag created by {@code pStyleRoot}.
     */
    private <T extends Tag<?>> T createTextNode(TextValue pTextValue, Function<DomContent, T> pStyleRoot) {
        // A null default keeps empty text empty, with no placeholder.
        return createTextNode(pTextValue, pStyleRoot, null);
    }

    /**
     * Modify the text node, such as changing it to a "td" or "p", if a style root is specified
     *
     * @param pTextValue the input text value
     * @param pDefaultTextValue the text used when the input text value is empty, if not null
     * @return the text node
     */
    private <T extends Tag<?>> T createTextNode(TextValue pTextValue, Function<DomContent, T> pStyleRoot,
                                                String pDefaultTextValue) {
        // pTextValue must not be null; it is dereferenced right away.
        String textValue = pTextValue.getTextValue();
        if (FlexCommonUtils.isEmpty(textValue) && pDefaultTextValue != null) {
            textValue = pDefaultTextValue;
        }

        // Only links produce an anchor; all other text becomes a span.
        Tag<?> o = pTextValue.getLinkTo() != null ? applyLinkToAttributesToTag(a(textValue), pTextValue.getLinkTo()) : span(textValue);

        if (pStyleRoot != null) {
            // The wrapper is applied before the id and styles, so these land on the outer td or p
            // and not on the inner span.
            o = pStyleRoot.apply(o);
        }
        if (pTextValue.getId() != null) {
            o.withId(pTextValue.getId());
        }

        appendStyleOrClassAttributes(o, pTextValue.getStyles());
        // This cast is unchecked; it only holds if pStyleRoot returns T, or if there is no root
        // and T matches the span or anchor.
        return (T) o;
    }


    private ATag applyLinkToAttributesToTag(ATag pAnchorTag, DocumentLink pLink) {
        String href = getHrefLinkForDocumentLink(pLink);
        pAnchorTag.attr("href", href);
        return pAnchorTag;
    }

    private String getHrefLinkForDocumentLink(DocumentLink pLink) {
        // Marker text is used as the whole href and overrides any external or internal reference.
        if (FlexCommonUtils.isNotEmpty(pLink.getMarkerText())) {
            return pLink.getMarkerText();
        }

        // An external file and an anchor combine, for example "./x.html?inline=true#sec"; with
        // neither, the href is empty.
        StringBuilder href = new StringBuilder();
        if (pLink.getExternalReference() != null) {
            href.append(String.format("./%s?inline=true", pLink.getExternalReference().getName()));
        }
        if (pLink.getInternalReference() != null) {
            href.append("#").append(pLink.getInternalReference());
        }
        return href.toString();
    }


    @Override
    public void finalizeDocument() {
        String methodName = "finalizeDocument";
        LOG.logFineEntering(methodName);
        // The closing tags must be written before the parent finalises, because that may close the
        // stream.
        writeHtmlClosingTag();
        super.finalizeDocument();
        LOG.logFineExiting(methodName);
    }

    @Override
    public IDocIndex.IndexPosition getIndexPosition() {
        // The index goes at the start, so writeIndexMarker runs early and writeIndex later fills
        // in the placeholder.
        return IDocIndex.IndexPosition.START;
    }

    @Override
    public void writeIndexMarker() {
        String methodName = "writeIndexMarker";
        LOG.logFineEntering(methodName);

        // Write a marker in the nav where the index should be written later
        writeToDocument(nav().withText("REPLACE_ME").render());

        LOG.logFineExiting(methodName);
    }

    private <T extends ElementStyle> void appendStyleOrClassAttributes(Tag<?> pTag, List<T> pStyles) {
        // A null or empty style list adds neither a class nor a style attribute.
        if (FlexCommonUtils.isEmpty(pStyles)) {
            return;
        }

        // Check for and apply static classes
        String classes = pStyles.stream().map(ElementStyle::getKey).filter(Objects::nonNull).collect(Collectors.joining(" "));

        // A class attribute is only added when at least one key is non-null.
        if (FlexCommonUtils.isNotEmpty(classes.trim())) {
            pTag.withClass(classes);
        }

        HTMLStyle htmlStyle = new HTMLStyle();
        // Merge each style inline, unless it is pre-registered in the style sheet
        for (ElementStyle inputStyle : pStyles) {
            // A key not in the processed stylesheet, including a null key, is merged fully inline.
            if (!mStyleGenerator.getProcessedStyles().containsKey(inputStyle.getKey())) {
                htmlStyle.merge(inputStyle);
                continue;
            }

            // If found, keep only the properties that differ from the style sheet version as an inline style
            ElementStyle styleSheetStyle = mStyleGenerator.getProcessedStyles().get(inputStyle.getKey());
            // Only the properties that differ from the stylesheet copy stay inline, so the class
            // supplies the rest.
            HTMLStyle styleDiff = new HTMLStyle(inputStyle).diff(new HTMLStyle(styleSheetStyle));
            // putAll lets a later style overwrite earlier differing values, while merge keeps the
            // first value.
            htmlStyle.putAll(styleDiff);
        }

        // This is always set when styles exist; an empty map still renders as the style value ";".
        pTag.withStyle(htmlStyle.getStyle());
    }

    @Override
    public void writeLegend(List<DataRow> pLegendContent) {
        String methodName = "writeLegend";
        LOG.logFineEntering(methodName, pLegendContent);
        // The legend is a centred table without a header row.
        writeData(pLegendContent,
                ContainerStyle.builder()
                        .withAlignment(ElementStyle.ElementAlignment.CENTER)
                        .build(),
                false);
        LOG.logFineExiting(methodName);
    }

    @Override
    public void writeDocumentTitle(TextValue pTitle) {
        String methodName = "writeTitle";
        LOG.logFineEntering(methodName, pTitle.getTextValue());
        writeText(pTitle);
        LOG.logFineExiting(methodName);
    }

    /**
     * Writes the HTML header, including the generated style sheet, to the document
     */
    protected void writeHtmlHeader(OutputConfiguration pOutputConfig) {
        String methodName = "writeHtmlHeader";
        LOG.logFinerEntering(methodName);

        // Write the standard, static HTML info first
        mStyleGenerator = new HTMLStyleSheetGenerator(pOutputConfig);
        String styleTag = mStyleGenerator.generate();
        writeToDocument(String.format(HTML_DOCUMENT_HEADER, styleTag));
        LOG.logFinerExiting(methodName);
    }


    /**
     * Writes the HTML closing tags to the document
     */
    protected void writeHtmlClosingTag() {
        String methodName = "writeHtmlClosingTag";
        LOG.logFinerEntering(methodName);

        writeToDocument(HTML_DOCUMENT_CLOSE);

        LOG.logFinerExiting(methodName);
    }

    @Override
    public void writeSummary(List<DataRow> pData, TextValue pTitle, TextValue pNoDataMessage) {
        writeText(pTitle);
        if (FlexCommonUtils.isEmpty(pData)) {
            writeText(pNoDataMessage);
        } else {
            writeData(pData, ContainerStyle.builder().build());
        }
    }

    @Override
    public void replaceDeferredLink(String pMarker, DocumentLink pDeferredLink) {
        // This swaps the marker text for the href that the link resolves to.
        replaceFileContent(pMarker, getHrefLinkForDocumentLink(pDeferredLink), true);
    }

    @Override
    public void writeIndex(List<IndexEntry> pInput) {
        LOG.logInfo("writeDelayedIndex", "Writing delayed index: {0}", pInput);

        // The string searched for must match the markup written by writeIndexMarker.
        replaceFileContent(
                "<nav>REPLACE_ME</nav>",
                nav(

                        ol(
                                each(
                                        pInput,
                                        this::createIndexEntry
                                )
                        )
                ).render()
        );

    }

    private LiTag createIndexEntry(IndexEntry pEntry) {
        String methodName = "createIndexEntry";
        LOG.logFinestEntering(methodName, pEntry);

        // Children are nested recursively as inner ordered lists; a leaf has no nested list.
        LiTag indexLevel = li(
                createTextNode(pEntry.getEntry()),
                iff(isNotEmpty(pEntry.getChildren()), ol(each(pEntry.getChildren(), this::createIndexEntry)))
        );

        LOG.logFinestExiting(methodName, indexLevel);

        return indexLevel;
    }

}
