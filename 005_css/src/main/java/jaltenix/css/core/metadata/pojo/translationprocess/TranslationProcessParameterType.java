package jaltenix.css.core.metadata.pojo.translationprocess;

/**
 * Where a translation parameter's value comes from.
 */
public enum TranslationProcessParameterType {
    /**
     * Metadata names these constants as written; renaming one breaks existing files.
     */
    Field, Static, PreProcessResult
}
