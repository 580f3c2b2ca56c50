/*
 * Records whether one migration record is excluded, as a serializable flag.
 */
package jaltenix.css.plugin.input;

import java.io.Serializable;

public class PluginStepMigrationRecordData implements Serializable {

    /*
     * ============================================================================================================
     * STATIC VARS
     * ============================================================================================================
     */
    private static final long serialVersionUID = -3539575681867608954L;

    /*
     * ============================================================================================================
     * CLASS VARS
     * ============================================================================================================
     */
    private boolean mExcluded;

    /*
     * ============================================================================================================
     * GETTER / SETTER
     * ============================================================================================================
     */
    public boolean isExcluded() {
        // False unless set otherwise, so a record counts as included by default.
        return this.mExcluded;
    }

    public void setExcluded(boolean pExcluded) {
        this.mExcluded = pExcluded;
    }

}
