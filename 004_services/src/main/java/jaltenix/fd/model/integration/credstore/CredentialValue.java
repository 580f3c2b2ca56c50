package jaltenix.fd.model.integration.credstore;

import java.io.Serializable;

/**
 * One named value of a stored credential.
 */
public class CredentialValue implements Serializable {

    /**
     * Name and value are final and set only here, so an instance never changes after construction.
     */
    private static final long serialVersionUID = 1L;

    private final String mName;
    private final String mValue;

    /**
     * Either argument may be null; it is kept as given.
     */
    public CredentialValue(String pName, String pValue) {
        mName = pName;
        mValue = pValue;
    }

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }

    @Override
    public String toString() {
        // The value is secret and never printed.
        return "CredentialValue{" + mName + "}";
    }
}
