/*
 * Mutable holder for the migration object, target environment and migration execution context that
 * function sets read through getContext. It has no constructor arguments, so each field is null
 * until its setter runs, and the binding factory fills all three before it builds the helpers.
 */
package jaltenix.css.migration.groovy.functions;

import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.metadata.migration.MigrationObject;
import jaltenix.css.migration.MigrationExecutionContext;

public class MigrationFunctionsContext
{
  private MigrationObject mMigrationObject;
  private CSSEnvironment mEnvironment;
  private MigrationExecutionContext mMigrationExecutionContext;

  public CSSEnvironment getEnvironment()
  {
    return mEnvironment;
  }

  public void setEnvironment(CSSEnvironment pEnvironment)
  {
    mEnvironment = pEnvironment;
  }

  public MigrationObject getMigrationObject()
  {
    return mMigrationObject;
  }

  public void setMigrationObject(MigrationObject pMigrationObject)
  {
    this.mMigrationObject = pMigrationObject;
  }

  public MigrationExecutionContext getMigrationExecutionContext()
  {
    return mMigrationExecutionContext;
  }

  public void setMigrationExecutionContext(MigrationExecutionContext pMigrationExecutionContext)
  {
    mMigrationExecutionContext = pMigrationExecutionContext;
  }
}
