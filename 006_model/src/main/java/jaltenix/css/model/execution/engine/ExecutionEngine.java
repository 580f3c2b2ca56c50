/*
 * Drives one plugin execution on the server, from directory setup to archiving of results. execute
 * sets the shared context's root directories, creates the working directories and copies input
 * files in. It then runs the lifecycle built from the plan obtained for the context and stores the
 * plugin result. Every step reads or writes the one context passed to the constructor, so the
 * order inside execute matters. Output files are saved to the artifact repository even when a step
 * fails.
 */
package jaltenix.css.model.execution.engine;

import jaltenix.css.migration.MigrationExecutionContext;
import jaltenix.css.model.CSSServer;
import jaltenix.css.model.api.ExecutionAPI;
import jaltenix.css.model.api.RequestOutputAPI;
import jaltenix.css.model.execution.datasource.PluginDataSourceFactory;
import jaltenix.css.model.execution.plugin.PluginExecutionPlan;
import jaltenix.css.model.execution.plugin.lifecycle.PluginExecutionLifecycle;
import jaltenix.css.model.execution.plugin.lifecycle.PluginExecutionLifecycleFactory;
import jaltenix.css.model.integration.artifactrepository.ArtifactRepositoryIntegrationFactory;
import jaltenix.css.model.integration.artifactrepository.ArtifactRepositoryInteractionType;
import jaltenix.css.plugin.ExecutionContext;
import jaltenix.css.plugin.PluginResult;
import jaltenix.css.plugin.input.PluginDataSourceInput;
import jaltenix.ff.common.core.exceptions.FlexCheckedException;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexFileUtils;

import java.io.File;

/**
 * Runs the plugin execution plan for a request and stores its outputs.
 */
public class ExecutionEngine
{
	private static final String CLZ_NAM = ExecutionEngine.class.getName();
	private static final FlexLogger LOG = FlexLogger.getLogger( CLZ_NAM );

	/**
	 * Server level execution context.
	 */
	protected final ExecutionContext mServerExecutionContext;

	/**
	 * The reference is kept and changed in place by execute, so the caller sees the directories it
	 * sets.
	 */
	public ExecutionEngine( ExecutionContext pServerExecutionContext )
	{
		mServerExecutionContext = pServerExecutionContext;
	}

	public PluginResult execute() throws FlexCheckedException
	{
		String methodName = "execute";

		LOG.logInfoEntering( methodName );

		PluginResult result = null;

		try
		{
			// Must run first: the directory creation and the file copies that follow rely on the
			// root directories set here.
			initializeServerContext();
			initializeServerWorkingDirectory();
			extractInputFilesFromRepository();

			// The plan is fetched only after the input files are in place.
			PluginExecutionPlan plan = new ExecutionAPI().getPluginExecutionPlan( mServerExecutionContext );
			PluginExecutionLifecycle pluginLifecycle = getPluginExecLifecycle( plan );
			result = pluginLifecycle.execute();

			// Outputs are stored before the plugin's exception is rethrown, so a failed run still
			// records what it produced.
			saveRequestOutputs( result );

			if ( result.getException() != null )
				throw result.getException();
		}
		finally
		{
			// Runs on success and failure alike; if it throws, its exception replaces any thrown
			// from the try block, and the exiting log is skipped whenever an exception leaves
			// execute.
			saveOutputFiles();
		}

		LOG.logInfoExiting( methodName );

		return result;
	}

	/**
	 * Protected, so a subclass can return another lifecycle for the same plan.
	 */
	protected PluginExecutionLifecycle getPluginExecLifecycle( PluginExecutionPlan pPlan )
	{
		return PluginExecutionLifecycleFactory.getInstance( pPlan );
	}

	/**
	 * Initialize the server execution context with the server level directories.
	 */
	private void initializeServerContext()
	{
		String methodName = "initializeServerContext";

		LOG.logInfoEntering( methodName );

		mServerExecutionContext.setApplicationRootDirectory( CSSServer.singleton().getApplicationRootDirectory().getAbsolutePath() );
		// Example: application root "/opt/app", execution id 42 and "/" as separator give
		// "/opt/app/work/42".
		mServerExecutionContext.setExecutionRootDirectory( mServerExecutionContext.getApplicationRootDirectory() + File.separator + "work" + File.separator + mServerExecutionContext.getExecutionId() );

		LOG.logInfoExiting( methodName );
	}

	/**
	 * Make sure the working directories of the execution exist.
	 */
	private void initializeServerWorkingDirectory()
	{
		String methodName = "initializeServerWorkingDirectory";

		LOG.logInfoEntering( methodName );

		// The application root is ensured before the execution root; the input, internal, output
		// and temp paths come from the context's own getters.
		FlexFileUtils.ensureDirectory( new File( mServerExecutionContext.getApplicationRootDirectory() ) );

		FlexFileUtils.ensureDirectory( new File( mServerExecutionContext.getExecutionRootDirectory() ) );
		FlexFileUtils.ensureDirectory( new File( mServerExecutionContext.getInputDirectory() ) );
		FlexFileUtils.ensureDirectory( new File( mServerExecutionContext.getInternalDirectory() ) );
		FlexFileUtils.ensureDirectory( new File( mServerExecutionContext.getOutputDirectory() ) );
		FlexFileUtils.ensureDirectory( new File( mServerExecutionContext.getTempDirectory() ) );

		LOG.logInfoExiting( methodName );
	}

	protected void extractInputFilesFromRepository() throws FlexCheckedException
	{
		String methodName = "extractInputFilesFromRepository";

		LOG.logInfoEntering( methodName );

		// A migration context takes its input only from the plan files, retrieved straight into
		// the input directory, and its data sources are not consulted.
		if ( mServerExecutionContext instanceof MigrationExecutionContext migContext )
		{
			LOG.logInfo( methodName, "Migration request, get plan files for {0}", new Object[] { migContext.getPlanId() } );
			ArtifactRepositoryIntegrationFactory.singleton().getDefault().getInteraction( ArtifactRepositoryInteractionType.PLAN_FILES ).retrieve( migContext.getPlanId(), new File( mServerExecutionContext.getInputDirectory() ) );
		}
		else
		{
			for ( PluginDataSourceInput source : mServerExecutionContext.getDataSources() )
				PluginDataSourceFactory.get( source.getType() ).prepareExecutionInput( source, mServerExecutionContext.getInputDirectory() );
		}

		LOG.logInfoExiting( methodName );
	}

	protected void saveRequestOutputs( PluginResult result )
	{
		// Results are stored against the request id, not the execution id.
		new RequestOutputAPI().saveRequestOutputs( mServerExecutionContext.getRequestId(), result );
	}

	/**
	 * Save output files to artifact repository.
	 * 
	 * @throws FlexCheckedException Error when saving artifacts
	 */
	protected void saveOutputFiles() throws FlexCheckedException
	{
		String methodName = "saveOutputFiles";

		LOG.logInfoEntering( methodName );

		// Uploads the whole output directory under the execution id, the same key the baseline
		// data source uses to retrieve a request's files.
		ArtifactRepositoryIntegrationFactory.singleton().getDefault().getInteraction( ArtifactRepositoryInteractionType.EXECUTION_FILES ).save( mServerExecutionContext.getExecutionId(), new File( mServerExecutionContext.getOutputDirectory() ) );

		LOG.logInfoExiting( methodName );
	}
}
