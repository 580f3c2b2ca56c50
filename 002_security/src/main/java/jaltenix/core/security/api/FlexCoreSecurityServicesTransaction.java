package jaltenix.core.security.api;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;

/**
 * A transaction on the repository for the core security services; commit or it rolls back on close.
 */
public class FlexCoreSecurityServicesTransaction extends FlexTransaction {

	/**
	 * pName is as built by initiateTransaction, e.g. "GroupAPI.getGroupsIN".
	 */
	public FlexCoreSecurityServicesTransaction(String pName) {
		super(pName);
	}
}
