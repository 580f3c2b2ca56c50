/*
 * Hooks around migrating a step object, each record in it, and the API data upload. Every method
 * has an empty default body, so an implementation overrides only the events it needs. The record
 * hooks also receive the record's parent records, and the after hooks receive the result of the
 * work.
 */
package jaltenix.css.migration.instrumentation;

import jaltenix.css.core.metadata.migration.MigrationObject;
import jaltenix.css.migration.MigrationExecutionContext;
import jaltenix.css.migration.MigrationStep;
import jaltenix.css.migration.MigrationStepObjectResult;
import jaltenix.css.migration.MigrationUploadResponseObject;
import jaltenix.css.migration.type.MigrationLevelTreeBuilder;
import jaltenix.css.migration.type.MigrationStepType;

import java.util.List;

public interface IMigrationStepInstrumentation
{
  default void beforeMigrateStepObject(MigrationExecutionContext pContext, MigrationStep pStep,
      MigrationObject pMigrationObject)
  {

  }

  default void afterMigrateStepObject(MigrationObject pMigrationObject, MigrationStepObjectResult pMigrationResult)
  {

  }

  default void beforeMigrateRecord(MigrationStepType.RecordTreeContext pRecord,
      List<MigrationStepType.RecordTreeContext> pParentRecords,
      MigrationLevelTreeBuilder.MigrationLevelTree pLevel)
  {

  }

  default void afterMigrateRecord(MigrationStepType.RecordTreeContext pRecord,
      List<MigrationStepType.RecordTreeContext> pParentRecords,
      MigrationStepObjectResult.MigrationStepRecordResult pRecordResult)
  {

  }

  default void beforeAPIDataUpload()
  {

  }

  default void afterAPIDataUpload(MigrationUploadResponseObject pUploadResponse)
  {

  }
}
