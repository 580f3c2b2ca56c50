/*
 * Extends the environment holder with a property map whose values are Serializable.
 */
package jaltenix.css.model.pojo;

import jaltenix.css.model.utils.CSSCommonUtils;

import java.io.Serializable;
import java.util.Map;

/**
 * An environment with its connection properties, secrets resolved.
 */
public class EnvironmentWithProperties extends EnvironmentDataObject {

    private static final long serialVersionUID = 1L;

    private Map<String, Serializable> mProperties;

    /**
     * Only the environment fields are copied, via copyProperties. The map stays null until
     * setProperties is called.
     */
    public EnvironmentWithProperties(EnvironmentDataObject pEnvironmentDataObject) {
        CSSCommonUtils.copyProperties(this, pEnvironmentDataObject);
    }

    public Map<String, Serializable> getProperties() {
        return mProperties;
    }

    public void setProperties(Map<String, Serializable> pProperties) {
        mProperties = pProperties;
    }
}
