/*
 * Carries a plugin run's named outputs and an optional FlexCheckedException, and is Serializable.
 * The default outputs map is a ConcurrentHashMap, which rejects null keys and values; setOutputs
 * can replace it with any map, which then decides those rules.
 */
package jaltenix.css.plugin;

import jaltenix.ff.common.core.exceptions.FlexCheckedException;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PluginResult implements Serializable {

    private static final long serialVersionUID = -700882806004026803L;
    
    private FlexCheckedException mException;
    private Map<String, PropertyValue> mOutputs = new ConcurrentHashMap<>();

    public Map<String, PropertyValue> getOutputs() {
        return mOutputs;
    }

    public void setOutputs(Map<String, PropertyValue> pOutputs) {
        mOutputs = pOutputs;
    }
    
    public FlexCheckedException getException() {
        return mException;
    }
    
    public void setException(FlexCheckedException pException) {
        mException = pException;
    }

    @Override
    public String toString() {
        return "PluginResult{" + "mException=" + mException + ", mOutputs=" + mOutputs + '}';
    }
}
