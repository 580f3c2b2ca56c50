/*
 * Base for helper objects placed in a script binding under getVariableName; each keeps its shared
 * context and receives the binding after construction, so mBinding stays null until setBinding is
 * called.
 */
package jaltenix.css.migration.groovy.functions;

import jaltenix.css.migration.groovy.MigrationGroovyBinding;

public abstract class MigrationFunctions
{
  private final MigrationFunctionsContext mCtx;
  protected MigrationGroovyBinding mBinding;

  public MigrationFunctions(MigrationFunctionsContext pCtx)
  {
    mCtx = pCtx;
  }

  public abstract String getVariableName();

  protected MigrationFunctionsContext getContext()
  {
    return mCtx;
  }

  public MigrationGroovyBinding getBinding()
  {
    return mBinding;
  }

  public void setBinding(MigrationGroovyBinding pBinding)
  {
    this.mBinding = pBinding;
  }
}
