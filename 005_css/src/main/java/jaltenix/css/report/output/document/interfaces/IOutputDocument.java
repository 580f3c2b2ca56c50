/*
 * Base contract for output documents: set up from an output configuration, which may fail with
 * OutputDocumentException, later finalized, and exposing a name and the file behind it.
 */
package jaltenix.css.report.output.document.interfaces;

import jaltenix.css.report.output.OutputConfiguration;
import jaltenix.css.report.output.exception.OutputDocumentException;

import java.io.File;

public interface IOutputDocument
{
    void initializeDocument(OutputConfiguration pOutputConfig) throws OutputDocumentException;

    void finalizeDocument();

    String getName();

    File getFile();
}
