/*
 * Holds what one plugin run needs: the server and plugin execution contexts, plugin code and
 * version, the class name of the operation implementation, and an endpoint. Callers fill it
 * through the setters. The local command and script generator read it to spawn and configure the
 * plugin process, and the stream loggers read it to tag output with the execution id.
 */
package jaltenix.css.model.execution.plugin;

import jaltenix.css.model.execution.endpoint.EndPoint;
import jaltenix.css.plugin.ExecutionContext;

/**
 * PluginExecutionPlan.java
 *
 * This is essentially a wrapper to capture information needed to
 * execute the plugin operation.
 */
public class PluginExecutionPlan {

    private ExecutionContext mServerExecutionContext;
    private ExecutionContext mPluginExecutionContext;
    /**
     * Created with the plan and final, so there is no setter. Callers change endpoint details on
     * the object returned by getEndPoint, which is the same instance on every call.
     */
    private final EndPoint mEndPoint = new EndPoint();
    private String mPluginCode;
    private String mPluginVersion;
    private String mPluginOpImplClazz;

    public ExecutionContext getServerExecutionContext() {
        return mServerExecutionContext;
    }

    public void setServerExecutionContext(final ExecutionContext pServerExecutionContext) {

        mServerExecutionContext = pServerExecutionContext;
    }

    public ExecutionContext getPluginExecutionContext() {
        return mPluginExecutionContext;
    }

    public void setPluginExecutionContext(final ExecutionContext pPluginExecutionContext) {
        mPluginExecutionContext = pPluginExecutionContext;
    }

    public String getPluginCode() {
        return mPluginCode;
    }

    public void setPluginCode(final String pPluginCode) {
        mPluginCode = pPluginCode;
    }

    public String getPluginVersion() {
        return mPluginVersion;
    }

    public void setPluginVersion(final String pPluginVersion) {
        mPluginVersion = pPluginVersion;
    }

    public String getPluginOpImplClazz() {
        return mPluginOpImplClazz;
    }

    public void setPluginOpImplClazz(final String pPluginOpImplClazz) {
        mPluginOpImplClazz = pPluginOpImplClazz;
    }

    public EndPoint getEndPoint() {
        return mEndPoint;
    }

    /**
     * The endpoint is left out of this text, and the implementation class is labelled
     * mPluginImplClazz rather than by its field name.
     */
    @Override
    public String toString() {
        return "PluginExecutionPlan{" +
                "mPluginCode='" + mPluginCode + '\'' +
                ", mPluginImplClazz='" + mPluginOpImplClazz + '\'' +
                ", mPluginExecutionContext=" + mPluginExecutionContext +
                ", mPluginVersion='" + mPluginVersion + '\'' +
                ", mServerExecutionContext=" + mServerExecutionContext +
                '}';
    }
}
