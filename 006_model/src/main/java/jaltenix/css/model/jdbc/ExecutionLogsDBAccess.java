package jaltenix.css.model.jdbc;

import jaltenix.core.dataaccess.exceptions.FlexAPIException;
import jaltenix.core.dataaccess.jdbc.FlexCrudDBAccess;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBOrderByCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexSelectPartialStatement;
import jaltenix.core.dataaccess.jdbc.framework.impl.RowsCollector;
import jaltenix.css.model.jdbc.entities.ExecutionLogsDBRow;
import jaltenix.css.model.pojo.ExecutionLogsDataObject;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 *  Responsible for handling CRUD operations on the EXECUTIONLOGS table.
 */
public class ExecutionLogsDBAccess extends FlexCrudDBAccess<ExecutionLogsDataObject,
        ExecutionLogsDBRow, Long> {
    private static final String CLZ_NAM = ExecutionLogsDBAccess.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger (CLZ_NAM);

    public ExecutionLogsDBAccess(FlexTransaction pFlexTransaction) {
        super(pFlexTransaction);
    }

    protected FlexDBTable<ExecutionLogsDBRow> getTableDef() {
        return ExecutionLogsDBRow.getTableDef();
    }

    @Override
    protected Long getId(ExecutionLogsDataObject pDataObject) {
        // The id comes from the data object itself, so a new, unsaved object may return null here.
        return pDataObject.getExecutionLogsId();
    }

    protected int getPrimaryKeyAttributeIndex() {
        return ExecutionLogsDBRow.EXECUTIONLOGSID_INDEX ;
    }

    /**
     * batch inserts a list of records into the database
     * @param pLogs a list of execution logs to persist to the database
     *
     * @throws SQLException if a SQL exception occurs.
     */
    public void persist (List<ExecutionLogsDataObject> pLogs) throws SQLException {
        String methodName = "persist";
        LOG.logFinerEntering(methodName, pLogs);
        List<ExecutionLogsDBRow> rows = new ArrayList<>();
        for (ExecutionLogsDataObject log : pLogs) {
            // Logs with an empty message are dropped and never stored. If every log is empty,
            // nothing is inserted.
            if (FlexCommonUtils.isNotEmpty(log.getMessage())) {
                ExecutionLogsDBRow newRow = ExecutionLogsDBRow.getTableDef().createNewRow(getTransaction());
                newRow.fromDataObject(log);
                rows.add(newRow);
            }
        }
        // This skips the batch call when there is nothing to insert, which also covers an empty
        // input list.
        if (!rows.isEmpty()) {
            // Rows are sent in batches of 500, so 1,200 logs go out as three batches: 500, 500 and
            // 200.
            this.batchInsert(rows, 500);
        }
        LOG.logFinerExiting(methodName);
    }

    /**
     * Writes the logs of the given execution, ordered by log id, as a text entry
     * into the zip output stream.
     * @param pZipOutputStream the zip output stream to write the logs to
     * @param pExecutionId the execution id to filter logs from
     * @throws IOException if an IO exception occurs.
     * @throws SQLException if a SQL exception occurs.
     */
    @SuppressWarnings("PMD.ConfusingTernary")
    public void writeExecutionLogsToZip (final ZipOutputStream pZipOutputStream, Long pExecutionId) throws IOException, SQLException {
        String methodName = "writeExecutionLogsToZip";
        LOG.logInfoEntering("writeExecutionLogsToZip");
        // The entry must be opened before the query runs, because the collector writes straight
        // into whatever entry is currently open.
        ZipEntry entry = new ZipEntry("PluginLogs-"+pExecutionId+".txt");
        pZipOutputStream.putNextEntry(entry);
        // Create a query criteria for the execution id
        FlexDBQueryCriteria criteria = ExecutionLogsDBRow.getTableDef().createQueryCriteria();
        criteria.andEqual(ExecutionLogsDBRow.EXECUTIONID_INDEX, pExecutionId);
        // Create an order by criteria for the execution logs id
        FlexDBOrderByCriteria orderBy = ExecutionLogsDBRow.getTableDef().createOrderByCriteria();
        // Ascending log id keeps the lines in insertion order within the file.
        orderBy.ascending(ExecutionLogsDBRow.EXECUTIONLOGSID_INDEX);
        // Create a rows collector to write the logs to the zip output stream
        RowsCollector<ExecutionLogsDBRow> rc = new RowsCollector<ExecutionLogsDBRow>() {
            @Override
            public int add(ExecutionLogsDBRow pRow) throws FlexAPIException {
                try {
                    // Each row is written the moment the query returns it, so logs stream into the
                    // entry instead of being held in memory. getBytes() uses the platform default
                    // charset.
                    pZipOutputStream.write(pRow.toFormattedLogLine().getBytes());
                }
                catch (IOException e) {
                    // add cannot throw IOException, so the write failure is wrapped in
                    // FlexAPIException and stops the query.
                    throw new FlexAPIException("Unable to write logs to output stream." , new Object[]{e});
                }
                // The return value is always 0 here.
                return 0;
            }
        };
        // Create the partial statement to execute.
        FlexSelectPartialStatement<ExecutionLogsDBRow> stmt = new FlexSelectPartialStatement<>(getTransaction(),
                                                                ExecutionLogsDBRow.getTableDef(), -1);
        // Only these columns are fetched, so toFormattedLogLine can rely only on these fields of
        // each row. Add a select here before the formatter reads any new column.
        stmt.select(ExecutionLogsDBRow.MESSAGEDATE_NAME);
        stmt.select(ExecutionLogsDBRow.THREADNUMBER_NAME);
        stmt.select(ExecutionLogsDBRow.LOGLEVEL_NAME);
        stmt.select(ExecutionLogsDBRow.CLASSANDMETHOD_NAME);
        stmt.select(ExecutionLogsDBRow.MESSAGE_NAME);
        stmt.select(ExecutionLogsDBRow.CONTEXTNAME_NAME);
        stmt.setQueryCriteria(criteria);
        stmt.setOrderByCriteria(orderBy);
        stmt.setRowsCollector(rc);
        stmt.execute();
        // Close the entry when finished
        pZipOutputStream.closeEntry();
        LOG.logInfoExiting("writeExecutionLogsToZip");
    }

}
