package jaltenix.css.model.script;

import jaltenix.ff.common.core.logging.FlexLogger;

import groovy.lang.Script;

/**
 * Base class of the CSS Groovy scripts: what a script prints goes to the server log.
 */
public abstract class CSSGroovyScript extends Script {

    private static final String CLZ_NAM = CSSGroovyScript.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    @Override
    public void print(Object pValue) {
        // String.valueOf turns a null value into the text "null" instead of failing.
        LOG.logInfo("print", String.valueOf(pValue));
    }

    @Override
    public void println(Object pValue) {
        // No newline is added: each call becomes one log entry, as with print.
        print(pValue);
    }
}
