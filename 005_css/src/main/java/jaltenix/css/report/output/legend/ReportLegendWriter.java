package jaltenix.css.report.output.legend;

import jaltenix.css.core.environment.CSSDataSource;
import jaltenix.css.core.metadata.pojo.EntityType;
import jaltenix.css.report.instrumentation.InstrumentationHandler;
import jaltenix.css.report.output.OutputConfiguration;
import jaltenix.css.report.output.document.input.DataRow;
import jaltenix.css.report.output.document.input.TextValue;
import jaltenix.css.report.output.document.input.style.ElementStyle;
import jaltenix.css.report.output.document.input.style.TextStyle;
import jaltenix.css.report.output.manager.IOutputInstrumentation;
import jaltenix.css.report.process.input.ModuleEntity;
import jaltenix.css.report.process.input.ModuleStepProcessorInput;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Legend writer, used for report documents to transform module processor input into a legend, which is then written
 * directly to the document.
 * <p>
 * The ReportLegendWriter can be enhanced to add additional information to each content group by listening for {@link
 * IOutputInstrumentation#modifyDocLegend(WriteLegendInput)}.
 * </p>
 */
public class ReportLegendWriter
        extends LegendWriter
{
    /**
     * The logger is named after LegendWriter, so entries from this class share that logger.
     */
    private static final FlexLogger LOG = FlexLogger.getLogger(LegendWriter.class.getName());

    private final ModuleStepProcessorInput mInput;
    private final InstrumentationHandler<IOutputInstrumentation> mInstrumentationHandler;

    /**
     * Field keys are sorted by their position in this list; a key not listed sorts before every
     * listed key.
     */
    private static final List<String> mLegendSortOrder = List.of("Configuration Management Version",
                                                                 "Plugin Version",
                                                                 "Date of Run",
                                                                 "Run Type",
                                                                 "Environments",
                                                                 "Language",
                                                                 "Deactivated Records Shown",
                                                                 "Seeded Data Shown",
                                                                 "Users Considered Seeded",
                                                                 "Amended Seeded Data Shown",
                                                                 "Created / Last Updated By Specific User",
                                                                 "Exclude Created / Last Updated By Specific User",
                                                                 "Created / Updated Since",
                                                                 "Last Updated Before",
                                                                 "Data Tracked As Of Date",
                                                                 "Difference Option",
                                                                 "Exclude Whitespace Differences",
                                                                 "Null Fields Shown",
                                                                 "Fields Not Implemented Shown",
                                                                 "Show Default Menu Path",
                                                                 "Show History Fields",
                                                                 "Show History Fields In Local Time",
                                                                 "Show Translations",
                                                                 "Indent Child Records",
                                                                 "Exclude Steps With No Data",
                                                                 "Exclude Steps With No Data From Summary",
                                                                 "Client Data",
                                                                 "Seeded Data",
                                                                 "Amended Seeded Data",
                                                                 "User History Not Applicable",
                                                                 "User History Not Recorded",
                                                                 "Inactive Record",
                                                                 "Difference Found",
                                                                 "Whitespace Difference",
                                                                 "Field Not Implemented",
                                                                 "Information Only");

    /**
     * Sets up the legend writer
     * <p>
     * The ReportLegendWriter notifies the instrumentation handler to allow for other parties to add additional
     * information about the report to the legend. Implement {@link IOutputInstrumentation#modifyDocLegend(WriteLegendInput)}
     * when attaching the instrumentation in order to add in additional content to the legend.
     * </p>
     *
     * @param pDocument            Report document, considered as the destination for the legend
     * @param pInstrumentation     Instrumentation handler that allows listeners to modify the legend content
     * @param pOutputConfiguration output configuration that controls certain aspects of how a legend for the document is
     *                             generated
     * @param pInput               the report run output that is used to write out the legend
     */
    public ReportLegendWriter(IDocLegend pDocument, InstrumentationHandler<IOutputInstrumentation> pInstrumentation, OutputConfiguration pOutputConfiguration, ModuleStepProcessorInput pInput)
    {
        super(pDocument, pOutputConfiguration);
        mInstrumentationHandler = pInstrumentation;
        mInput = pInput;
    }

    @Override
    protected List<DataRow> toLegendInput()
    {
        // The logged method name differs from the actual method name toLegendInput.
        String methodName = "toIndexInput";
        LOG.logFinestEntering(methodName);
        List<DataRow> legendInput = new ArrayList<>();

        // Groups are kept here first so instrumentation can change them before they are turned
        // into rows.
        WriteLegendInput legendInputSections = new WriteLegendInput();
        legendInput.add(new DataRow(new TextValue("Configuration Run Info",
                                                  TextStyle.from(mOutputConfiguration.getDataSectionHeadingStyle())
                                                           .withAlignment(ElementStyle.ElementAlignment.CENTER)
                                                           .build())));
        // Build the legend sections.
        legendInputSections.addLegendContentGroup(createRunInfoSection());
        // Group order here sets the legend order: run info, environments, run options, then
        // markers.
        legendInputSections.addLegendContentGroup(createEnvEntitySection());
        legendInputSections.addLegendContentGroup(createRunOptionsSection());
        legendInputSections.addLegendContentGroup(createLegendMarkersSection());

        // If someone wants to adjust the content, allow them to.
        mInstrumentationHandler.notify(inst -> inst.modifyDocLegend(legendInputSections));

        // Get the sort order.
        Map<String, Integer> sortOrderIndex = getLegendSortOrderIndexMap();

        // For each content group within the legend input, write out its labels and values followed by a blank line.
        // Take the groups in the order that they were added.
        legendInput.addAll(legendInputSections.getLegendContentGroups()
                                              .stream()
                                              .flatMap(section -> {
                                                  // Sort and Map the rows in the section to Data Rows data.
                                                  Stream<DataRow> entries = section.getFields()
                                                                                   .entrySet()
                                                                                   .stream()
                                                                                   .sorted(Comparator.comparingInt(s -> sortOrderIndex.getOrDefault(s.getKey(),
                                                                                                                                                    Integer.MIN_VALUE)))
                                                                                   .map(entry -> new DataRow(createLegendRow(entry.getKey(), entry.getValue())));
                                                  // Every group, even an empty one, ends with a blank
                                                  // row, so an empty group still adds a blank line.
                                                  return Stream.concat(entries,
                                                                       Stream.of(new DataRow(new TextValue("",
                                                                                                           mOutputConfiguration.getDataLabelStyle()))));
                                              })
                                              .toList());
        // Remove the last blank line.
        legendInput.remove(legendInput.size() - 1);
        // Only the blank row after the last group is dropped; this assumes at least one group,
        // which holds since four are always added before listeners run unless a listener clears
        // them.
        LOG.logFinestExiting(methodName, legendInput);
        return legendInput;
    }

    /**
     * Creates an Environments section for the legend page
     *
     * @return Content group for the Environment section
     */
    protected WriteLegendInput.LegendContentGroup createEnvEntitySection()
    {
        WriteLegendInput.LegendContentGroup section = new WriteLegendInput.LegendContentGroup("Environments");
        // Data source names are joined with commas; with no data sources the value is an empty
        // string.
        section.addField("Environments",
                         getLegendValueElement(mInput.getDataSources()
                                                     .stream()
                                                     .map(CSSDataSource::getName)
                                                     .collect(Collectors.joining(", "))));

        // Entity rows are added only when entities exist; groups with an empty entity list are
        // skipped below.
        if (FlexCommonUtils.isNotEmpty(mInput.getEntities())) {
            // Map the input entity to its display name, map named entities only
            Map<String, String> entityDisplayNames = mInput.getProcessGroups()
                                                           .stream()
                                                           .flatMap(pg -> pg.getProcessGroupSteps()
                                                                            .stream())
                                                           .map(pgs -> pgs.getModuleStep()
                                                                          .getEntityTypeObject())
                                                           .filter(eo -> eo != null && eo.getName() != null)
                                                           .collect(Collectors.toMap(EntityType::getCode,
                                                                                     EntityType::getName,
                                                                                     (a, b) -> a));

            // Sort the entities and add each sorted entity name for each and add the list to the section
            mInput.getEntities()
                  .forEach((entityType, entities) -> {
                      // Rows follow the iteration order of the entity map, and the run order list
                      // re-sorts them, putting unlisted names first.
                      if (FlexCommonUtils.isNotEmpty(entities)) {
                          List<String> entitiesList = entities.stream()
                                                              .sorted(Comparator.comparing(ModuleEntity::getName))
                                                              .map(ModuleEntity::getName)
                                                              .toList();

                          // Falls back to the raw entity type code when no step names that type.
                          section.addField(entityDisplayNames.getOrDefault(entityType, entityType),
                                           getLegendValueElement(FlexCommonUtils.toString(entitiesList)));
                      }
                  });
        }

        return section;
    }

    /**
     * Creates a Run Options section for the legend page
     *
     * @return Content group for the run options section, empty by default
     */
    protected WriteLegendInput.LegendContentGroup createRunOptionsSection()
    {
        // Left empty so listeners can fill it through getRunOptionsGroup.
        return new WriteLegendInput.LegendContentGroup("Run Options");
    }

    /**
     * Creates a Markers section for the legend page
     *
     * @return Content group for the marker section
     */
    protected WriteLegendInput.LegendContentGroup createLegendMarkersSection()
    {
        WriteLegendInput.LegendContentGroup section = new WriteLegendInput.LegendContentGroup("Markers");
        // The Client Data marker shows plain, unstyled sample text; createLegendRow later adds the
        // value style.
        String defaultText = "TEXT";
        section.addField("Client Data",
                         new TextValue(defaultText));

        return section;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getRunType()
    {
        return mInput.getRunType();
    }

    /**
     * Mapping of the default sort order
     *
     * @return legend sort order
     */
    private Map<String, Integer> getLegendSortOrderIndexMap()
    {
        // Built from the list on every call; for example "Plugin Version" maps to 1 and "Date of
        // Run" to 2.
        Map<String, Integer> legendSortOrder = new HashMap<>();
        for (int index = 0; index < mLegendSortOrder.size(); index++) {
            legendSortOrder.put(mLegendSortOrder.get(index), index);
        }
        return legendSortOrder;
    }
}
