/*
 * Decides a check-exists condition by running the configured Groovy script, taken from the shared
 * script cache, and treating its return value as the answer.
 */
package jaltenix.css.report.process.datafetching.checkexists;

import jaltenix.css.core.common.groovy.GroovyScriptCache;
import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.metadata.pojo.GroovyCheckExistsConditionConfig;

import groovy.lang.Script;

public class GroovyCheckExists extends CheckExists<GroovyCheckExistsConditionConfig> {
    GroovyCheckExists(GroovyCheckExistsConditionConfig pConfig, CSSEnvironment pEnvironment) {
        super(pConfig, pEnvironment);
    }

    @Override
    public boolean exists(CSSEnvironment pEnvironment) {
        Script script = GroovyScriptCache.singleton().getScript(getConfig().getGroovyScript());
        Object returnValue = script.run();
        // Only a Boolean true counts; null, strings or any other value give false.
        return Boolean.TRUE.equals(returnValue);
    }
}
