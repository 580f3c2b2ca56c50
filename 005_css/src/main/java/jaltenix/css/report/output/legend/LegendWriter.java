package jaltenix.css.report.output.legend;

import jaltenix.css.core.CoreConstants;
import jaltenix.css.report.output.OutputConfiguration;
import jaltenix.css.report.output.document.input.DataRow;
import jaltenix.css.report.output.document.input.TextValue;
import jaltenix.css.report.output.document.input.style.ElementStyle;
import jaltenix.css.report.output.document.input.style.TextStyle;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.time.LocalDateTime;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Legend writer, used for report documents to transform module processor input into a legend, which is then written to
 * the document.
 */
public abstract class LegendWriter
{
    private static final FlexLogger LOG = FlexLogger.getLogger(LegendWriter.class.getName());

    protected final IDocLegend mDocument;

    protected final OutputConfiguration mOutputConfiguration;
    protected final TextStyle mKeyStyle;
    protected final TextStyle mValueStyle;

    /**
     * Sets up the legend writer
     *
     * @param pDocument            report document used to write the legend
     * @param pOutputConfiguration output configuration that controls certain aspects of how a legend for the report is
     *                             generated
     */
    public LegendWriter(IDocLegend pDocument, OutputConfiguration pOutputConfiguration)
    {
        mDocument = pDocument;
        mOutputConfiguration = pOutputConfiguration;
        // The key column copies the configured data label style and fixes its width at 100.
        mKeyStyle = TextStyle.from(mOutputConfiguration.getDataLabelStyle())
                             .withWidth(100)
                             .build();
        // Value cells are centered, small and 250 wide; createLegendRow adds this style to values
        // that lack it.
        mValueStyle = TextStyle.builder()
                               .withAlignment(ElementStyle.ElementAlignment.CENTER)
                               .withFontSize(TextStyle.TextFontSize.SM)
                               .withWidth(250)
                               .build();
    }

    /**
     * Writes the legend to the document.
     */
    public void write()
    {
        String methodName = "write";
        LOG.logFinestEntering(methodName);
        mDocument.writeLegend(toLegendInput());
        LOG.logFinestExiting(methodName);
    }

    /**
     * Creates the legend entries
     *
     * @return Options and other values to write to the document
     */
    protected abstract List<DataRow> toLegendInput();

    /**
     * Creates a run info section for the legend page
     *
     * @return Content group for the run info section
     */
    protected WriteLegendInput.LegendContentGroup createRunInfoSection()
    {
        WriteLegendInput.LegendContentGroup section = new WriteLegendInput.LegendContentGroup("Run Info");
        section.addField("Date of Run", getLegendValueElement(getCurrentTime()));
        section.addField("Run Type", getLegendValueElement(getRunType()));
        section.addField("Configuration Management Version", getLegendValueElement(CoreConstants.VERSION));
        section.addField("Plugin Version", getLegendValueElement(CoreConstants.PLUGIN_VERSION));

        return section;
    }

    /**
     * Gets the run type shown in the {@link WriteLegendInput#LEGEND_GROUP_KEY_RUN_INFO Run Info} section
     *
     * @return Run type
     */
    protected abstract String getRunType();

    /**
     * Creates a legend row holding the styled key and value.
     *
     * @return Legend data
     */
    protected LinkedHashMap<TextValue, TextValue> createLegendRow(String pKey, TextValue pValue)
    {
        LinkedHashMap<TextValue, TextValue> row = new LinkedHashMap<>();
        // The literal "key" and "value" labels are the column names of the legend row.
        row.put(new TextValue("key"), new TextValue(pKey, mKeyStyle));
        // Adds the value style only once, so a value reused across rows does not collect duplicate
        // styles.
        if (pValue.getStyles() == null || !pValue.getStyles().contains(mValueStyle)) {
            // This changes the passed value itself, so the caller's TextValue gains the value
            // style too.
            pValue.withStyle(mValueStyle);
        }
        row.put(new TextValue("value"), pValue);

        return row;
    }

    /**
     * Gets a text element for use in the legend {@link #createLegendRow(String, TextValue) row}
     *
     * @param pValue Value to put into the text element
     *
     * @return Text element for the value
     */
    protected TextValue getLegendValueElement(String pValue)
    {
        return new TextValue(pValue, mValueStyle);
    }

    /**
     * Gets a string representation of the current time to now in the format defined by the {@link
     * OutputConfiguration configuration}.
     *
     * @return Current time as a string
     */
    public String getCurrentTime()
    {
        // Uses the system default clock and zone, formatted with the configured date-time pattern.
        return LocalDateTime.now().format(mOutputConfiguration.getDefaultDateTimeFormat());
    }
}
