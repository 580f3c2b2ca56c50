package jaltenix.css.model.enums;

/**
 * Enum for different types of inputs for a CSS Request
 */
public enum RequestInputEnum {
	
	/**
	 * Each constant names one kind of input a CSS Request can carry.
	 */
	RUN_OPTIONS,
	RUN_ENTITIES,
	RUN_STEPS,
	MIGRATION_STEPS
}
