package jaltenix.css.core.metadata.pojo.translationprocess;

import java.io.Serializable;

/**
 * How a field's raw value is turned into its shown value: an optional pre-process that fetches
 * lookup data once for all records, and an optional post-process run per record.
 */
public class TranslationProcess implements Serializable {

    private static final long serialVersionUID = -8861468404541427930L;

    /**
     * Either part may be null. Without a pre-process no lookup data is fetched; without a
     * post-process no per-record script runs.
     */
    private TranslationPreProcess<?> mPreProcess;
    private TranslationPostProcess<?> mPostProcess;

    public TranslationPreProcess<?> getPreProcess() {
        return mPreProcess;
    }

    public void setPreProcess(TranslationPreProcess<?> pPreProcess) {
        mPreProcess = pPreProcess;
    }

    public TranslationPostProcess<?> getPostProcess() {
        return mPostProcess;
    }

    public void setPostProcess(TranslationPostProcess<?> pPostProcess) {
        mPostProcess = pPostProcess;
    }

    @Override
    public String toString() {
        return "TranslationProcess{" +
                "mPreProcess=" + mPreProcess +
                ", mPostProcess=" + mPostProcess +
                '}';
    }
}
