/*
 * Reads the property rows stored for one environment and folds them into a map from property code
 * to value, in the caller's transaction. A row that points at a credential is resolved through the
 * secret manager, and the credential's values map takes the place of the single stored value.
 */
package jaltenix.css.model.jdbc;

import jaltenix.core.dataaccess.jdbc.FlexDBAccess;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.css.model.jdbc.entities.EnvironmentPropertyDBRow;
import jaltenix.css.model.secret.CSSSecretManager;
import jaltenix.ff.common.core.exceptions.FlexCheckedException;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the connection properties of environments.
 */
public class EnvironmentPropertyDBAccess extends FlexDBAccess {

    public EnvironmentPropertyDBAccess(FlexTransaction pTransaction) {
        super(pTransaction);
    }

    public List<EnvironmentPropertyDBRow> getEnvironmentPropertyDBRowsByEnvironmentId(Long pEnvironmentId) throws SQLException {
        FlexDBQueryCriteria criteria = EnvironmentPropertyDBRow.getTableDef().createQueryCriteria();
        criteria.andEqual(EnvironmentPropertyDBRow.ENVIRONMENTID_INDEX, pEnvironmentId);
        return EnvironmentPropertyDBRow.getTableDef().selectAll(getTransaction(), criteria);
    }

    /**
     * The property values by code; a property held in a credential gives the credential's values.
     */
    public Map<String, Serializable> getEnvironmentPropertyValues(Long pEnvironmentId) throws SQLException, FlexCheckedException {
        // A new map is built on each call; an environment with no rows gives an empty map.
        Map<String, Serializable> values = new HashMap<>();
        for (EnvironmentPropertyDBRow row : getEnvironmentPropertyDBRowsByEnvironmentId(pEnvironmentId)) {
            // A credential id takes precedence, so the row's own property value is not read at all
            // for such a row.
            if (row.getCredentialId() != null) {
                // putAll may add several entries and overwrites any earlier entry with the same
                // key, so on a duplicate code the row processed last wins.
                values.putAll(new CSSSecretManager().getSecret(row.getCredentialId()).getSecretValuesMap(row.getPropertyCode()));
            } else {
                values.put(row.getPropertyCode(), row.getPropertyValue());
            }
        }
        return values;
    }
}
