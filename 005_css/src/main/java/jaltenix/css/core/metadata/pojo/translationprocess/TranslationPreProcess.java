package jaltenix.css.core.metadata.pojo.translationprocess;

import java.io.Serializable;

/**
 * Runs once per step and data source; its result is handed to the post-processes under the
 * script variable name.
 */
public class TranslationPreProcess<T extends Serializable> extends TranslationProcessScript<T> {

    private static final long serialVersionUID = 7402785018741946095L;

    /**
     * Name under which the result is handed to post-processes; nothing here checks that it is set.
     */
    private String mScriptVariableName;

    public String getScriptVariableName() {
        return mScriptVariableName;
    }

    public void setScriptVariableName(String pScriptVariableName) {
        mScriptVariableName = pScriptVariableName;
    }
}
