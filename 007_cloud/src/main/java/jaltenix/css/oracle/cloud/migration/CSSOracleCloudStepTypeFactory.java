/*
 * Chooses the step type object for a migration step by its migration type. BROWSER, CSV and
 * HCM_DATA_FILE get the Oracle Cloud classes. Each of these is built from the same environment,
 * binding, migration object, execution context and instrumentation list, and any other type is
 * passed to the base factory.
 */
package jaltenix.css.oracle.cloud.migration;

import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.metadata.migration.MigrationObject;
import jaltenix.css.migration.MigrationExecutionContext;
import jaltenix.css.migration.groovy.MigrationGroovyBinding;
import jaltenix.css.migration.instrumentation.IMigrationStepInstrumentation;
import jaltenix.css.migration.type.MigrationStepType;
import jaltenix.css.migration.type.MigrationStepTypeFactory;
import jaltenix.css.oracle.cloud.migration.impl.browser.OracleCloudMigrationStepTypeBrowser;
import jaltenix.css.oracle.cloud.migration.impl.csv.OracleCloudMigrationStepTypeCSV;
import jaltenix.css.oracle.cloud.migration.impl.hcmdatafile.OracleCloudHCMDataFileMigration;

import java.util.List;

/**
 * Step types of the Oracle Cloud plugin: browser steps through the Oracle Cloud screens, setup
 * CSV file imports and HCM data file loads. Other types are left to the base factory.
 */
public class CSSOracleCloudStepTypeFactory extends MigrationStepTypeFactory {

   @Override
   public MigrationStepType get(MigrationObject pMigration, CSSEnvironment pEnvironment, MigrationGroovyBinding pGroovyBinding, MigrationExecutionContext pExecutionContext, List<IMigrationStepInstrumentation> pInstrumentation) {
      // Matching is exact and case sensitive, so a type of csv goes to the base factory. A switch
      // on a null String throws NullPointerException, so a step without a migration type fails
      // here before the base factory is reached.
      return switch (pMigration.getMigrationType()) {
         case "BROWSER" -> new OracleCloudMigrationStepTypeBrowser(pEnvironment, pGroovyBinding, pMigration, pExecutionContext, pInstrumentation);
         case "CSV" -> new OracleCloudMigrationStepTypeCSV(pEnvironment, pGroovyBinding, pMigration, pExecutionContext, pInstrumentation);
         case "HCM_DATA_FILE" -> new OracleCloudHCMDataFileMigration(pEnvironment, pGroovyBinding, pMigration, pExecutionContext, pInstrumentation);
         // Any type not listed above, including types the base factory may not know, is decided by
         // super.get.
         default -> super.get(pMigration, pEnvironment, pGroovyBinding, pExecutionContext, pInstrumentation);
      };
   }
}
