/*
 * Defines the model layer's message codes as String constants of the form "CSSML-" plus five
 * digits. The codes are grouped by numeric range: environments, properties, JSON and run settings,
 * requests, executions, plans, plugins, licensing, administration and files, saved queries,
 * migration, access checks and a general wrapper code. Every value in the class is distinct, so
 * each code identifies a single condition. A new constant should take an unused number inside the
 * range of its group.
 */
package jaltenix.css.model.exceptions;

public class CSSModelMessages {

	/**
	 * The 00001 range covers changes to, and removal of, an existing environment.
	 */
	public static final String EXC_ENVIRONMENT_APPLICATION_TYPE_CANNOT_BE_UPDATED = "CSSML-00001";
	public static final String EXC_ENVIRONMENT_DELETE_NOT_ALLOWED = "CSSML-00002";
	
	/**
	 * The 00050 range covers environment-level input checks. The 00100 range holds checks on
	 * individual property codes, keys and values.
	 */
	public static final String EXC_ENVIRONMENT_PROPERTIES_ARE_REQUIRED = "CSSML-00050";
	public static final String EXC_INVALID_CREDENTIAL_TYPE_FOR_PROPERTY = "CSSML-00051";
	
	public static final String EXC_INVALID_PROPERTY_CODE = "CSSML-00100";
	public static final String EXC_MISSING_REQUIRED_PROPERTY_KEY = "CSSML-00101";
	public static final String EXC_MISSING_REQUIRED_PROPERTY_VALUE = "CSSML-00102";
	public static final String EXC_PROPERTY_VALUE_INVALID_FOR_DATATYPE = "CSSML-00103";
	public static final String EXC_PROPERTY_VALUE_CUSTOM_VALIDATION_ERROR = "CSSML-00104";
	
	/**
	 * Codes 00150 to 00155 cover JSON writing and parsing, then run settings.
	 * UNAUTHORIZED_RUN_SETTINGS_UPDATE belongs to this range even though it lacks the EXC_ prefix.
	 */
	public static final String EXC_ERROR_WHILE_WRITING_DATA_TO_JSON = "CSSML-00150";
	public static final String EXC_ERROR_WHILE_PARSING_JSON = "CSSML-00151";
	public static final String EXC_RUN_SETTINGS_OWNER_CANNOT_BE_UPDATED = "CSSML-00152";
	public static final String EXC_RUN_SETTINGS_INPUT_IS_REQUIRED = "CSSML-00154";
	
	public static final String UNAUTHORIZED_RUN_SETTINGS_UPDATE = "CSSML-00155";
	
	/**
	 * The 00200 range holds request validation codes. They include checks on the inputs, on the
	 * data sources, and on how many sources a compare or single-source request has.
	 */
	public static final String EXC_REQUEST_INPUTS_ARE_REQUIRED = "CSSML-00200";
	public static final String EXC_REQUEST_DATA_SOURCES_ARE_REQUIRED = "CSSML-00201";
	public static final String EXC_REQUEST_INPUT_CANNOT_BE_UPDATED_OR_DELETED = "CSSML-00202";
	public static final String EXC_REQUEST_DATA_SOURCE_CANNOT_BE_UPDATED_OR_DELETED = "CSSML-00203";
	public static final String EXC_REQUEST_DATA_SOURCE_IS_INACTIVE = "CSSML-00204";
	public static final String EXC_COMPARE_ENVIRONMENT_MUST_HAVE_TWO_OR_MORE_SOURCES = "CSSML-00206";
	public static final String EXC_ONLY_ONE_SOURCE_ENVIRONMENT_REQUIRED = "CSSML-00207";
	public static final String EXC_NAME_IS_REQUIRED = "CSSML-00208";
	
	/**
	 * Execution lookup by request id has the 00250 code.
	 */
	public static final String EXC_EXECUTION_NOT_FOUND_FOR_REQUEST_ID = "CSSML-00250";
	
