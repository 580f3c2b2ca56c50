package jaltenix.css.oracle.cloud.migration.impl.hcmdatafile;

import jaltenix.css.migration.type.impl.csv.AbstractMigrationCSVPrinter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.csv.CSVFormat;

/**
 * An HCM data file (.dat) that can hold several business objects. Each business object gets a
 * METADATA line naming its attributes, and each of its records a MERGE line with the values in
 * the same order, for example "METADATA|Grade|SetCode|GradeCode" and "MERGE|Grade|COMMON|G1".
 */
public class MigrationHCMDataFile extends AbstractMigrationCSVPrinter {

    private static final String LINE_TYPE = "METADATA";

    /** Per business object: the line type, the business object and its attributes. */
    private final Map<String, List<String>> mHeaders = new HashMap<>();

    public MigrationHCMDataFile(String pPath, CSVFormat pFormat) throws IOException {
        super(pPath, pFormat);
    }

    /**
     * Must run for a business object before its data rows, because writeDataRow takes the column
     * order from here. A second call replaces the header for later rows.
     */
    public void writeMetadataRow(String pBusinessObject, List<String> pHeaders) throws IOException {
        List<String> header = new ArrayList<>(List.of(LINE_TYPE, pBusinessObject));
        header.addAll(pHeaders);
        mHeaders.put(pBusinessObject, header);
        writeCSVAttributes(header);
    }

    public void writeDataRow(String pBusinessObject, Map<String, String> pRow) throws IOException {
        // The copy leaves the caller's map as it is. The first two header columns are "METADATA"
        // and the object name, so these keys fill them. For example, {SetCode=COMMON,
        // GradeCode=G1} for Grade gives "MERGE|Grade|COMMON|G1".
        Map<String, String> row = new HashMap<>(pRow);
        row.put(LINE_TYPE, "MERGE");
        row.put(pBusinessObject, pBusinessObject);
        // The header is null when no metadata row was written for this business object.
        writeCSVDataRow(mHeaders.get(pBusinessObject), row);
    }
}
