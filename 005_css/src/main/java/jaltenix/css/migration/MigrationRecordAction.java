/*
 * Lists the insert, update and delete record actions, each paired with a one-letter metadata flag.
 */
package jaltenix.css.migration;

public enum MigrationRecordAction {
    INSERT("I"),
    UPDATE("U"),
    DELETE("D");

    private final String mMetadataFlag;

    MigrationRecordAction(String pMetadataFlag) {
        mMetadataFlag = pMetadataFlag;
    }

    public String getMetadataFlag() {
        return mMetadataFlag;
    }
}
