/*
 * Holds what a report run needs beyond the base execution context: the plugin process input and
 * the output title, both plain settable fields read by the report operation. The operation code is
 * fixed to REPORT.
 */
package jaltenix.css.report;

import jaltenix.css.plugin.ExecutionContext;
import jaltenix.css.plugin.input.PluginProcessInput;

public class ReportExecutionContext extends ExecutionContext {
    private static final long serialVersionUID = -960775223995995830L;
    private String mOutputTitle;
    private PluginProcessInput mPluginProcessInput;

    public PluginProcessInput getPluginProcessInput() {
        return mPluginProcessInput;
    }
    public void setPluginProcessInput(PluginProcessInput pPluginProcessInput) {
        mPluginProcessInput = pPluginProcessInput;
    }

    public String getOutputTitle() {
        return mOutputTitle;
    }
    public void setOutputTitle(String pOutputTitle) {
        mOutputTitle = pOutputTitle;
    }

    @Override
    public String getOperationCode() {
        return "REPORT";
    }
}
