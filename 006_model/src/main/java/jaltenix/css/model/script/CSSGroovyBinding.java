package jaltenix.css.model.script;

import groovy.lang.Binding;

/**
 * The variables of a CSS Groovy script.
 */
public class CSSGroovyBinding extends Binding {
}
