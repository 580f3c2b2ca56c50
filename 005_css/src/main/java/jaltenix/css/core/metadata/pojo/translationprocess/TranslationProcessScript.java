/*
 * Base of the pre- and post-process beans, which Jackson fills from metadata; the config's
 * concrete class is picked from the scriptType property, not from T.
 */
package jaltenix.css.core.metadata.pojo.translationprocess;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;
import java.util.List;

/**
 * What a pre- and a post-process share: the script type, its parameters and its configuration.
 * The configuration is read as the class its script type names (SQL or GROOVY).
 */
public abstract class TranslationProcessScript<T extends Serializable> implements Serializable {

    private static final long serialVersionUID = 3216096335517734032L;

    private TranslationProcessScriptType mScriptType;
    private List<TranslationProcessParameter> mParameters;
    /**
     * T is unchecked: a GROOVY script's config arrives as GroovyTranslationProcessConfig whatever
     * T the declaration gives.
     */
    private T mConfig;

    public TranslationProcessScriptType getScriptType() {
        return mScriptType;
    }

    public void setScriptType(TranslationProcessScriptType pScriptType) {
        mScriptType = pScriptType;
    }

    public List<TranslationProcessParameter> getParameters() {
        return mParameters;
    }

    public void setParameters(List<TranslationProcessParameter> pParameters) {
        mParameters = pParameters;
    }

    public T getConfig() {
        return mConfig;
    }

    /**
     * EXTERNAL_PROPERTY reads the type id from scriptType, beside config in the same object, and
     * visible keeps it for setScriptType too. For example, scriptType SQL with a config object
     * yields a SqlTranslationProcessConfig.
     */
    @JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXTERNAL_PROPERTY, property = "scriptType", visible = true)
    @JsonSubTypes({
            @JsonSubTypes.Type(value = SqlTranslationProcessConfig.class, name = "SQL"),
            @JsonSubTypes.Type(value = GroovyTranslationProcessConfig.class, name = "GROOVY")})
    public void setConfig(T pConfig) {
        mConfig = pConfig;
    }

    @Override
    public String toString() {
        // getClass prints the subclass name, such as TranslationPostProcess.
        return getClass().getSimpleName() + "{" +
                "mScriptType=" + mScriptType +
                ", mParameters=" + mParameters +
                ", mConfig=" + mConfig +
                '}';
    }
}
