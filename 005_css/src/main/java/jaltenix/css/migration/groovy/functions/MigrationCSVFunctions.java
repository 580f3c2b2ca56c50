/*
 * Function set exposed to Groovy scripts under the variable name CSV, adding nothing to the base
 * behavior.
 */
package jaltenix.css.migration.groovy.functions;

public class MigrationCSVFunctions extends MigrationFunctions
{

  public MigrationCSVFunctions(MigrationFunctionsContext pCtx)
  {
    super(pCtx);
  }

  @Override
  public String getVariableName()
  {
    return "CSV";
  }
}
