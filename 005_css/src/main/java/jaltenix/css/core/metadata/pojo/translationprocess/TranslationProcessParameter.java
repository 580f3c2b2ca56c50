/*
 * Plain bean for one script input, filled through its setters; nothing here checks that the value
 * suits the type.
 */
package jaltenix.css.core.metadata.pojo.translationprocess;

import java.io.Serializable;

/**
 * A named input of a translation script: a field of the record, a static value or the result of
 * the pre-process.
 */
public class TranslationProcessParameter implements Serializable {

    private static final long serialVersionUID = -4526130580781064727L;

    private String mCode;
    private TranslationProcessParameterType mType;
    /**
     * Typed as Serializable, so any serializable value fits and the class stays serializable as a
     * whole.
     */
    private Serializable mValue;
    /**
     * Primitive flag, so it reads false when metadata omits it; the same holds for the flag below.
     */
    private boolean mCacheResult;
    private boolean mNoSqlQuotes;

    public String getCode() {
        return mCode;
    }

    public void setCode(String pCode) {
        mCode = pCode;
    }

    public TranslationProcessParameterType getType() {
        return mType;
    }

    public void setType(TranslationProcessParameterType pType) {
        mType = pType;
    }

    public Serializable getValue() {
        return mValue;
    }

    public void setValue(Serializable pValue) {
        mValue = pValue;
    }

    public boolean isCacheResult() {
        return mCacheResult;
    }

    public void setCacheResult(boolean pCacheResult) {
        mCacheResult = pCacheResult;
    }

    public boolean isNoSqlQuotes() {
        return mNoSqlQuotes;
    }

    public void setNoSqlQuotes(boolean pNoSqlQuotes) {
        mNoSqlQuotes = pNoSqlQuotes;
    }

    @Override
    public String toString() {
        // The two flags are left out of the printed text.
        return "TranslationProcessParameter{" +
                "mCode=" + mCode +
                ", mType=" + mType +
                ", mValue=" + mValue +
                '}';
    }
}
