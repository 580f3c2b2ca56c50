package jaltenix.css.plugin;

import jaltenix.css.core.metadata.cache.IMetadataSource;
import jaltenix.ff.common.core.exceptions.FlexCheckedException;

/**
 * Abstract Plugin Operation is a base class for all executable operations.
 * <br>It enforces the plugin implementation methods for common tasks.
 */
public abstract class AbstractPluginOperation<C extends ExecutionContext> {
    
    /**
     * Set once at construction and shared by all operation methods.
     */
    protected final C mExecutionContext;

    public AbstractPluginOperation(C pExecutionContext) {
        mExecutionContext = pExecutionContext;
    }

    /**
     * Returns the metadata source.
     * @return Metadata Source
     */
    protected abstract IMetadataSource getMetadataSource();
    
    /**
     * Executes the operation. Long running operations should periodically check
     * whether the operation has received an abort signal.
     * @return PluginResult
     * @throws FlexCheckedException
     */
    public abstract PluginResult execute() throws FlexCheckedException;
    
    protected C getExecutionContext() {
        return mExecutionContext;
    }

    /**
     * Returns whether an abort signal has been received.
     * 
     * @return boolean
     */
    protected boolean isAbortReceived() {
        // The flag is process-wide, set by the launcher when it finds the abort file, not per
        // operation.
        return SignalCache.singleton().isAbortSignal();
    }
    
    /**
     * Do cleanup operations when the execution is aborted.
     * 
     * @throws FlexCheckedException
     */
    protected void abort() throws FlexCheckedException {
        
    }
    
    /**
     * Do cleanup operations when the execution is completed (either success or fail).
     */
    public void cleanup() {
        
    }

    /**
     * Validates the operation inputs and parameters.
     * 
     * @throws FlexCheckedException
     */
    public abstract void validate() throws FlexCheckedException;
}
