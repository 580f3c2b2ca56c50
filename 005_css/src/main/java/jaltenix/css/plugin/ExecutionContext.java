/*
 * Holds the settings of one plugin execution in mutable fields: request and execution ids,
 * requester, plugin version, data sources, root directories and an internal key. Standard
 * subdirectory paths are derived by joining a root directory with the path separator, so the root
 * must be set before these getters are called. Subclasses supply only the operation code, and
 * clone gives a shallow copy.
 */
package jaltenix.css.plugin;

import jaltenix.css.plugin.input.PluginDataSourceInput;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public abstract class ExecutionContext implements Serializable, Cloneable {

    private static final long serialVersionUID = 6875636600496993201L;

    private Long mRequestId;
    private String mRequestName;
    private Long mExecutionId;
    private String mRequestedBy;
    private Long mPluginVersionId;
    private List<PluginDataSourceInput> mDataSources;
    private String mApplicationRootDirectory;
    private String mExecutionRootDirectory;
    /**
     * Defaults to the separator of the JVM that creates the instance; every derived path uses this
     * field, so changing it changes all of them.
     */
    private String mPathSeparator = File.separator;
    private String mCssVersion;
    private String mPluginVersion;
    private String mExecInternalKey;

    public ExecutionContext() {
        super();
    }

    public Long getExecutionId() {
        return mExecutionId;
    }

    public void setExecutionId(Long pExecutionId) {
        mExecutionId = pExecutionId;
    }

    public Long getRequestId() {
        return mRequestId;
    }

    public void setRequestId(Long pRequestId) {
        mRequestId = pRequestId;
    }
    
    public String getRequestedBy() {
        return mRequestedBy;
    }

    public void setRequestedBy(String pRequestedBy) {
        mRequestedBy = pRequestedBy;
    }

    public String getApplicationRootDirectory() {
        return mApplicationRootDirectory;
    }

    public void setApplicationRootDirectory(String pApplicationRootDirectory) {
        mApplicationRootDirectory = pApplicationRootDirectory;
    }

    public String getExecutionRootDirectory() {
        return mExecutionRootDirectory;
    }

    public void setExecutionRootDirectory(String pExecutionRootDirectory) {
        mExecutionRootDirectory = pExecutionRootDirectory;
    }

    public String getPathSeparator() {
        return mPathSeparator;
    }

    public void setPathSeparator(String pPathSeparator) {
        mPathSeparator = pPathSeparator;
    }
    
    public String getInternalDirectory() {
        // With root "/run/7" and separator "/", this gives "/run/7/internal"; with no root set,
        // string concatenation gives "null/internal".
        return getExecutionRootDirectory() + getPathSeparator() + "internal";
    }
    
    public String getTempDirectory() {
        return getExecutionRootDirectory() + getPathSeparator() + "temp";
    }
    
    public String getInputDirectory() {
        return getExecutionRootDirectory() + getPathSeparator() + "input";
    }
    
    public String getOutputDirectory() {
        return getExecutionRootDirectory() + getPathSeparator() + "output";
    }
    
    public String getPluginVersionDirectory(String pPluginCode, String pPluginVersion) {
        // For example, root "/app", code "p1" and version "2" give "/app/plugins/p1/2".
        return getApplicationRootDirectory() + getPathSeparator() + "plugins" + getPathSeparator() + pPluginCode + getPathSeparator() + pPluginVersion;
    }
    
    public abstract String getOperationCode();
    
    @Override
    public ExecutionContext clone() {
        try {
            // Object.clone copies field references, so the clone shares the same data-source list
            // with the original.
            return (ExecutionContext) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot be reached, because the class implements Cloneable.
            throw new AssertionError();
        }
    }
    
    public Long getPluginVersionId() {
        return mPluginVersionId;
    }
    
    public void setPluginVersionId(Long pPluginVersionId) {
        mPluginVersionId = pPluginVersionId;
    }
    
    public List<PluginDataSourceInput> getDataSources() {
        return mDataSources;
    }
    
    public void setDataSources(List<PluginDataSourceInput> pDataSources) {
        mDataSources = pDataSources;
    }

    @Override
    public String toString() {
        // Only the ids, requester, root directories and separator are printed; request name,
        // versions, data sources and the internal key are left out.
        return "ExecutionContext{" + "mApplicationRootDirectory='" + mApplicationRootDirectory + '\'' + ", mRequestId=" + mRequestId + ", mExecutionId=" + mExecutionId + ", mRequestedBy='" + mRequestedBy + '\'' + ", mPluginVersionId=" + mPluginVersionId + ", mExecutionRootDirectory='" + mExecutionRootDirectory + '\'' + ", mPathSeparator='" + mPathSeparator + '\'' + '}';
    }

    public String getCssVersion() {
        return mCssVersion;
    }

    public void setCssVersion(String pCssVersion) {
        mCssVersion = pCssVersion;
    }

    public String getPluginVersion() {
        return mPluginVersion;
    }

    public void setPluginVersion(String pPluginVersion) {
        mPluginVersion = pPluginVersion;
    }

    public String getRequestName() {
        return mRequestName;
    }

    public void setRequestName(String pRequestName) {
        mRequestName = pRequestName;
    }
    
    public String getExecInternalKey() {
        return mExecInternalKey;
    }
    
    public void setExecInternalKey(String pExecInternalKey) {
        mExecInternalKey = pExecInternalKey;
    }
}
