/*
 * Writes one CSV file whose columns are fixed by the first writeHeader call; each writeRow prints
 * the row map's values in that column order, with a blank cell for any missing key.
 */
package jaltenix.css.migration.type.impl.csv;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.commons.csv.CSVFormat;

public class MigrationCSVFile extends AbstractMigrationCSVPrinter {
    protected List<String> mHeaders;

    public MigrationCSVFile(String filePath) throws IOException {
        super(filePath);
    }

    public MigrationCSVFile(String filePath, CSVFormat pFormat) throws IOException {
        super(filePath, pFormat);
    }

    public void writeHeader(final List<String> headers) throws IOException {
        // Only the first call stores and prints the header; later calls are ignored, even with
        // other columns.
        if (mHeaders == null) {
            mHeaders = headers;
            this.writeCSVAttributes(mHeaders);
        }
    }

    public void writeRow(final Map<String, String> rowData) throws IOException {
        if (mHeaders == null) {
            throw new IllegalStateException("Header must be written before adding rows.");
        }
        this.writeCSVDataRow(mHeaders, rowData);
    }
}
