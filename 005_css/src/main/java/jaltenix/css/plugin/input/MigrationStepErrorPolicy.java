/*
 * Names three policies for what happens after a migration step reports a problem, each with a
 * display name and a description.
 */
package jaltenix.css.plugin.input;

/**
 * By their descriptions, STOP_ON_WARNING stops on the most cases, STOP_ON_ERROR on fewer, and NONE
 * never stops; the enum itself only carries this text and applies no rule.
 */
public enum MigrationStepErrorPolicy {

    STOP_ON_ERROR("Stop On Error", "Stop processing steps once a step hits an error."),
    STOP_ON_WARNING("Stop On Warning", "Stop processing steps once a step hits a warning or an error."),
    NONE("None", "Continue processing steps even should one of them error.");

    /*
     * ============================================================================================================
     * CLASS VARS
     * ============================================================================================================
     */
    private final String mDisplayName;
    /**
     * Both strings are fixed per constant and exposed only through the getters below.
     */
    private final String mDescription;

    /*
     * ============================================================================================================
     * CONSTRUCTOR(S)
     * ============================================================================================================
     */
    MigrationStepErrorPolicy(String pDisplayName, String pDescription) {
        this.mDisplayName = pDisplayName;
        this.mDescription = pDescription;
    }

    /*
     * ============================================================================================================
     * GETTER / SETTER
     * ============================================================================================================
     */
    public String getDescription() {
        return this.mDescription;
    }

    public String getDisplayName() {
        return this.mDisplayName;
    }

}
