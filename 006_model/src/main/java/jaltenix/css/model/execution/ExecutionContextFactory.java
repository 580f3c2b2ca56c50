/*
 * Turns a stored execution record into the ExecutionContext that a plugin run receives. get loads
 * the execution row, then its request row and plugin version row, and picks a report or migration
 * context from the request's run type. Both kinds of context first get the shared fields from
 * initializeCtx, such as the license key, version strings and data sources. Each then gets its own
 * inputs, decoded from the request's input rows by RequestInputJSONMapper. Every database read
 * goes through the one FlexTransaction passed to the constructor, so that transaction must stay
 * usable for as long as get runs.
 */
package jaltenix.css.model.execution;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.css.core.common.PluginOperationEnum;
import jaltenix.css.core.metadata.tokens.MetadataTokenKey;
import jaltenix.css.migration.MigrationExecutionContext;
import jaltenix.css.model.CSSVersion;
import jaltenix.css.model.cache.LicenseCache;
import jaltenix.css.model.execution.datasource.PluginDataSourceFactory;
import jaltenix.css.model.jdbc.RequestDBAccess;
import jaltenix.css.model.jdbc.RequestInputJSONMapper;
import jaltenix.css.model.jdbc.entities.CssPlanDBRow;
import jaltenix.css.model.jdbc.entities.CssPlanMigrationDBRow;
import jaltenix.css.model.jdbc.entities.ExecutionDBRow;
import jaltenix.css.model.jdbc.entities.PluginVersionDBRow;
import jaltenix.css.model.jdbc.entities.RequestDBRow;
import jaltenix.css.model.jdbc.entities.RequestDataSourceDBRow;
import jaltenix.css.model.jdbc.entities.RequestInputDBRow;
import jaltenix.css.model.pojo.LicenseDetails;
import jaltenix.css.plugin.ExecutionContext;
import jaltenix.css.plugin.input.PluginDataSourceInput;
import jaltenix.css.plugin.input.PluginProcessInput;
import jaltenix.css.report.ReportExecutionContext;
import jaltenix.css.report.orchestration.CSSRunTypeEnum;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ExecutionContextFactory {

    private static final FlexLogger LOG = FlexLogger.getLogger(ExecutionContextFactory.class.getName());
    /**
     * Every row lookup in this class runs in this transaction, including the lookups done by the
     * data source factories in toDataSources.
     */
    private final FlexTransaction mTransaction;

    public ExecutionContextFactory(FlexTransaction pTransaction){
        mTransaction = pTransaction;
    }

    public ExecutionContext get(Long pExecutionId) throws SQLException {
        ExecutionDBRow executionRow = ExecutionDBRow.getTableDef().selectByPrimaryKeyForUpdate(mTransaction, pExecutionId);
        RequestDBRow requestRow = RequestDBRow.getTableDef().selectByPrimaryKeyForUpdate(mTransaction, executionRow.getRequestId());
        PluginVersionDBRow pluginVersionRow = PluginVersionDBRow.getTableDef().selectByPrimaryKeyForUpdate(mTransaction, executionRow.getPluginVersionId());
        // Only a request whose run type exactly equals the MIGRATION constant's name gets a
        // migration context; any other value, null included, takes the report path. Because
        // operation can only be REPORT or MIGRATION here, the default branch is never reached.
        PluginOperationEnum operation = PluginOperationEnum.REPORT;
        if(CSSRunTypeEnum.MIGRATION.name().equals(requestRow.getRunType())){
            operation = PluginOperationEnum.MIGRATION;
        }
        ExecutionContext context;
        switch (operation) {
            case REPORT:
                context = toReportExecutionCtx(requestRow, pluginVersionRow, executionRow);
                break;
            case MIGRATION:
                context = toMigrationExecutionCtx(requestRow, pluginVersionRow, executionRow);
                break;
            default:
                throw new IncompatibleClassChangeError();
        }
        return context;
    }

    /**
     * A report context takes its output title from the request name after
     * RequestDBAccess.removeSuffixFromName, and takes its steps, options and entities from
     * toReportProcessInput.
     */
    private ReportExecutionContext toReportExecutionCtx(RequestDBRow pRequestRow, PluginVersionDBRow pPluginRow, ExecutionDBRow pExecutionRow) throws SQLException {
        ReportExecutionContext context = new ReportExecutionContext();
        initializeCtx(context, pRequestRow, pPluginRow, pExecutionRow);
        context.setOutputTitle(RequestDBAccess.removeSuffixFromName(pRequestRow.getName()));
        PluginProcessInput pluginProcessInput = toReportProcessInput(pRequestRow, pExecutionRow);
        context.setPluginProcessInput(pluginProcessInput);
        return context;
    }

    private MigrationExecutionContext toMigrationExecutionCtx(RequestDBRow pRequestRow, PluginVersionDBRow pPluginRow, ExecutionDBRow pExecutionRow) throws SQLException {
        MigrationExecutionContext context = new MigrationExecutionContext();
        initializeCtx(context, pRequestRow, pPluginRow, pExecutionRow);
        RequestInputJSONMapper mapper = new RequestInputJSONMapper();
        List<RequestInputDBRow> inputRows = pRequestRow.getRequestInputDBRows();
        CssPlanDBRow planRow = CssPlanDBRow.getTableDef().selectByPrimaryKeyForUpdate(mTransaction, pRequestRow.getPlanId());
        CssPlanMigrationDBRow migrationRow = CssPlanMigrationDBRow.getTableDef().selectByPrimaryKey(mTransaction, pRequestRow.getPlanMigrationId());
        context.setPlanId(pRequestRow.getPlanId());
        context.setPlanName(planRow.getName());
        // If the request has no plan migration row, the error policy keeps whatever value a new
        // MigrationExecutionContext starts with.
        if (migrationRow != null) {
            context.setErrorPolicy(migrationRow.toDataObject().getErrorPolicy());
        }
        context.setMigrationSteps(mapper.getMigrationSteps(inputRows));
        // A run option whose code is the name of a MetadataTokenKey constant becomes a replacement
        // token, with its value turned into a string and a null value kept as null. Any other code
        // makes valueOf throw, so that pair is kept as an ordinary run option. For example, a code
        // that matches no constant name ends up in addRunOption with its original value. An
        // exception anywhere in the token branch leads to the same fallback.
        mapper.getRunOptions(inputRows).forEach((code, value) -> {
            try {
                MetadataTokenKey token = MetadataTokenKey.valueOf(code);
                context.addReplacementToken(token.getReplacementToken(true),
                        value != null ? value.toString() : null);
            } catch (Exception ex) {
                context.addRunOption(code, value);
            }
        });
        return context;
    }


    private void initializeCtx(ExecutionContext pContext, RequestDBRow pRequestRow,
                               PluginVersionDBRow pPluginRow, ExecutionDBRow pExecutionRow) throws SQLException {
        // These fields are the same for both kinds of context. The license comes from LicenseCache
        // and the CSS version from CSSVersion, not from the rows.
        LicenseDetails license = LicenseCache.singleton().getLicense();
        pContext.setExecInternalKey(license.getInternalKey());
        pContext.setRequestId(pRequestRow.getRequestId());
        pContext.setRequestName(pRequestRow.getName());
        pContext.setExecutionId(pExecutionRow.getExecutionId());
        pContext.setRequestedBy(pRequestRow.getCreatedBy());
        pContext.setPluginVersionId(pPluginRow.getPluginVersionId());
        pContext.setCssVersion(CSSVersion.singleton().getFullVersion());
        pContext.setPluginVersion(pPluginRow.getPluginVersion());
        pContext.setDataSources(toDataSources(pRequestRow));
    }

    private PluginProcessInput toReportProcessInput(RequestDBRow pRequestRow, ExecutionDBRow pExecutionRow) throws SQLException {
        final String methodName = "toReportProcessInput";
        LOG.logFinerEntering(methodName, pRequestRow, pExecutionRow);
        PluginProcessInput input = new PluginProcessInput();

        // The stored run type must be the exact name of a CSSRunTypeEnum constant; otherwise
        // valueOf throws IllegalArgumentException and no context is built.
        input.setRunType(CSSRunTypeEnum.valueOf(pRequestRow.getRunType()));
        RequestInputJSONMapper mapper = new RequestInputJSONMapper();
        List<RequestInputDBRow> inputRows = pRequestRow.getRequestInputDBRows();
        // Steps, options and entities are all decoded from the same list of input rows.
        input.setSteps(mapper.getRunSteps(inputRows));
        input.setRunOptions(mapper.getRunOptions(inputRows));
        input.setEntities(mapper.getRunEntities(inputRows));
        LOG.logFinerExiting(methodName,input);
        return input;
    }

    private List<PluginDataSourceInput> toDataSources(RequestDBRow pRequestRow) throws SQLException {
        final String methodName = "toDataSources";
        LOG.logFinerEntering(methodName, pRequestRow);
        List<PluginDataSourceInput> sources = new ArrayList<>();
        // Sources keep the order in which the request returns its data source rows, and a request
        // with none gives an empty list. Each row is converted by the factory chosen for its
        // source type, using this class's transaction, and its stored sort number is copied onto
        // the result.
        for (RequestDataSourceDBRow sourceRow : pRequestRow.getRequestDataSourceDBRows()) {
            PluginDataSourceInput source = PluginDataSourceFactory.get(sourceRow.getSourceType()).toPluginDataSourceInput(mTransaction, sourceRow);
            source.setSortNumber(sourceRow.getSortNumber());
            sources.add(source);
        }
        LOG.logFinerExiting(methodName,sources);
        return sources;
    }

}
