/*
 * Parses a whole CSV stream eagerly in the constructor into CSVRow objects keyed by header name,
 * which getRows then serves; a missing stream or any read or parse failure becomes a
 * FlexCheckedException.
 */
package jaltenix.core.services.pojo;

import jaltenix.ff.common.core.exceptions.FlexCheckedException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

/**
 * A CSV file read whole: the first line names the columns, every further line is a row.
 */
public class CSVFile {

    private final List<CSVRow> mRows = new ArrayList<>();

    /**
     * Reads the stream (UTF-8) but does not close it.
     */
    public CSVFile(InputStream pInputStream) throws FlexCheckedException {
        if (pInputStream == null) {
            throw new FlexCheckedException("No CSV file to read.");
        }
        // setHeader() with no names takes the column names from the first record,
        // setSkipHeaderRecord keeps that record out of the rows, and setTrim strips surrounding
        // whitespace from each value.
        CSVFormat format = CSVFormat.DEFAULT.builder().setHeader().setSkipHeaderRecord(true).setTrim(true).build();
        try {
            Reader reader = new InputStreamReader(pInputStream, StandardCharsets.UTF_8);
            CSVParser parser = CSVParser.parse(reader, format);
            for (CSVRecord record : parser) {
                mRows.add(new CSVRow(record.toMap()));
            }
        } catch (IOException | RuntimeException e) {
            throw new FlexCheckedException("Cannot read CSV file: " + e.getMessage(), e);
        }
    }

    /**
     * Returns the internal list itself, so a caller's changes are seen here; a header-only file
     * gives an empty list.
     */
    public List<CSVRow> getRows() {
        return mRows;
    }

    @Override
    public String toString() {
        return "CSVFile{" + mRows.size() + " rows}";
    }
}
