package jaltenix.core.services.secret;

import jaltenix.fd.model.integration.credstore.CredentialValue;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The values of one credential.
 */
public class Secret implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<CredentialValue> mValues;

    public Secret(List<CredentialValue> pValues) {
        // The list is kept, not copied, and must not be null: getSecretValuesMap calls size() on
        // it.
        mValues = pValues;
    }

    public List<CredentialValue> getValues() {
        return mValues;
    }

    /**
     * The values keyed for the property that uses the credential: a single value under the
     * property code, several values under their own names.
     */
    public Map<String, Serializable> getSecretValuesMap(String pPropertyCode) {
        Map<String, Serializable> map = new HashMap<>();
        // A single value goes under the property code whatever its name. Values named user and
        // password give {user=…, password=…}. With duplicate names the later one wins; an empty
        // list gives an empty map.
        if (mValues.size() == 1) {
            map.put(pPropertyCode, mValues.get(0).getValue());
        } else {
            for (CredentialValue value : mValues) {
                map.put(value.getName(), value.getValue());
            }
        }
        return map;
    }
}
