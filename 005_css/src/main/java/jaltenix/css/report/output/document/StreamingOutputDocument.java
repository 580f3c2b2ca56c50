/*
 * Writes text output as UTF-8 to the document's file through a byte-counting stream, so callers
 * can compare the size with the configured limit and move to a new document. writeToDocument
 * flushes after each write to keep the count current. replaceFileContent rewrites the file through
 * a temporary copy and then, unless the document is finalized, reopens the stream in append mode
 * and carries the rewritten length forward. finalizeDocument closes the writer and marks the
 * document finalized.
 */
package jaltenix.css.report.output.document;

import com.google.common.io.CountingOutputStream;

import jaltenix.css.report.output.document.interfaces.IDocSplit;
import jaltenix.css.report.output.exception.OutputDocumentException;
import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class StreamingOutputDocument extends OutputDocument implements IDocSplit {
    private static final FlexLogger LOG = FlexLogger.getLogger( StreamingOutputDocument.class.getName() );
    protected OutputStreamWriter mOutputWriter;
    protected CountingOutputStream mCountingOutputStream;
    /**
     * Length of the file after the last replacement. The reopened counting stream starts again
     * from zero, so this value is added to its count to give the full size.
     */
    private long mReplacedBytes;
    /**
     * Set by finalizeDocument; it tells replaceFileContent not to close or reopen a writer that is
     * already closed.
     */
    private boolean mFinalized;

    public StreamingOutputDocument( final File pFile ) {
        super( pFile );
        try {
            // Opening without append truncates any file already at this path.
            mCountingOutputStream = new CountingOutputStream( new FileOutputStream( getFile() ) );
            mOutputWriter = new OutputStreamWriter( mCountingOutputStream, StandardCharsets.UTF_8 );
        } catch ( Exception e ) {
            throw new OutputDocumentException( "Error occurred while initiating document", e );
        }
    }

    @Override
    public void finalizeDocument() {
        try {
            mOutputWriter.flush();
            mOutputWriter.close();
            mFinalized = true;
        } catch ( IOException pE ) {
            throw new FlexRuntimeException( pE );
        }
    }

    @Override
    public boolean needsNewDocument() {
        final long bytesWritten = getBytesWritten();
        // The test is strictly greater, so a document exactly at the limit is not split; while the
        // limit is still 0, any written byte asks for a new document.
        return bytesWritten > getMaxFileBytes();
    }

    public long getBytesWritten() {
        // Example: a replacement leaves the file at 500 bytes and 200 more bytes are written
        // afterwards, so this returns 700.
        return mReplacedBytes + mCountingOutputStream.getCount();
    }

    protected void writeToDocument( final String pContent ) {
        try {
            mOutputWriter.write( pContent );
            // OutputStreamWriter buffers encoded bytes, so without this flush the counting stream
            // would lag behind what was written.
            mOutputWriter.flush();
        } catch ( final Exception e ) {
            throw new OutputDocumentException( String.format("Error while writing [%s] to document: %s", pContent, getFile()), e );
        }
    }

    public void replaceFileContent(final String pTextToReplace, final String pReplacementText) {
        replaceFileContent(pTextToReplace, pReplacementText, false);
    }

    public void replaceFileContent(final String pTextToReplace, final String pReplacementText, final boolean pReplaceAll) {
        final File file = getFile();
        final File tempFile = new File(file.getAbsolutePath() + ".tmp");

        try {
            // An open writer is closed first, so all written content is on disk before the file
            // is read and replaced.
            if (!mFinalized) {
                mOutputWriter.close();
            }
            try (BufferedReader reader = new BufferedReader(new FileReader(file, StandardCharsets.UTF_8));
                 BufferedWriter writer = new BufferedWriter(new FileWriter(tempFile, StandardCharsets.UTF_8))) {

                String line;
                boolean replaced = false;

                while ((line = reader.readLine()) != null) {
                    // Only the first line that contains the text is changed; pReplaceAll affects
                    // every occurrence within that one line, not in later lines.
                    if (!replaced && line.contains(pTextToReplace)) {
                        if (pReplaceAll) {
                            // Pattern.quote and Matcher.quoteReplacement make both strings
                            // literal, so regex characters or a "$" in them are not interpreted.
                            line = line.replaceAll(Pattern.quote(pTextToReplace), Matcher.quoteReplacement(pReplacementText));
                        } else {
                            line = line.replaceFirst(Pattern.quote(pTextToReplace), Matcher.quoteReplacement(pReplacementText));
                        }
                        replaced = true;
                    }
                    writer.write(line);
                    // Each line is rewritten with the platform line separator, so original line
                    // endings may change and a final newline is added even if the file lacked one.
                    writer.newLine();
                }
            }

            if (!file.delete() || !tempFile.renameTo(file)) {
                throw new IOException("Failed to replace original file after text substitution.");
            }
            if (!mFinalized) {
                mCountingOutputStream = new CountingOutputStream(new FileOutputStream(file, true));
                mOutputWriter = new OutputStreamWriter(mCountingOutputStream, StandardCharsets.UTF_8);
                // The new stream counts only bytes appended from now on, so the rewritten length
                // becomes the base that getBytesWritten adds to.
                mReplacedBytes = file.length();
            }
        } catch (IOException e) {
            throw new FlexRuntimeException(e);
        }
    }
}
