/*
 * Holds a Groovy translation script in one of two forms, inline text or a metadata file path; this
 * bean does not choose between them or load the file.
 */
package jaltenix.css.core.metadata.pojo.translationprocess;

import java.io.Serializable;

/**
 * A Groovy translation script, given inline or as the path of a metadata file.
 */
public class GroovyTranslationProcessConfig implements Serializable {

    private static final long serialVersionUID = -6010846513932270121L;

    private String mGroovyScript;
    private String mGroovyScriptPath;

    public String getGroovyScript() {
        return mGroovyScript;
    }

    public void setGroovyScript(String pGroovyScript) {
        mGroovyScript = pGroovyScript;
    }

    public String getGroovyScriptPath() {
        return mGroovyScriptPath;
    }

    public void setGroovyScriptPath(String pGroovyScriptPath) {
        mGroovyScriptPath = pGroovyScriptPath;
    }

    @Override
    public String toString() {
        // Only the path is printed, so inline script text stays out of logs.
        return "GroovyTranslationProcessConfig{" +
                "mGroovyScriptPath=" + mGroovyScriptPath +
                '}';
    }
}
