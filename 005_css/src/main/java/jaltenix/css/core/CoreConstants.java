/*
 * Holds constants shared across the CSS code: audit field codes, sentinel values that mark
 * created/updated timestamps as not recorded (0) or not applicable (1), the display texts for
 * those cases, and plugin context names.
 */
package jaltenix.css.core;

import java.util.List;

/**
 * Definition of constants used throughout the CSS code
 * 
 */
public class CoreConstants {

	/**
	 * Not final, so this value and PLUGIN_VERSION can be reassigned at runtime.
	 */
	public static String VERSION = "10.0.0.0";
	public static String PLUGIN_VERSION = "1.0.0.0";
	public static final String CREATED_BY_FIELD_CODE = "CREATED_BY";
	public static final String CREATED_ON_FIELD_CODE = "CREATED_ON";
	public static final String LAST_UPDATED_BY_FIELD_CODE = "LAST_UPDATED_BY";
	public static final String LAST_UPDATED_ON_FIELD_CODE = "LAST_UPDATED_ON";
	public static final Long NOT_RECORDED_LONG_VALUE = 0L;
	public static final String NOT_RECORDED_APPLICABLE_TIMESTAMP_STRING = "01-JAN-1970 00:00";
	public static final List<String> NOT_RECORDED_APPLICABLE_FIELD_CODES = List.of(LAST_UPDATED_ON_FIELD_CODE, CREATED_ON_FIELD_CODE);
	public static final Long NOT_APPLICABLE_LONG_VALUE = 1L;
	/**
	 * A created/updated-on value counts as invalid if it is -1 or either sentinel above.
	 */
	public static final List<Long> INVALID_HISTORY_CREATED_UPDATED_ON_FIELD_VALUES = List.of(-1L, NOT_RECORDED_LONG_VALUE, NOT_APPLICABLE_LONG_VALUE);
	public static final String NOT_RECORDED_DISPLAY_VALUE = "NOT RECORDED";
	public static final String NOT_APPLICABLE_DISPLAY_VALUE = "NOT APPLICABLE";
	/**
	 * Repeats the two display constants as literals, so a change to either must be mirrored here.
	 */
	public static final List<String> INVALID_HISTORY_CREATED_UPDATED_ON_FIELD_DISPLAY_VALUES = List.of("NOT APPLICABLE","NOT RECORDED");
	public static final String RECORD_MARK_FOR_DELETION_FIELD_CODE = "CSS_MARK_FOR_DELETION";
	public static final String REQUEST_OUTPUT_STEP_STATUS_CODE = "STEP_STATUS";
	public static final String CSS_PLUGIN_CONTEXT_NAME = "jaltenix.css.plugin";
	public static final String CONTEXT_NAME_KEY = "contextName";
}
