package jaltenix.css.model.execution.plugin.lifecycle;

import jaltenix.css.model.execution.plugin.PluginExecutionPlan;

/**
 * The lifecycle of the plan's end point; plugins run on this host.
 */
public class PluginExecutionLifecycleFactory {

    private PluginExecutionLifecycleFactory() {
    }

    public static PluginExecutionLifecycle getInstance(PluginExecutionPlan pPlan) {
        // Every plan gets a local lifecycle whatever its end point.
        return new LocalPluginExecutionLifecycle(pPlan);
    }
}
