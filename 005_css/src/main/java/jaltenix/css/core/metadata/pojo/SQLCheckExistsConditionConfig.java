/*
 * Holds the three names of a data dictionary lookup, set through its setters and never checked
 * here.
 */
package jaltenix.css.core.metadata.pojo;

import java.io.Serializable;

/**
 * A check-exists condition answered by the environment's data dictionary: does the object (and,
 * when given, its property) exist.
 */
public class SQLCheckExistsConditionConfig implements Serializable {

    private static final long serialVersionUID = -1150683312570346411L;

    /**
     * Schema owning the object; together with the object name, it identifies what is looked up.
     */
    private String mSchema;
    private String mObjectName;
    /**
     * Null when only the object's existence matters.
     */
    private String mPropertyName;

    public String getSchema() {
        return mSchema;
    }

    public void setSchema(String pSchema) {
        mSchema = pSchema;
    }

    public String getObjectName() {
        return mObjectName;
    }

    public void setObjectName(String pObjectName) {
        mObjectName = pObjectName;
    }

    public String getPropertyName() {
        return mPropertyName;
    }

    public void setPropertyName(String pPropertyName) {
        mPropertyName = pPropertyName;
    }

    @Override
    public String toString() {
        // Lists all three names, printing an unset one as null.
        return "SQLCheckExistsConditionConfig{" +
                "mSchema=" + mSchema +
                ", mObjectName=" + mObjectName +
                ", mPropertyName=" + mPropertyName +
                '}';
    }
}
