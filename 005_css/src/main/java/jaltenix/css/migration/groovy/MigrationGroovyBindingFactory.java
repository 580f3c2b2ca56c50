/*
 * Builds the variable binding for a migration step's Groovy scripts. get collects the default
 * variables: a CURRENT_DATE string, a FUNCTION_NAME when the step has a module step, and one
 * helper object per function set, keyed by its variable name. It wraps them in a
 * MigrationGroovyBinding and then hands that binding back to each helper, so helpers and scripts
 * share the same variables. Subclasses can override the protected hooks to add function sets or
 * build a different functions context.
 */
package jaltenix.css.migration.groovy;

import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.metadata.cache.MetadataCache;
import jaltenix.css.core.metadata.migration.MigrationObject;
import jaltenix.css.migration.MigrationExecutionContext;
import jaltenix.css.migration.MigrationStep;
import jaltenix.css.migration.groovy.functions.MigrationCSVFunctions;
import jaltenix.css.migration.groovy.functions.MigrationFunctions;
import jaltenix.css.migration.groovy.functions.MigrationFunctionsContext;
import jaltenix.css.plugin.ExecutionContext;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MigrationGroovyBindingFactory<T extends CSSEnvironment>
{
  private static final FlexLogger LOG = FlexLogger.getLogger(MigrationGroovyBindingFactory.class.getName());
  private final MetadataCache mMetadataCache;
  private final ExecutionContext mExecutionContext;

  public MigrationGroovyBindingFactory(MetadataCache pMetadataCache, ExecutionContext pExecutionContext)
  {
    mMetadataCache = pMetadataCache;
    mExecutionContext = pExecutionContext;
  }

  public MigrationGroovyBinding get(MigrationStep pStep, MigrationObject pMigration, T pEnvironment)
  {
    Map<String, Object> defaults = getDefaultVariables(pStep, pMigration, pEnvironment);
    MigrationGroovyBinding out = new MigrationGroovyBinding(defaults);
    // The binding formats values inside the same map it was given, but helpers are not dates and
    // come back unchanged, so this loop still finds them.
    for (Map.Entry<String, Object> entry : defaults.entrySet())
    {
      if (entry.getValue() instanceof MigrationFunctions helper)
      {
        helper.setBinding(out);
      }
    }
    return out;
  }

  protected Map<String, Object> getDefaultVariables(MigrationStep pStep, MigrationObject pMigration,
      T pEnvironment)
  {
    final String methodName = "getDefaultVariables";
    LOG.logFinestEntering(methodName, pStep, pMigration, pEnvironment);
    MigrationFunctionsContext functionCtx = createFunctionsContext(pMigration, pEnvironment);
    List<MigrationFunctions> funcs = getFunctionSets(functionCtx);

    // Copied into a HashMap because Map.of is immutable: the puts below and entry.setValue in the
    // binding would otherwise throw UnsupportedOperationException.
    HashMap<String, Object> defaults = new HashMap<>(Map.of(
        "CURRENT_DATE", LocalDateTime.now().format(MigrationGroovyBinding.DEFAULT_DATE_FORMAT)));
    if ((pStep != null) && (pStep.getModuleStep() != null))
    {
      defaults.put("FUNCTION_NAME", pStep.getModuleStep().getFunctionName());
    }

    // Helpers are keyed by getVariableName, so two sets with the same name, or one named
    // CURRENT_DATE or FUNCTION_NAME, overwrite the earlier entry.
    funcs.forEach(helper -> defaults.put(helper.getVariableName(), helper));

    LOG.logFinestExiting(methodName, defaults);

    return defaults;
  }

  protected List<MigrationFunctions> getFunctionSets(MigrationFunctionsContext pContext)
  {
    // Returned as a mutable ArrayList, so an overriding method can add its own sets to the list it
    // gets from super.
    return new ArrayList<>(List.of(new MigrationCSVFunctions(pContext)));
  }

  protected MigrationFunctionsContext createFunctionsContext(MigrationObject pMigration, T pEnvironment)
  {
    MigrationFunctionsContext out = new MigrationFunctionsContext();
    out.setEnvironment(pEnvironment);
    out.setMigrationObject(pMigration);
    // The stored execution context must be a MigrationExecutionContext; any other type makes this
    // cast throw ClassCastException.
    out.setMigrationExecutionContext((MigrationExecutionContext) mExecutionContext);
    return out;
  }

  protected ExecutionContext getExecutionContext()
  {
    return mExecutionContext;
  }

  protected MetadataCache getMetadataCache()
  {
    return mMetadataCache;
  }
}
