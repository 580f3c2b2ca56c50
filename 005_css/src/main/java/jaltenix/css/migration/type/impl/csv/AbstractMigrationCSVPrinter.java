package jaltenix.css.migration.type.impl.csv;

import jaltenix.ff.common.core.utils.FlexFileUtils;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;

/**
 * Abstraction for a CSV file that is used in conjunction with migration
 */
public abstract class AbstractMigrationCSVPrinter implements AutoCloseable {

    /**
     * The printer owns the buffered writer it wraps; closing this object closes the file.
     */
    private final CSVPrinter mCSVPrinter;
    /**
     * Guards close so repeated calls from cleanup and post processing do nothing after the first.
     */
    private boolean mIsClosed = false;

    /**
     * Constructor utilizing the default CSVFormat
     * @param filePath The path of the csv file to write to
     * @throws IOException
     */
    public AbstractMigrationCSVPrinter(final String filePath) throws IOException {
        this(filePath, CSVFormat.DEFAULT);
    }

    /**
     * Constructor
     * @param filePath The path of the csv file to write to
     * @param pFormat the {@link CSVFormat}
     * @throws IOException
     */
    public AbstractMigrationCSVPrinter(final String filePath, final CSVFormat pFormat) throws IOException {

        // Creates the parent directory first so opening the writer does not fail on a missing
        // folder.
        FlexFileUtils.ensureDirectory(Paths.get(filePath).getParent());

        // Create a new CSVPrinter with the specified format
        BufferedWriter writer = new BufferedWriter(new FileWriter(filePath));
        mCSVPrinter = new CSVPrinter(writer, pFormat);
    }

    /**
     * Writes the CSV header using attributes.
     * @param pAttributes the header attributes
     * @throws IOException throws an exception if writing fails
     */
    protected void writeCSVAttributes(final List<String> pAttributes) throws IOException {
        // Write header
        mCSVPrinter.printRecord(pAttributes);
        // Flushed at once so the header reaches disk even if rows fail later.
        mCSVPrinter.flush();
    }

    /**
     * Writes a row of CSV data.
     * @param pHeaders the CSV headers
     * @param pRowData a map containing CSV row data
     * @throws IOException throws an exception if writing fails
     */
    protected void writeCSVDataRow(final List<String> pHeaders, final Map<String, String> pRowData) throws IOException {
        // add table cell data in order with header
        for (final String header : pHeaders) {
            // Columns follow header order; a header with no value in the row is written as an
            // empty cell, and keys not in the header are dropped.
            mCSVPrinter.print(pRowData.getOrDefault(header, ""));
        }

        // Ends the record; rows are not flushed individually and rely on close to reach disk.
        mCSVPrinter.println();
    }

    /**
     * Closes the CSVPrinter
     * @throws IOException throws an exception if closing fails
     */
    @Override
    public void close() throws IOException {
        if (mIsClosed) return;

        // Passing true flushes buffered rows before closing the underlying writer.
        mCSVPrinter.close(true);
        mIsClosed = true;
    }

}
