package jaltenix.core.security.jdbc.framework;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBRow;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.core.dataaccess.pojo.FlexDataObject;
import jaltenix.core.dataaccess.exceptions.FlexMessages;
import jaltenix.core.security.FlexCoreSecurityServicesConstants;
import jaltenix.core.security.FlexCoreSecurityServicesMessages;
import jaltenix.core.services.jdbc.framework.impl.FlexLOVValidator;
import jaltenix.core.services.services.SequenceGenerator;

/**
 * Common base of the rows of the core security services tables: ids from the configuration
 * sequence and list-of-values validators.
 */
public abstract class FlexCoreSecurityServicesDBRow<D extends FlexDataObject, R extends FlexDBRow<D, R>> extends FlexDBRow<D, R> {

	private static final long serialVersionUID = 1L;

	static {
		// The bundle is registered once, when the class loads, before any of these rows can throw
		// a validation message.
		FlexMessages.registerMessagesBundle(FlexCoreSecurityServicesMessages.MESSAGES_BUNDLE);
	}

	public FlexCoreSecurityServicesDBRow(FlexDBTable<R> pDef) {
		super(pDef);
	}

	/**
	 * Next value of the named sequence; the value is consumed even if the row is never saved.
	 */
	protected Long _nextSequenceNumber(String pSequenceName) {
		// A new generator is used on each call; every call consumes a value.
		return new SequenceGenerator().next(pSequenceName);
	}

	/**
	 * Next id of the configuration sequence, the one every security table takes its keys from.
	 */
	protected Long _nextId() {
		return _nextSequenceNumber(FlexCoreSecurityServicesConstants.CONFIGURATION_SEQ_NAME);
	}

	/**
	 * The value of the attribute must be a constant name of the given enum.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	protected FlexLOVValidator<R> _lovValidator(int pAttributeIndex, Class<? extends Enum> pEnumClazz) {
		// The casts only satisfy the generics; the validator is bound to this row's own table
		// definition.
		return new FlexLOVValidator((FlexDBTable<R>) this.getDef(), pAttributeIndex, (Class) pEnumClazz);
	}
}
