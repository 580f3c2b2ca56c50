/*
 * Two security object types, credential and credential store, each with a code, a display name and
 * an empty third argument.
 */
package jaltenix.core.credential;

import jaltenix.core.services.security.FlexSecurityObjectType;

/**
 * Constants of the credential store.
 */
public class FlexCoreCredentialConstants {

    public static final FlexSecurityObjectType SECURITY_OBJECT_TYPE_CREDENTIAL = new FlexSecurityObjectType("CREDENTIAL", "Credential", "");
    public static final FlexSecurityObjectType SECURITY_OBJECT_TYPE_CREDENTIALSTORE = new FlexSecurityObjectType("CREDENTIALSTORE", "Credential Store", "");
}
