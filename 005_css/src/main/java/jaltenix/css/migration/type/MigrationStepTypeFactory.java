package jaltenix.css.migration.type;

import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.metadata.migration.MigrationObject;
import jaltenix.css.migration.MigrationExecutionContext;
import jaltenix.css.migration.groovy.MigrationGroovyBinding;
import jaltenix.css.migration.instrumentation.IMigrationStepInstrumentation;
import jaltenix.css.migration.type.impl.MigrationStepTypeBrowser;

import java.util.List;

/**
 * Factory class for creating step type instances based on migration type.
 */
public class MigrationStepTypeFactory {

   /**
    * Creates a step type instance for the given migration type.
    *
    * @param pMigration the migration object containing the migration type
    * @param pEnvironment the source environment
    * @param pGroovyBinding the groovy binding for script execution
    * @param pExecutionContext migration execution context
    * @param pInstrumentation the instrumentation for logging and tracking
    * @return a new instance of the appropriate step type implementation
    * @throws IllegalArgumentException if migration type has no implementation
    */
   public MigrationStepType get(MigrationObject pMigration, CSSEnvironment pEnvironment, MigrationGroovyBinding pGroovyBinding, MigrationExecutionContext pExecutionContext, List<IMigrationStepInstrumentation> pInstrumentation) {
      // Chooses the step type implementation by migration type; only "BROWSER" is supported, and
      // any other type throws.
      return switch (pMigration.getMigrationType()) {
         case "BROWSER" -> new MigrationStepTypeBrowser(pEnvironment, pGroovyBinding, pMigration, pExecutionContext, pInstrumentation);
         default -> throw new IllegalArgumentException(String.format("Migration Type %s has no implementation", pMigration.getMigrationType()));
      };
   }
}
