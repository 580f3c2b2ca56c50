/*
 * Turns a JDBC ResultSet into a lazy, ordered, sequential Stream. Each pull advances the cursor by
 * one row, copies the row's columns into a map with CLOB, BLOB and ROWID values turned into
 * strings, and passes the map to a caller-supplied RowMapper. The stream reads from the live
 * cursor, so the ResultSet must stay open until the stream is consumed, and it can be traversed
 * only once.
 */
package jaltenix.css.oracle.ebs.util;

import jaltenix.ff.common.core.exceptions.FlexRuntimeException;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.function.Consumer;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import oracle.sql.ROWID;

public class ResultSetStreamer {

    /**
     * Read the current row into a column-name keyed map, turning CLOB, BLOB and ROWID values into strings.
     */
    private Map<String, Object> readRow(ResultSet pResultSet) throws Exception {
        Map<String, Object> row = new LinkedHashMap<>();
        ResultSetMetaData meta = pResultSet.getMetaData();
        for (int i = 1; i <= meta.getColumnCount(); i++) {
            Object value = pResultSet.getObject(i);
            if (value instanceof Clob clobValue) {
                // The (int) casts limit whole-value reads to lengths that fit in an int, and LOB
                // positions start at 1.
                value = clobValue.getSubString(1, (int) clobValue.length());
            } else if (value instanceof Blob blobValue) {
                byte[] blobData = blobValue.getBytes(1, (int) blobValue.length());
                value = BlobTextDecoder.decode(blobData);
            } else if (value instanceof ROWID rowValue) {
                value = rowValue.stringValue();
            }
            // Keys follow column order, and a repeated column name keeps only the later value.
            row.put(meta.getColumnName(i), value);
        }
        return row;
    }


    public <T> Stream<T> processResultSetStream(ResultSet pResultSet, RowMapper<T> mapper) {

        // Long.MAX_VALUE reports an unknown size, and NONNULL means the mapper must not return
        // null.
        Spliterator<T> spliterator = new Spliterators.AbstractSpliterator<>(
                Long.MAX_VALUE,
                Spliterator.ORDERED | Spliterator.NONNULL) {

            @Override
            public boolean tryAdvance(Consumer<? super T> action) {
                try {
                    if (!pResultSet.next()) {
                        return false;
                    }
                    Map<String, Object> nodeMap = readRow(pResultSet);
                    T mapped = mapper.onRow(nodeMap);
                    action.accept(mapped);
                    return true;
                } catch (Exception e) {
                    // Checked exceptions from JDBC or the mapper are wrapped because tryAdvance
                    // cannot throw them.
                    throw new FlexRuntimeException("Error processing ResultSet stream", e);
                }
            }
        };

        return StreamSupport.stream(spliterator, false);
    }

    @FunctionalInterface
    public interface RowMapper<T> {

        T onRow(Map<String, Object> row) throws Exception;
    }
}
