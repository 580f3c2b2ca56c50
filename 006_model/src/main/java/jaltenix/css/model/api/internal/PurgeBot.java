/*
 * Runs the work-folder purge under the application root on the periodic runner.
 */
package jaltenix.css.model.api.internal;

import jaltenix.core.dataaccess.api.internal.PeriodicTaskRunner;
import jaltenix.css.model.CSSServer;
import jaltenix.css.model.execution.plugin.lifecycle.PluginExecutionLifecycle;

/**
 * Purges the old execution work folders of the server every six hours.
 */
public class PurgeBot extends PeriodicTaskRunner {

    private static final PurgeBot sSingleton = new PurgeBot();

    private PurgeBot() {
        // 6 × 60 × 60 × 1000 = 21,600,000 ms, so six hours between runs.
        super(6L * 60 * 60 * 1000);
    }

    public static PurgeBot singleton() {
        return sSingleton;
    }

    @Override
    protected void periodicTaskInvoke0() {
        PluginExecutionLifecycle.purgeWorkDirectory(CSSServer.singleton().getApplicationRootDirectory());
    }
}
