/*
 * Serializable reply for a migration upload, carrying the upload details name, a status string and
 * two log texts: one for users and one detailed.
 */
package jaltenix.css.migration;

import java.io.Serializable;

public class MigrationUploadResponseObject implements Serializable {
    private static final long serialVersionUID = 1L;

    private String mUploadDetailsName;
    private String mStatus;
    private String mDetailedLogs;
    private String mUserLogs;

    public MigrationUploadResponseObject() {
        super();
    }
    /**
     * Puts the single log string into both the user and the detailed logs, so both getters return
     * the same text.
     */
    public MigrationUploadResponseObject(String pUploadDetailsName, String pStatus, String pLogs) {
        this.mUploadDetailsName = pUploadDetailsName;
        mStatus = pStatus;
        mUserLogs = pLogs;
        mDetailedLogs = pLogs;
    }
    /**
     * Keeps the two log texts apart. The argument order puts user logs before detailed logs, which
     * is the reverse of the field order.
     */
    public MigrationUploadResponseObject(String pUploadDetailsName, String pStatus, String pUserLogs, String pDetailedLogs) {
        this.mUploadDetailsName = pUploadDetailsName;
        mStatus = pStatus;
        mUserLogs = pUserLogs;
        mDetailedLogs = pDetailedLogs;
    }

    public String getUploadDetailsName() {
        return mUploadDetailsName;
    }

    public void setUploadDetailsName(String pUploadDetailsName) {
        mUploadDetailsName = pUploadDetailsName;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String pStatus) {
        mStatus = pStatus;
    }

    public String getDetailedLogs() {
        return mDetailedLogs;
    }

    public void setDetailedLogs(String pDetailedLogs) {
        mDetailedLogs = pDetailedLogs;
    }
    public String getUserLogs() {
        return mUserLogs;
    }
    public void setUserLogs(String pUserLogs) {
        mUserLogs = pUserLogs;
    }
}
