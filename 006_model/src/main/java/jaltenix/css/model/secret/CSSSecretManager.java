/*
 * Builds a Secret for a credential id by reading every credential input row with that id inside
 * one CSSAPITransaction and turning each row's name and value into a CredentialValue. The
 * transaction is closed before the emptiness check, and an unknown id or a credential without
 * inputs ends in a FlexCheckedException instead of an empty Secret.
 */
package jaltenix.css.model.secret;

import jaltenix.core.credential.jdbc.entities.CredentialInputDBRow;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.services.secret.IFlexSecretManager;
import jaltenix.core.services.secret.Secret;
import jaltenix.css.model.api.CSSAPITransaction;
import jaltenix.fd.model.integration.credstore.CredentialValue;
import jaltenix.ff.common.core.exceptions.FlexCheckedException;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the values of a credential from the credential inputs of the repository.
 */
public class CSSSecretManager implements IFlexSecretManager {

    private static final String CLZ_NAM = CSSSecretManager.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    @Override
    public Secret getSecret(Long pCredentialId) throws FlexCheckedException {
        final String methodName = "getSecret";
        LOG.logFinerEntering(methodName, pCredentialId);
        List<CredentialValue> values = new ArrayList<>();
        // try-with-resources closes the transaction even when the query throws; an SQLException is
        // then wrapped as a FlexCheckedException below.
        try (CSSAPITransaction transaction = new CSSAPITransaction(methodName)) {
            FlexDBQueryCriteria criteria = CredentialInputDBRow.getTableDef().createQueryCriteria();
            criteria.andEqual(CredentialInputDBRow.CREDENTIALID_INDEX, pCredentialId);
            for (CredentialInputDBRow row : CredentialInputDBRow.getTableDef().selectAll(transaction, criteria)) {
                // Values keep the order selectAll returns; no sorting or de-duplication of input
                // names happens here.
                values.add(new CredentialValue(row.getInputName(), row.getInputValue()));
            }
        } catch (SQLException e) {
            throw new FlexCheckedException(e);
        }
        // Raised after the transaction has closed, so no database resource is held while the
        // exception propagates.
        if (values.isEmpty()) {
            throw new FlexCheckedException("No values for credential " + pCredentialId);
        }
        LOG.logFinerExiting(methodName);
        return new Secret(values);
    }
}
