/*
 * Turns a plan data source into plugin input, then later retrieves the plan's stored files. Unlike
 * baseline sources, the plan id itself serves as "__FILE_LOCATION", with no lookup.
 * prepareExecutionInput fetches from the plan-files interaction of the default artifact repository
 * into a subdirectory named by that property.
 */
package jaltenix.css.model.execution.datasource;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.css.model.integration.artifactrepository.ArtifactRepositoryIntegrationFactory;
import jaltenix.css.model.integration.artifactrepository.ArtifactRepositoryInteractionType;
import jaltenix.css.model.jdbc.entities.CssPlanDBRow;
import jaltenix.css.model.jdbc.entities.RequestDataSourceDBRow;
import jaltenix.css.plugin.input.PluginDataSourceInput;
import jaltenix.css.plugin.input.PluginDataSourceTypeEnum;
import jaltenix.ff.common.core.exceptions.FlexCheckedException;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.io.File;
import java.sql.SQLException;

public class PlanPluginDataSource extends PluginDataSource
{
   private static final FlexLogger LOG = FlexLogger.getLogger( PlanPluginDataSource.class.getName() );

   @Override
   public PluginDataSourceInput toPluginDataSourceInput( FlexTransaction pTransaction, RequestDataSourceDBRow pSourceRow ) throws SQLException
   {
      PluginDataSourceInput input = new PluginDataSourceInput();
      input.setSourceId( pSourceRow.getSourceId() );
      input.setType( PluginDataSourceTypeEnum.PLAN );
      // Holds the plan id itself; prepareExecutionInput reads it back as a Long to name the target
      // directory.
      input.getProperties().put( "__FILE_LOCATION", pSourceRow.getSourceId() );

      CssPlanDBRow planRow = CssPlanDBRow.getTableDef().selectByPrimaryKeyForUpdate( pTransaction, pSourceRow.getSourceId() );
      input.setName( planRow.getName() );
      return input;
   }

   @Override
   public void validateSource( FlexTransaction pTransaction, RequestDataSourceDBRow pSourceRow ) throws SQLException
   {
      // Validation is only the for-update primary-key select of the plan row.
      CssPlanDBRow.getTableDef().selectByPrimaryKeyForUpdate( pTransaction, pSourceRow.getSourceId() );
   }

   @Override
   public void prepareExecutionInput( PluginDataSourceInput pSourceInput, String pInputDirectory ) throws FlexCheckedException
   {
      String methodName = "prepareExecutionInput";

      LOG.logInfo( methodName, "Extract input files for plan {0}.", new Object[] { pSourceInput.getSourceId() } );

      Long planId = (Long) pSourceInput.getProperties().get( "__FILE_LOCATION" );
      // Retrieval is keyed by the source id and the directory by the stored property, which
      // toPluginDataSourceInput set to that same id; plan 7 and input "/in" give "/in/7".
      ArtifactRepositoryIntegrationFactory.singleton().getDefault().getInteraction( ArtifactRepositoryInteractionType.PLAN_FILES ).retrieve( pSourceInput.getSourceId(), new File( pInputDirectory, "" + planId ) );
   }
}
