/*
 * Overrides the seeded-data factory so that the resolver's seeded-data options use
 * OracleEBSSeededDataOptions, which is built from the same run options and context.
 */
package jaltenix.css.oracle.ebs.runoption;

import jaltenix.css.report.orchestration.RunOptionEnum;
import jaltenix.css.report.orchestration.RunOptionResolver;
import jaltenix.css.report.runoption.RunOptionContext;
import jaltenix.css.report.runoption.options.SeededDataOptions;

import java.io.Serializable;
import java.util.Map;

public class OracleEBSRunOptionResolver extends RunOptionResolver {
    @Override
    protected SeededDataOptions getSeededDataOptions(Map<RunOptionEnum, Serializable> runOptions, RunOptionContext pContext) {
        return new OracleEBSSeededDataOptions(runOptions, pContext);
    }
}
