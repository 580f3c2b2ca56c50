/*
 * Keeps the sequence of output files written for one document type under one base name and
 * directory. Each getNewDocument call picks the next file name, builds the type's document class
 * through its public File constructor by reflection, and appends the result, so the list grows by
 * one per call. Numbering starts with the second document: with base name report and an extension
 * of pdf, the files are report.pdf, report_1.pdf, report_2.pdf.
 */
package jaltenix.css.report.output.manager;

import jaltenix.css.report.output.document.OutputDocumentType;
import jaltenix.css.report.output.document.interfaces.IOutputDocument;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OutputDocumentSet<T extends IOutputDocument> {

    private final OutputDocumentType mOutputDocumentType;
    private final String mFilename;
    private final File mParentDirectory;

    private final List<T> mDocuments = new ArrayList<>();

    public OutputDocumentSet(OutputDocumentType pOutputDocumentType, String pFilename, File pParentDirectory) {
        mOutputDocumentType = pOutputDocumentType;
        mFilename = pFilename;
        mParentDirectory = pParentDirectory;
    }

    public OutputDocumentType getOutputDocumentType() {
        return mOutputDocumentType;
    }

    public String getFilename() {
        return mFilename;
    }

    public File getParentDirectory() {
        return mParentDirectory;
    }

    /**
     * Returns the live internal list, so callers also see documents added later.
     */
    public List<T> getDocuments() {
        return mDocuments;
    }

    public T getNewDocument() {
        File newFile = getNextFile();
        T doc = null;
        // Any reflection failure, such as a missing public File constructor or an exception thrown
        // by it, is rethrown wrapped in RuntimeException, and nothing is added to the list.
        try {
            // noinspection unchecked
            doc = (T) mOutputDocumentType.getDocClass().getConstructor(File.class).newInstance(newFile);
            mDocuments.add(doc);

            return doc;
        } catch (Exception pE) {
            throw new RuntimeException(pE);
        }
    }

    private File getNextFile() {
        // The suffix is the number of documents already created and is omitted only for the first
        // one.
        String suffix = (mDocuments.size() != 0) ? "_" + mDocuments.size() : "";

        return new File(mParentDirectory, String.format("%s%s.%s", mFilename, suffix, mOutputDocumentType.getFileExtension()));
    }

    @Override
    public String toString() {
        return String.format("%s - %s", mOutputDocumentType, mFilename);
    }
}
