package jaltenix.css.report.orchestration;

/**
 * Possible run options that can be specified in by a user that may be passed into the reporting solution
 *
 */
public enum RunOptionEnum {


    /**
     * Constant names are matched directly by callers, while the display names are only for
     * presentation. Renaming a constant can therefore break lookups even when its display name
     * stays the same.
     */
    CREATED_UPDATED_AFTER_SPECIFIC_DATE("Created/Updated After Specific Date"),
    CREATED_UPDATED_AFTER_SPECIFIC_DATE_TIME("Created/Updated After Specific Date/Time"),
    CREATED_UPDATED_BY_USER("Created/Updated By Specific User(s)"),
    DIFFERENCE_OPTION("Difference"),
    EXCLUDE_AMENDED_SEEDED_DATA("Exclude Amended Seeded Data"),
    EXCLUDE_CREATED_UPDATED_BY_USERS("Exclude Created/Updated By Specific User(s)"),
    INDENT_CHILD_LEVELS("Indent Child Levels"),
    LANGUAGE("Language"),
    MAXIMUM_FILE_SIZE("Maximum File Size (MB)"),
    SHOW_DATE_TRACKED_DATA_AS_OF_DATE("Show Date Tracked Data As Of Date"),
    SHOW_DEACTIVATED_DATA("Show Deactivated Data"),
    SHOW_DEFAULT_MENU_PATH("Show Default Menu Path"),
    SHOW_FIELDS_NOT_IMPLEMENTED("Show Fields Not Implemented"),
    SHOW_FIELDS_WITH_NO_VALUES("Show Fields With No Values"),
    SHOW_HISTORY_FIELDS("Show History Fields"),
    SHOW_HISTORY_FIELDS_IN_LOCAL_TIME("Show History Fields In Local Time"),
    SHOW_PARENT_DATA_ON_ALL_RECORDS("Show Parent Data On All Records"),
    SHOW_SEEDED_DATA("Show Seeded Data"),
    SHOW_TRANSLATIONS("Show Translations"),
    SPLIT_WHEN_FILE_EXCEEDS_MAX_SIZE("Split When File Exceeds Max Size"),
    UPDATED_BEFORE_SPECIFIC_DATE("Updated Before Specific Date"),
    UPDATED_BEFORE_SPECIFIC_DATE_TIME("Updated Before Specific Date/Time"),
    WIDESCREEN_OUTPUT("Widescreen Output"),
    /**
     * WIDESCREEN_HTML has the same display name as WIDESCREEN_OUTPUT. The display name cannot be
     * used to tell these two apart.
     */
    WIDESCREEN_HTML("Widescreen Output"),


    /**
     * Constants whose names start with INTERNAL_RUN_OPTION_PREFIX are used directly in the report
     * configuration.
     */
    CONFIG_USER_TIMEZONE_ID("User Timezone"),
    SHOW_FLEX_FIELD_CODE_OR_MEANING("Flex Field Code or Meaning"),

    EXCLUDE_WHITE_SPACE_DIFFERENCE("Exclude Whitespace Difference"),
    EXCLUDE_DATA_IN_SECOND_SOURCE_ONLY("Exclude Data In Second Source Only"),
    SINGLE_ROW_FORMAT("Single Row Format"),


    /**
     * This one also carries the CONFIG_ prefix, so it belongs to the internal group.
     */
    CONFIG_PLAN_DOWNLOAD_DATA_REPORT("Plan Download Data Report"),


    EXCLUDE_STEPS_WITH_NO_DATA("Exclude Steps With No Data"),
    EXCLUDE_STEPS_WITH_NO_DATA_FROM_SUMMARY("Exclude Steps With No Data From Summary")

    ;


    /** Prefix for internal uses where the run option enum is used directly in the report configuration */
    public static final String INTERNAL_RUN_OPTION_PREFIX = "CONFIG_";

    /** The display name for this enum */
    private final String mDisplayName;


    /**
     * Creates an enum with its associated display name
     *
     * @param pDisplayName The display name for this enum
     */
    RunOptionEnum(final String pDisplayName) {
        // The display name is fixed per constant and never changes after construction.
        mDisplayName = pDisplayName;
    }

    /**
     * @return The display name for this enum
     */
    public String getDisplayName() {
        return mDisplayName;
    }

}
