/*
 * Carries one Groovy script string for a check-exists condition, and its toString prints the
 * script text unchanged.
 */
package jaltenix.css.core.metadata.pojo;

import java.io.Serializable;

public class GroovyCheckExistsConditionConfig implements Serializable {
    private String mGroovyScript;

    public String getGroovyScript() {
        return mGroovyScript;
    }

    public void setGroovyScript(String pGroovyScript) {
        mGroovyScript = pGroovyScript;
    }

    @Override
    public String toString() {
        return "GroovyCheckExistsConditionConfig{" +
                "mGroovyScript=" + mGroovyScript +
                '}';
    }
}
