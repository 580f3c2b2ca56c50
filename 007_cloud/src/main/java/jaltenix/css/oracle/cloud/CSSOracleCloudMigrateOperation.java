/*
 * Wires the Oracle Cloud pieces into the generic migration operation. The base class receives the
 * execution context, and this subclass supplies a new environment built from a data source's name
 * and properties, plus the metadata source, the step type factory and the Groovy binding factory.
 * The binding factory is given this operation's metadata cache and execution context, so it works
 * against state held by the base class.
 */
package jaltenix.css.oracle.cloud;

import jaltenix.css.core.metadata.cache.IMetadataSource;
import jaltenix.css.migration.MigrationExecutionContext;
import jaltenix.css.migration.MigrationPluginOperation;
import jaltenix.css.migration.groovy.MigrationGroovyBindingFactory;
import jaltenix.css.migration.type.MigrationStepTypeFactory;
import jaltenix.css.oracle.cloud.environment.OracleCloudEnvironment;
import jaltenix.css.oracle.cloud.metadata.OracleCloudMetadataSource;
import jaltenix.css.oracle.cloud.migration.CSSOracleCloudStepTypeFactory;
import jaltenix.css.oracle.cloud.migration.OracleCloudMigrationBindingFactory;
import jaltenix.css.plugin.input.PluginDataSourceInput;
import jaltenix.ff.common.core.exceptions.FlexCheckedException;

public class CSSOracleCloudMigrateOperation extends MigrationPluginOperation<OracleCloudEnvironment> {

    public CSSOracleCloudMigrateOperation(MigrationExecutionContext pExecutionContext) {
        super(pExecutionContext);
    }

    @Override
    protected OracleCloudEnvironment createEnvironment(PluginDataSourceInput pPluginSource) {
        // Each call builds a fresh environment keyed by the data source name, with the source's
        // properties passed through as given.
        return new OracleCloudEnvironment(pPluginSource.getName(), pPluginSource.getProperties());
    }

    protected IMetadataSource getMetadataSource() {
        return new OracleCloudMetadataSource();
    }

    /**
     * The body is empty and throws nothing, so validation never fails for this operation.
     */
    public void validate() throws FlexCheckedException {
    }

    protected MigrationStepTypeFactory getStepTypeFactory() {
        return new CSSOracleCloudStepTypeFactory();
    }

    protected MigrationGroovyBindingFactory<OracleCloudEnvironment> getGroovyBindingFactory() {
        // A new factory is created on each call, bound to the current metadata cache and execution
        // context.
        return new OracleCloudMigrationBindingFactory(this.getMetadataCache(), this.getExecutionContext());
    }

}
