/*
 * Holds a single flag for one step record, whether it is marked for deletion. It is stored as
 * values in a plan step's record data map and is false by default.
 */
package jaltenix.css.model.pojo;

import java.io.Serializable;

/**
 * Extra metadata for step records loaded by CSS
 */
public class PlanStepRecordData implements Serializable {

	private static final long serialVersionUID = -1289019011347969965L;
	private boolean mMarkedForDeletion;

	public boolean isMarkedForDeletion() {
		return mMarkedForDeletion;
	}

	public void setMarkedForDeletion(boolean pMarkedForDeletion) {
		mMarkedForDeletion = pMarkedForDeletion;
	}

}
