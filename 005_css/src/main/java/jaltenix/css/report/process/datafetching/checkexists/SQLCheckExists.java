/*
 * Decides a check-exists condition through SQL by handing the configuration to the environment
 * passed to exists, not the one given at construction.
 */
package jaltenix.css.report.process.datafetching.checkexists;

import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.metadata.pojo.SQLCheckExistsConditionConfig;

public class SQLCheckExists extends CheckExists<SQLCheckExistsConditionConfig> {

    SQLCheckExists(SQLCheckExistsConditionConfig pConfig, CSSEnvironment pEnvironment) {
        super(pConfig, pEnvironment);
    }

    @Override
    public boolean exists(CSSEnvironment pCSSEnvironment) {
        return pCSSEnvironment.checkConditionExists(getConfig());
    }
}
