/*
 * Holds the per-record exclusion flag that is stored as values in a migration step's data map. It
 * defaults to false.
 */
package jaltenix.css.model.pojo;

import java.io.Serializable;

public class PlanMigrationStepRecordData implements Serializable {

	private static final long serialVersionUID = 3853302473398640107L;
	private boolean mExcluded;

	public boolean isExcluded() {
		return mExcluded;
	}

	public void setExcluded(boolean pExcluded) {
		mExcluded = pExcluded;
	}

}
