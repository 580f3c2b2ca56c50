package jaltenix.css.core.metadata.pojo.translationprocess;

/**
 * Language of a translation script.
 */
public enum TranslationProcessScriptType {
    /**
     * Metadata gives the value by name, as in "scriptType": "GROOVY".
     */
    SQL, GROOVY
}