	/**
	 * Plan codes start at 00300.
	 */
	public static final String EXC_RECURSIVE_PLAN_STEP_CANNOT_BE_MANAGED_IN_EXCEL = "CSSML-00300";
	public static final String EXC_PLAN_LANGUAGE_CANNOT_BE_UPDATED_WITH_PLAN_DATA_PRESENT = "CSSML-00301";
	
	/**
	 * Plugin version, zip and plugin JSON handling codes run from 01001 to 01012.
	 */
	public static final String EXC_INVALID_ACTIVE_PLUGIN_VERSION = "CSSML-01001";
	public static final String EXC_FAILED_READING_PLUGIN_JSON_FROM_PLUGIN_ZIP = "CSSML-01002";
	public static final String EXC_PLUGIN_ZIP_READ_FAILED = "CSSML-01003";
	public static final String EXC_PLUGIN_VERSION___PLUGINVERSION___ALREADY_EXISTS = "CSSML-01004";
	public static final String EXC_CAN_NOT_WRITE_PLUGIN_ZIP = "CSSML-01005";
	public static final String EXC_NO_FILES_IN_PLUGIN_VERSION = "CSSML-01006";
	public static final String EXC_NO_PLUGIN_JSON_FOUND = "CSSML-01007";
	public static final String EXC_FAILED_READING_PLUGIN_FROM_PLUGIN_FOLDER = "CSSML-01008";
	public static final String EXC_PLUGIN_ZIP_EXTRACT_ERROR = "CSSML-01009";
	public static final String EXC_NO_PLUGIN_JSON_METADATA_ATTRIBUTE = "CSSML-01010";
	public static final String EXC_INVALID_PLUGIN_JSON_METADATA_ATTRIBUTE_VALUE = "CSSML-01011";
	public static final String EXC_INVALID_PLUGIN_OPERATION = "CSSML-01012";
	
	/**
	 * Licensing and initial registration codes begin at 10000.
	 */
	public static final String EXC_LICENSE_INVALID = "CSSML-10000";
	public static final String EXC_INVALID_LICENSE_KEY_FILE = "CSSML-10001";
	public static final String EXC_INVALID_LICENSE_KEY_FILE_JSON_ERROR = "CSSML-10002";
	public static final String EXC_LICENSE_INITIAL_REGISTRATION_DID_NOT_FIND_CSS_ADMINISTRATORS_GROUP = "CSSML-10012";
	public static final String EXC_USER_PRESENT_BUT_INITIAL_ATTEMPTED = "CSSML-10013";
	public static final String EXC_LICENSE_INITIAL_REGISTRATION_ALREADY_COMPLETED = "CSSML-10015";
	public static final String EXC_LICENSE_EXPIRED = "CSSML-10016"; 
	public static final String EXC_MODULE_NOT_LICENSED = "CSSML-10017";
	
	/**
	 * The 32600 block holds administration and file lookup codes. The 32700 and 32800 blocks that
	 * follow cover saved queries and migration plans.
	 */
	public static final String EXC_INVALID_ADMIN_OPERATION = "CSSML-32600";
	public static final String FILE_NOT_FOUND_UNABLE_TO_FIND_REQUESTED_FILE = "CSSML-32601";

	public static final String UNAUTHORIZED_SAVED_QUERY_UPDATE = "CSSML-32701";

	public static final String EXC_MIGRATION_PLAN_MISSING_STEP_DATA = "CSSML-32801";
	public static final String EXC_MIGRATION_FAIL_TO_READ_PLAN_FILE = "CSSML-32802";

	/**
	 * Access violation codes for reports and plans.
	 */
	public static final String EXC_REPORT_ACCESS_VIOLATION = "CSSML-98600";
	public static final String EXC_PLAN_ACCESS_VIOLATION = "CSSML-98601";
			
	/**
	 * The highest code in the class, kept apart from every group.
	 */
	public static final String MESSAGE_WRAPPER_ERROR_CODE = "CSSML-99999";
	
	
}
