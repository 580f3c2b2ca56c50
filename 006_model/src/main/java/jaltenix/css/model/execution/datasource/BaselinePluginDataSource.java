/*
 * Turns a baseline-request data source into plugin input, then later pulls that request's stored
 * execution files onto disk. toPluginDataSourceInput records the request's execution id under
 * "__FILE_LOCATION". prepareExecutionInput reads that same property back, so it only works on
 * input built by the first method.
 */
package jaltenix.css.model.execution.datasource;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.css.model.integration.artifactrepository.ArtifactRepositoryIntegrationFactory;
import jaltenix.css.model.integration.artifactrepository.ArtifactRepositoryInteractionType;
import jaltenix.css.model.jdbc.ExecutionDBAccess;
import jaltenix.css.model.jdbc.entities.RequestDBRow;
import jaltenix.css.model.jdbc.entities.RequestDataSourceDBRow;
import jaltenix.css.plugin.input.PluginDataSourceInput;
import jaltenix.css.plugin.input.PluginDataSourceTypeEnum;
import jaltenix.ff.common.core.exceptions.FlexCheckedException;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.io.File;
import java.sql.SQLException;

public class BaselinePluginDataSource extends PluginDataSource
{
	private static final FlexLogger LOG = FlexLogger.getLogger( BaselinePluginDataSource.class.getName() );

	@Override
	public PluginDataSourceInput toPluginDataSourceInput( FlexTransaction pTransaction, RequestDataSourceDBRow pSourceRow ) throws SQLException
	{
		PluginDataSourceInput input = new PluginDataSourceInput();
		input.setSourceId( pSourceRow.getSourceId() );
		input.setType( PluginDataSourceTypeEnum.BASELINE_REQUEST );
		// The source id here is a request id; the execution id found for it is the key the
		// repository stores files under.
		Long executionId = new ExecutionDBAccess( pTransaction ).getExecutionIdForRequestId( pSourceRow.getSourceId() );
		input.getProperties().put( "__FILE_LOCATION", executionId );

		RequestDBRow requestRow = RequestDBRow.getTableDef().selectByPrimaryKeyForUpdate( pTransaction, pSourceRow.getSourceId() );
		input.setName( requestRow.getName() );

		return input;
	}

	@Override
	public void validateSource( FlexTransaction pTransaction, RequestDataSourceDBRow pRow ) throws SQLException
	{
		// Validation is only the for-update primary-key select; the row is discarded.
		RequestDBRow.getTableDef().selectByPrimaryKeyForUpdate( pTransaction, pRow.getSourceId() );
	}

	@Override
	public void prepareExecutionInput( PluginDataSourceInput pSourceInput, String pInputDirectory ) throws FlexCheckedException
	{
		String methodName = "prepareExecutionInput";

		// This is the Long stored by toPluginDataSourceInput; a missing property yields null.
		Long executionId = (Long) pSourceInput.getProperties().get( "__FILE_LOCATION" );

		LOG.logInfo( methodName, "Extract input files for request {0} with execution {1}.", new Object[] { pSourceInput.getSourceId(), executionId } );

		// Example: execution 42 and input directory "/in" give the target "/in/42", so each source
		// gets its own subdirectory.
		ArtifactRepositoryIntegrationFactory.singleton().getDefault().getInteraction( ArtifactRepositoryInteractionType.EXECUTION_FILES ).retrieve( executionId, new File( pInputDirectory, "" + executionId ) );
	}
}
