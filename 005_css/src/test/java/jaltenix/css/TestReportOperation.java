/*
 * Binds the report pipeline to test doubles. Each data source input becomes a TestEnvironment with
 * its name and properties, metadata comes from a new TestMetadata, and validation accepts any
 * input. Tests hand this class's name to PluginWorker.
 */
package jaltenix.css;

import jaltenix.css.core.metadata.cache.IMetadataSource;
import jaltenix.css.plugin.input.PluginDataSourceInput;
import jaltenix.css.report.ReportExecutionContext;
import jaltenix.css.report.ReportPluginOperation;

/**
 * A report operation over {@link TestEnvironment}s and {@link TestMetadata}, as a plugin names one.
 */
public class TestReportOperation extends ReportPluginOperation<TestEnvironment> {

    public TestReportOperation(ReportExecutionContext pExecutionContext) {
        super(pExecutionContext);
    }

    @Override
    protected TestEnvironment createDataSource(PluginDataSourceInput pDataSourceInput) {
        // The name passed here is the key TestEnvironment uses for its rows and recorded SQL.
        return new TestEnvironment(pDataSourceInput.getName(), pDataSourceInput.getProperties());
    }

    @Override
    protected IMetadataSource getMetadataSource() {
        return new TestMetadata();
    }

    @Override
    public void validate() {
    }
}
