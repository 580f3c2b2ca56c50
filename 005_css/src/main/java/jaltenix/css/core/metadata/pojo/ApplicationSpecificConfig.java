/*
 * Holds one configuration entry made of a type string and a list of code/value parameters; the
 * setters store what they are given and the getters return it unchanged.
 */
package jaltenix.css.core.metadata.pojo;

import java.io.Serial;
import java.io.Serializable;
import java.util.List;

public class ApplicationSpecificConfig implements Serializable {
    @Serial
    private static final long serialVersionUID = -3609931400866102607L;
    private String mType;
    private List<CSSCodeValue> mParameters;

    public String getType() {
        return mType;
    }

    public void setType(String pType) {
        mType = pType;
    }

    public List<CSSCodeValue> getParameters() {
        return mParameters;
    }

    public void setParameters(List<CSSCodeValue> pParameters) {
        mParameters = pParameters;
    }

    @Override
    public String toString() {
        // The parameter list is printed through each CSSCodeValue's own toString, so each
        // parameter shows its code and value.
        return "ApplicationSpecificConfig{" +
                "mType=" + mType +
                ", mParameters=" + mParameters +
                '}';
    }
}
