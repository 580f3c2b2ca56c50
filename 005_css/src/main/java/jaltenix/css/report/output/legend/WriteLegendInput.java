package jaltenix.css.report.output.legend;

import jaltenix.css.report.output.document.input.TextValue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Pojo used to represent all the legend options that will be added to a document.
 * <p>
 * The sections represent basic groupings that you might provide additional options for. So you might be able to stick
 * additional information in {@link #LEGEND_GROUP_KEY_RUN_OPTIONS}, but if something goes beyond that, you'll want to
 * create your own group. Additional sections will be appended to the legend.
 * </p>
 */
public class WriteLegendInput
{
    /**
     * These titles must match the group titles used by the writers, since groups are found by
     * exact title.
     */
    static final String LEGEND_GROUP_KEY_RUN_INFO = "Run Info";
    static final String LEGEND_GROUP_KEY_ENVIRONMENTS = "Environments";
    static final String LEGEND_GROUP_KEY_RUN_OPTIONS = "Run Options";
    static final String LEGEND_GROUP_KEY_MARKERS = "Markers";

    /**
     * Class representing the different sections on the report legend
     */
    public static class LegendContentGroup
    {
        private final String mTitle;
        /**
         * Re-adding a key replaces its value but keeps the key's original position.
         */
        private final Map<String, TextValue> mFields = new LinkedHashMap<>();

        /**
         * Most basic legend section
         *
         * @param pTitle Used as the legend header/title
         */
        public LegendContentGroup(String pTitle)
        {
            mTitle = pTitle;
        }

        /**
         * Gets the section title
         *
         * @return section title
         */
        public String getTitle()
        {
            return mTitle;
        }

        /**
         * Adds a key/value field to this content group
         *
         * @param pKey   Field key, or description of the value
         * @param pValue Text representing to the value, including the formatting
         */
        public void addField(String pKey, TextValue pValue)
        {
            mFields.put(pKey, pValue);
        }

        /**
         * Gets an ordered hash of all the fields. In most cases if anyone is using the hash they probably intend for
         * these to remain in order
         *
         * @return Fields to render
         */
        public Map<String, TextValue> getFields()
        {
            return mFields;
        }
    }

    /**
     * A null list can only come from setLegendContentGroups; adding a group replaces it with a new
     * list.
     */
    private List<LegendContentGroup> mLegendContentGroups = new ArrayList<>();

    /**
     * Adds a content group to the legend.
     * <p>
     * Groups are appended in the order they are added.
     * </p>
     *
     * @param pLegendGroup content group with its ordered key/value fields
     */
    public void addLegendContentGroup(LegendContentGroup pLegendGroup)
    {
        // Restores a list after setLegendContentGroups was given null, so adding never fails on a
        // null list.
        if (mLegendContentGroups == null) {
            mLegendContentGroups = new ArrayList<>();
        }

        mLegendContentGroups.add(pLegendGroup);
    }

    /**
     * Saves the list of legend groups to input to a doc legend. This will overwrite any existing list.
     *
     * @param pLegendContentGroups legend content groups to be processed
     */
    public void setLegendContentGroups(List<LegendContentGroup> pLegendContentGroups)
    {
        // The given list is kept as is, so later changes by either side affect the other.
        mLegendContentGroups = pLegendContentGroups;
    }

    /**
     * Gets the current list of legend content groups.
     *
     * @return WriteLegendInput content groups
     */
    public List<LegendContentGroup> getLegendContentGroups()
    {
        return mLegendContentGroups;
    }

    /**
     * Returns the legend group by the input group name
     *
     * @param pGroup the group name string
     *
     * @return the legend group, or null if none found
     */
    @Nullable
    public LegendContentGroup getLegendGroup(String pGroup)
    {
        // The first group with a matching title wins; this throws if the list was set to null, or
        // if a group has a null title.
        return mLegendContentGroups.stream().filter(g -> g.getTitle().equals(pGroup)).findFirst().orElse(null);
    }

    /**
     * First attempts to get a group by name via {@link #getLegendGroup(String)}, or will create a new group and add it
     * to the content groups.
     *
     * @param pGroup The group title
     *
     * @return An existing group or a new group
     */
    protected LegendContentGroup getOrCreateLegendGroup(String pGroup)
    {
        LegendContentGroup legendGroup = getLegendGroup(pGroup);
        // Creating the group here appends it at the end, so it appears after every existing group
        // in the legend.
        if (legendGroup == null) {
            legendGroup = new LegendContentGroup(pGroup);
            addLegendContentGroup(legendGroup);
        }
        return legendGroup;
    }

    /**
     * Gets the Run Info group: {@link #LEGEND_GROUP_KEY_RUN_INFO}. Custom content can be added here, like additional run
     * information.
     *
     * @return Run Info group
     */
    public LegendContentGroup getRunInfoGroup()
    {
        return getOrCreateLegendGroup(LEGEND_GROUP_KEY_RUN_INFO);
    }

    /**
     * Gets the Environments group: {@link #LEGEND_GROUP_KEY_ENVIRONMENTS}. Custom content can be added here, like
     * environment specifics.
     *
     * @return Environments group
     */
    public LegendContentGroup getEnvironmentsGroup()
    {
        return getOrCreateLegendGroup(LEGEND_GROUP_KEY_ENVIRONMENTS);
    }

    /**
     * Gets the Run Options group: {@link #LEGEND_GROUP_KEY_RUN_OPTIONS}.
     *
     * @return Run Options Group
     */
    public LegendContentGroup getRunOptionsGroup()
    {
        return getOrCreateLegendGroup(LEGEND_GROUP_KEY_RUN_OPTIONS);
    }

    /**
     * Gets the Marker group: {@link #LEGEND_GROUP_KEY_MARKERS}. Any custom markers used in the report can be defined
     * here.
     *
     * @return Markers group
     */
    public LegendContentGroup getMarkersGroup()
    {
        return getOrCreateLegendGroup(LEGEND_GROUP_KEY_MARKERS);
    }
}
