/*
 * Supplies the Oracle EBS parts of a report plugin operation: a metadata source, an environment
 * built from a plugin data source input, and the class of run-option resolver to use. These
 * overrides fill hooks declared by ReportPluginOperation, and validate performs no checks and
 * never throws.
 */
package jaltenix.css.oracle.ebs;

import jaltenix.css.core.metadata.cache.IMetadataSource;
import jaltenix.css.oracle.ebs.environment.OracleEBSEnvironment;
import jaltenix.css.oracle.ebs.metadata.OracleEBSMetadataSource;
import jaltenix.css.oracle.ebs.runoption.OracleEBSRunOptionResolver;
import jaltenix.css.plugin.input.PluginDataSourceInput;
import jaltenix.css.report.ReportExecutionContext;
import jaltenix.css.report.ReportPluginOperation;
import jaltenix.css.report.orchestration.RunOptionResolver;
import jaltenix.ff.common.core.exceptions.FlexCheckedException;
import jaltenix.ff.common.core.logging.FlexLogger;

public class CSSOracleEBSReportOperation extends ReportPluginOperation<OracleEBSEnvironment> {
	
	
	
	private static final FlexLogger LOG = FlexLogger.getLogger(CSSOracleEBSReportOperation.class.getName());
	
	public CSSOracleEBSReportOperation(ReportExecutionContext pExecutionContext) {
		super(pExecutionContext);
	}

	
	@Override
	protected IMetadataSource getMetadataSource() {
		// A new metadata source is built on each call, so no instance is shared between calls
		// here.
		return new OracleEBSMetadataSource();
	}
    
    @Override
	public void validate() throws FlexCheckedException {
	}

    @Override
    protected OracleEBSEnvironment createDataSource(PluginDataSourceInput pPluginSource) {
        // Only the input's name and properties reach the environment.
        return new OracleEBSEnvironment(pPluginSource.getName(), pPluginSource.getProperties());
    }

	@Override
	protected Class<? extends RunOptionResolver> getRunOptionResolverImplClass() {
		return OracleEBSRunOptionResolver.class;
	}
}
