/*
 * Manages execution rows and their link to requests, all through the transaction passed to the
 * constructor. Ready requests are turned into queued executions, with the plugin version pinned
 * from the active-plugin cache. Status changes are written to the execution and copied to the
 * owning request when a matching request status exists. Other methods list execution ids by
 * status, build a plugin execution plan from the plugin's plugin.json, translate between request
 * and execution ids, list context names and write an execution row into a zip. While queueing, the
 * user name in the shared FlexContext is briefly switched to each request's creator and restored
 * afterwards.
 */
package jaltenix.css.model.jdbc;

import jaltenix.core.dataaccess.exceptions.FlexAPIException;
import jaltenix.core.dataaccess.exceptions.FlexFrameworkException;
import jaltenix.core.dataaccess.jdbc.FlexCrudDBAccess;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexSelectPartialStatement;
import jaltenix.css.model.cache.ActivePluginDetailsCache;
import jaltenix.css.model.enums.CSSApplicationTypeEnum;
import jaltenix.css.model.enums.CSSExecutionStatusEnum;
import jaltenix.css.model.enums.CSSRequestStatusEnum;
import jaltenix.css.model.execution.plugin.PluginExecutionPlan;
import jaltenix.css.model.jdbc.entities.ExecutionDBRow;
import jaltenix.css.model.jdbc.entities.PluginDBRow;
import jaltenix.css.model.jdbc.entities.PluginVersionDBRow;
import jaltenix.css.model.jdbc.entities.RequestDBRow;
import jaltenix.css.model.jdbc.generated.queries.execution.ExecutionContextNamesQuery;
import jaltenix.css.model.jdbc.generated.queries.execution.ExecutionContextNamesQueryResultRow;
import jaltenix.css.model.plugin.ActivePluginDetails;
import jaltenix.css.model.plugin.PluginZIP;
import jaltenix.css.model.pojo.ExecutionDataObject;
import jaltenix.css.plugin.ExecutionContext;
import jaltenix.ff.common.core.context.FlexContext;
import jaltenix.ff.common.core.exceptions.FlexCheckedException;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;
import jaltenix.ff.common.core.utils.FlexFileUtils;
import jaltenix.ff.common.core.utils.FlexJsonUtils;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExecutionDBAccess extends FlexCrudDBAccess<ExecutionDataObject, ExecutionDBRow, Long>
{
    private static final FlexLogger LOG = FlexLogger.getLogger(ExecutionDBAccess.class.getName());

    public ExecutionDBAccess(FlexTransaction pFlexTransaction)
    {
        super(pFlexTransaction);
    }

    protected FlexDBTable<ExecutionDBRow> getTableDef()
    {
        return ExecutionDBRow.getTableDef();
    }

    @Override
    protected Long getId(ExecutionDataObject pDataObject)
    {
        return pDataObject.getExecutionId();
    }

    protected int getPrimaryKeyAttributeIndex()
    {
        return ExecutionDBRow.EXECUTIONID_INDEX;
    }

    /**
     * The execution row is locked, given the new status and message, and saved. The message is
     * stored even when null, which clears any earlier error text.
     */
    public void updateExecutionStatus(Long pExecutionId, CSSExecutionStatusEnum pExecutionStatusEnum, String pMessage) throws SQLException
    {
        String methodName = "updateExecutionStatus";
        LOG.logFinerEntering(methodName, new Object[] {pExecutionId, pExecutionStatusEnum, pMessage});

        ExecutionDBRow row = ExecutionDBRow.getTableDef().selectByPrimaryKeyForUpdate(getTransaction(), pExecutionId);
        row.setExecutionStatus(pExecutionStatusEnum.name());
        row.setErrorMessage(pMessage);
        row.update(getTransaction());

        // Check if matching Request Status
        CSSRequestStatusEnum reqStatus = pExecutionStatusEnum.getMatchingCSSRequestStatus();
        if (reqStatus != null)
        {
            LOG.logInfo(methodName, "Update request status to {0} for request {1}", new Object[] {reqStatus, row.getRequestId()});
            RequestDBRow requestDBRow = RequestDBRow.getTableDef().selectByPrimaryKeyForUpdate(getTransaction(), row.getRequestId());
            requestDBRow.setRequestStatus(reqStatus.name());
            requestDBRow.update(getTransaction());
        }

        LOG.logFinerExiting(methodName);
    }

    public List<Long> getRunningExecutionIds() throws SQLException
    {
        return getExecutionIdsForExecutionStatus(CSSExecutionStatusEnum.RUNNING);
    }

    public List<Long> getQueuedExecutionIds() throws SQLException
    {
        return getExecutionIdsForExecutionStatus(CSSExecutionStatusEnum.QUEUED);
    }

    /**
     * Shared by the running and queued lookups; the log name is the same for both statuses.
     */
    private List<Long> getExecutionIdsForExecutionStatus(CSSExecutionStatusEnum pStatus) throws SQLException
    {
        String methodName = "getRunningExecutionIds";
        LOG.logFinerEntering(methodName);
        List<Long> list = new ArrayList<>();

        // Query
        FlexSelectPartialStatement<ExecutionDBRow> stmt = new FlexSelectPartialStatement<>(getTransaction(), ExecutionDBRow.getTableDef(), -1);
        stmt.select(ExecutionDBRow.EXECUTIONID_NAME);
        FlexDBQueryCriteria query = ExecutionDBRow.getTableDef().createQueryCriteria();
        query.andEqual(ExecutionDBRow.EXECUTIONSTATUS_INDEX, pStatus.name());
        stmt.setQueryCriteria(query);
        stmt.execute();
        for (ExecutionDBRow row : stmt.getRows())
        {
            list.add(row.getExecutionId());
        }
        LOG.logFinerExiting(methodName, list);
        return list;
    }

    /**
     * For each ready request this marks the request QUEUED and inserts one new QUEUED execution
     * row that points to it.
     */
    public void queueExecutionsForReadyRequests() throws SQLException
    {
        String methodName = "queueExecutionsForReadyRequests";
        LOG.logFinerEntering(methodName);

        // Get the Ready Request Rows
        List<RequestDBRow> readyRequests = new RequestDBAccess(getTransaction()).getReadyRequestRows();

        // Queue to Execution each Request
        for (RequestDBRow requestDBRow : readyRequests)
        {
            LOG.logInfo(methodName, "Queue execution for request {0} submitted by {1}", new Object[] {requestDBRow.getRequestId(), requestDBRow.getCreatedBy()});

            // Set Request to Queued, acting as the request's submitter
            String originalUser = FlexContext.singleton().getUserProfile().getUserName();
            try
            {
                // The request's creator is set as the acting user before the request update and
                // execution insert, so both writes run as the submitter.
                FlexContext.singleton().getUserProfile().setUserName(requestDBRow.getCreatedBy());
                requestDBRow.setRequestStatus(CSSRequestStatusEnum.QUEUED.name());
                requestDBRow.update(getTransaction());

                ExecutionDBRow executionDBRow = ExecutionDBRow.getTableDef().createNewRow(getTransaction());
                executionDBRow.setRequestId(requestDBRow.getRequestId());

                // The application type string must match a CSSApplicationTypeEnum name, or valueOf
                // throws IllegalArgumentException. The plugin version active in the cache at this
                // moment is stored on the execution.
                ActivePluginDetails activePluginDetails = ActivePluginDetailsCache.singleton().getActivePluginDetails(CSSApplicationTypeEnum.valueOf(requestDBRow.getApplicationType()));
                executionDBRow.setPluginVersionId(activePluginDetails.getActivePluginVersionId());
                executionDBRow.setExecutionStatus(CSSExecutionStatusEnum.QUEUED.name());

                executionDBRow.insert(getTransaction());
            }
            finally
            {
                FlexContext.singleton().getUserProfile().setUserName(originalUser);
            }
        }

        // Done
        LOG.logFinerExiting(methodName);
    }

    /**
     * Builds the plan from three sources: the server context, a plugin-side copy of it with
     * endpoint directories filled in, and the plugin and version rows that locate plugin.json.
     */
    public PluginExecutionPlan getPluginExecutionPlan(ExecutionContext pServerContext) throws SQLException
    {
        String methodName = "getExecutionContext";
        LOG.logFinerEntering(methodName, new Object[] {pServerContext});

        PluginExecutionPlan plan = new PluginExecutionPlan();
        plan.setServerExecutionContext(pServerContext);

        // Copy to Execution Context, filling in ApplicationRootDirectory & ExecutionRootDirectory
        ExecutionContext pluginExecutionContext = pServerContext.clone();
        pluginExecutionContext.setApplicationRootDirectory(plan.getEndPoint().getEndpointRootDirectory().getAbsolutePath());
        pluginExecutionContext.setPathSeparator(plan.getEndPoint().getPathSeparator());
        // Execution root is application root, separator, "work", separator, execution id; for
        // example root "/opt/app", separator "/" and id 42 give "/opt/app/work/42".
        pluginExecutionContext.setExecutionRootDirectory(pluginExecutionContext.getApplicationRootDirectory() + pluginExecutionContext.getPathSeparator() + "work" + pluginExecutionContext.getPathSeparator() + pluginExecutionContext.getExecutionId());
        plan.setPluginExecutionContext(pluginExecutionContext);

        // Get the Plugin Version Details
        PluginVersionDBRow pluginVersion = PluginVersionDBRow.getTableDef().selectByPrimaryKeyForUpdate(getTransaction(), pServerContext.getPluginVersionId());
        PluginDBRow plugin = PluginDBRow.getTableDef().selectByPrimaryKeyForUpdate(getTransaction(), pluginVersion.getPluginId());
        plan.setPluginCode(plugin.getCode());
        plan.setPluginVersion(pluginVersion.getPluginVersion());

        // Get the plugin version folder
        File pluginVersionFolder = new File(PluginZIP.getPluginVersionDirectoryOnServer(plugin.getCode(), pluginVersion.getPluginVersion()));
        // Read the plugin JSON
        String pluginJson = FlexFileUtils.readFileAsString(new File(pluginVersionFolder, "plugin.json"));
        try
        {
            JSONObject json = FlexJsonUtils.getJSON(pluginJson);
            JSONArray operations = json.getJSONArray("operations");

            // Look for first operation matching this type query impl
            String operationImplClazz = operations.toList()
                    .stream()
                    .map(o -> (Map<String,String>)o)
                    .filter(o -> o.get("type").equals(pServerContext.getOperationCode()))
                    .map(o -> o.get("impl"))
                    .findFirst()
                    .orElseThrow();
            plan.setPluginOpImplClazz(operationImplClazz);
        }
        catch (FlexCheckedException pE)
        {
            throw new FlexFrameworkException(pE);
        }

        // Done
        LOG.logFinerExiting(methodName, plan);
        return plan;
    }

    /**
     * A missing execution is reported as a FlexAPIException that carries the request id, so
     * callers never receive null here.
     */
    public Long getExecutionIdForRequestId(Long pRequestId) throws SQLException
    {
        String methodName = "getExecutionIdForRequestId";
        LOG.logFinerEntering(methodName, new Object[] {pRequestId});

        ExecutionDBRow executionRow = getExecutionDBRowForRequestId(pRequestId);
        if (executionRow == null)
            throw new FlexAPIException("CSSML-00250", new Object[] {pRequestId});
        Long executionId = executionRow.getExecutionId();

        LOG.logFinerExiting(methodName, executionId);
        return executionId;
    }

    /**
     * Looks the execution up by its request id with selectOne; callers must handle a null result.
     */
    private ExecutionDBRow getExecutionDBRowForRequestId(Long pRequestId) throws SQLException
    {
        FlexDBQueryCriteria criteria = ExecutionDBRow.getTableDef().createQueryCriteria();
        criteria.andEqual(ExecutionDBRow.REQUESTID_INDEX, pRequestId);
        return ExecutionDBRow.getTableDef().selectOne(getTransaction(), criteria);
    }

    public Long getRequestIdForExecutionId(Long pExecutionId) throws SQLException
    {
        String methodName = "getRequestIdForExecutionId";
        LOG.logFinerEntering(methodName, new Object[] {pExecutionId});

        // Reads just the request id column by primary key; an absent value turns into null through
        // the Optional.
        Long requestId = ExecutionDBRow.getTableDef().selectLongColumnByPrimaryKey(
                getTransaction(),
                pExecutionId,
                ExecutionDBRow.REQUESTID_NAME
        ).orElse(null);
        LOG.logFinerExiting(methodName, requestId);

        return requestId;
    }

    /**
     * Returns the empty name first and then every non-empty name from the query in query order.
     * For example, query names "", "A", "B" give "", "A", "B", because the empty name from the
     * query is skipped and not added twice.
     */
    public List<String> getDistinctContextNamesForExecutionId(Long pExecutionId) throws SQLException
    {
        String methodName = "getDistinctContextNamesForExecutionId";
        LOG.logFinerEntering(methodName, new Object[] {pExecutionId});

        ExecutionContextNamesQuery query = new ExecutionContextNamesQuery();
        query.setBindExecutionId(pExecutionId);
        List<ExecutionContextNamesQueryResultRow> rows = query.selectAll(getTransaction(), -1);
        // Capacity is the row count plus one, to leave room for the leading empty name.
        List<String> names = new ArrayList<>(rows.size() + 1);
        names.add(""); // The empty context name is always listed first
        for (ExecutionContextNamesQueryResultRow row : rows)
        {
            if (FlexCommonUtils.isNotEmpty(row.getContextName()))
                names.add(row.getContextName());
        }

        LOG.logFinerExiting(methodName, names);
        return names;
    }

    /**
     * Adds one zip entry holding the execution row as JSON, or writes nothing and returns null
     * when the request has no execution. The stream stays open for the caller to add more entries.
     */
    public ExecutionDBRow writeExecutionRowForRequestIdToZip(ZipOutputStream pZipOutputStream, Long pRequestId) throws IOException, SQLException
    {
        String methodName = "writeExecutionRowForRequestIdToZip";
        LOG.logInfoEntering("writeExecutionRowForRequestIdToZip");

        ExecutionDBRow execRow = new ExecutionDBAccess(getTransaction()).getExecutionDBRowForRequestId(pRequestId);
        if (execRow != null)
        {
            // Execution Row
            ZipEntry entry = new ZipEntry("Execution-" + execRow.getExecutionId() + ".json");
            pZipOutputStream.putNextEntry(entry);
            pZipOutputStream.write(new LogsDownloadJSONMapper().rowToJSON(execRow).getBytes());

            // Complete the entry
            pZipOutputStream.closeEntry();
        }

        LOG.logInfoExiting("writeExecutionRowForRequestIdToZip", execRow);
        return execRow;
    }
}
