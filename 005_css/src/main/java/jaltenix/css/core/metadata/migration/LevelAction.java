/*
 * Holds the configuration of one level action as a serializable bean. Its fields are an action
 * string, an enabled flag, an API name, four command strings for before the first and after the
 * last record, and three lists of ActionDetail steps: the main details and the browser pre- and
 * post-commands. Each accessor stores or returns its field as is, and toString shows only the
 * action string.
 */
package jaltenix.css.core.metadata.migration;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class LevelAction implements Serializable {

    private static final long serialVersionUID = -6578492331639162938L;

    private String mActions;
    /**
     * Boxed: null when unset, which is distinct from false; the getter returns it as is, so
     * callers must handle null before unboxing.
     */
    private Boolean mEnabledFlag;
    private String mOracleApiName;
    private String mPostLastRecordCommand;
    private String mPreFirstRecordCommand;
    private String mPostLastRecFldCommnd;
    private String mPreFirstRecFldCommnd;
    /**
     * These three lists are kept by reference exactly as the setters receive them and may be null.
     * A change made through a getter's result changes this object too.
     */
    private List<ActionDetail> mActionDetails;
    private List<ActionDetail> mBrowserPreCommand;
    private List<ActionDetail> mBrowserPostCommand;

    public String getActions() {
        return mActions;
    }

    public void setActions(String actions) {
        mActions = actions;
    }

    public Boolean getEnabledFlag() {
        return mEnabledFlag;
    }

    public void setEnabledFlag(Boolean enabledFlag) {
        mEnabledFlag = enabledFlag;
    }

    public String getOracleApiName() {
        return mOracleApiName;
    }

    public void setOracleApiName(String oracleApiName) {
        mOracleApiName = oracleApiName;
    }

    public String getPostLastRecordCommand() {
        return mPostLastRecordCommand;
    }

    public void setPostLastRecordCommand(String postLastRecordCommand) {
        mPostLastRecordCommand = postLastRecordCommand;
    }

    public String getPreFirstRecordCommand() {
        return mPreFirstRecordCommand;
    }

    public void setPreFirstRecordCommand(String preFirstRecordCommand) {
        mPreFirstRecordCommand = preFirstRecordCommand;
    }

    public String getPostLastRecFldCommnd() {
        return mPostLastRecFldCommnd;
    }

    public void setPostLastRecFldCommnd(String postLastRecFldCommnd) {
        mPostLastRecFldCommnd = postLastRecFldCommnd;
    }

    public String getPreFirstRecFldCommnd() {
        return mPreFirstRecFldCommnd;
    }

    public void setPreFirstRecFldCommnd(String preFirstRecFldCommnd) {
        mPreFirstRecFldCommnd = preFirstRecFldCommnd;
    }

    public List<ActionDetail> getActionDetails() {
        return mActionDetails;
    }

    /**
     * Jackson binds the JSON key actionDetail, in the singular, through this setter.
     */
    @JsonProperty("actionDetail")
    public void setActionDetails(List<ActionDetail> pActionDetails) {
        mActionDetails = pActionDetails;
    }

    public void setBrowserPreCommand(List<ActionDetail> pCommands) {
        mBrowserPreCommand = pCommands;
    }

    public List<ActionDetail> getBrowserPreCommand() {
        return mBrowserPreCommand;
    }

    public void setBrowserPostCommand(List<ActionDetail> pCommands) {
        mBrowserPostCommand = pCommands;
    }

    public List<ActionDetail> getBrowserPostCommand() {
        return mBrowserPostCommand;
    }

    /**
     * Only mActions appears, for example LevelAction{mActions='x'}; a null value prints as null
     * inside the quotes.
     */
    @Override
    public String toString() {
        return "LevelAction{" +
                "mActions='" + mActions + '\'' +
                '}';
    }
}
