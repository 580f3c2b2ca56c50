/*
 * Holds the target file for a report output document, creating the file's parent directory as soon
 * as the document is constructed. Later, initializeDocument copies the maximum file size from the
 * output configuration, and getMaxFileBytes returns that limit to subclasses; it stays 0 until
 * initializeDocument has run.
 */
package jaltenix.css.report.output.document;

import jaltenix.css.report.output.OutputConfiguration;
import jaltenix.css.report.output.document.interfaces.IOutputDocument;
import jaltenix.css.report.output.exception.OutputDocumentException;
import jaltenix.ff.common.core.utils.FlexFileUtils;

import java.io.File;

public abstract class OutputDocument implements IOutputDocument {

    private long mMaxFileBytes;
    private final File mFile;

    public OutputDocument( final File pFile ) {
        mFile = pFile;
        FlexFileUtils.ensureDirectory( mFile.getParentFile() );
    }

    @Override
    public String getName() {
        return mFile.getName();
    }

    @Override
    public File getFile() {
        return mFile;
    }

    @Override
    public String toString() {
        return mFile.toString();
    }

    @Override
    public void initializeDocument( final OutputConfiguration pOutputConfig ) throws OutputDocumentException {
        // Only the size limit is taken from the configuration here, so subclasses that override
        // this method call super to keep it set.
        mMaxFileBytes = pOutputConfig.getMaxFileSize();
    }

    public long getMaxFileBytes() {
        return mMaxFileBytes;
    }
}
