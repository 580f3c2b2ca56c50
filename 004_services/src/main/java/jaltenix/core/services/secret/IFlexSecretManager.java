package jaltenix.core.services.secret;

import jaltenix.ff.common.core.exceptions.FlexCheckedException;

/**
 * The secret manager an application registers with {@link FlexSecretManagerFactory}.
 */
public interface IFlexSecretManager {

    /**
     * The values stored for a credential.
     */
    Secret getSecret(Long pCredentialId) throws FlexCheckedException;
}
