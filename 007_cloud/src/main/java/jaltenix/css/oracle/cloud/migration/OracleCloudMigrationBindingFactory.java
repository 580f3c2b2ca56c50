/*
 * Builds the Groovy bindings for Oracle Cloud steps by taking the base factory's function sets and
 * adding MigrationOracleCloudFunctions for the same context.
 */
package jaltenix.css.oracle.cloud.migration;

import jaltenix.css.core.metadata.cache.MetadataCache;
import jaltenix.css.migration.MigrationExecutionContext;
import jaltenix.css.migration.groovy.MigrationGroovyBindingFactory;
import jaltenix.css.migration.groovy.functions.MigrationFunctions;
import jaltenix.css.migration.groovy.functions.MigrationFunctionsContext;
import jaltenix.css.oracle.cloud.environment.OracleCloudEnvironment;

import java.util.List;

/**
 * Adds the Oracle Cloud functions, bound as COMMON, to the function sets of every step binding.
 */
public class OracleCloudMigrationBindingFactory extends MigrationGroovyBindingFactory<OracleCloudEnvironment> {

    public OracleCloudMigrationBindingFactory(MetadataCache pMetadataCache, MigrationExecutionContext pExecutionContext) {
        super(pMetadataCache, pExecutionContext);
    }

    @Override
    protected List<MigrationFunctions> getFunctionSets(MigrationFunctionsContext pContext) {
        // The base list is changed in place, so it must be mutable. The Oracle Cloud set is added
        // last, after every base set.
        List<MigrationFunctions> functionSets = super.getFunctionSets(pContext);
        functionSets.add(new MigrationOracleCloudFunctions(pContext));
        return functionSets;
    }
}
