package jaltenix.css.core.metadata.pojo.translationprocess;

import java.io.Serializable;

/**
 * Runs per record and gives the field its translated value.
 */
public class TranslationPostProcess<T extends Serializable> extends TranslationProcessScript<T> {

    /**
     * Adds nothing to TranslationProcessScript; the type marks the per-record role.
     */
    private static final long serialVersionUID = -2920186262466431705L;
}
