package jaltenix.core.security.jdbc.framework;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBRow;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;

/**
 * Common base of the table definitions of the core security services (schema FF).
 */
public abstract class FlexCoreSecurityServicesDBTable<R extends FlexDBRow<?, R>> extends FlexDBTable<R> {
}
