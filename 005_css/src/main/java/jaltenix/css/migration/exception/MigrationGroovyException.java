/*
 * Wraps a Groovy runtime error together with the script text and the binding variables, so the
 * failing input appears in the message.
 */
package jaltenix.css.migration.exception;

import jaltenix.css.migration.groovy.MigrationGroovyBinding;

import groovy.lang.GroovyRuntimeException;

public class MigrationGroovyException extends MigrationTranslationException {
    private static final long serialVersionUID = 7363980944364793667L;

    /**
     * Both pBinding and pCause must be non-null, or building the message throws
     * NullPointerException.
     */
    public MigrationGroovyException(String pScript, MigrationGroovyBinding pBinding, GroovyRuntimeException pCause) {
        super(String.format("Exception running groovy script %s. Script text: %s. Binding: %s", pCause.getMessage(), pScript, pBinding.getVariables()), pCause);
    }
}
