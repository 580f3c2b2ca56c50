package jaltenix.css.model.security;

import jaltenix.core.credential.FlexCoreCredentialConstants;
import jaltenix.core.security.FlexCoreSecurityServicesConstants;
import jaltenix.core.services.FlexCoreServicesConstants;
import jaltenix.core.services.security.FlexSecurityObjectType;

/**
 * Defines a CSS specific enum that consolidates and centralizes security object types.
 */
public enum CSSSecurityObjectType {
    /**
     * The second argument says whether GraphQL reads are allowed for this type; it is independent
     * of which constants class the wrapped type comes from.
     */
    ADMINOPERATIONS(CSSSecurityConstants.SECURITY_OBJECT_TYPE_ADMIN_OPERATIONS, false),
    CREDENTIAL(FlexCoreCredentialConstants.SECURITY_OBJECT_TYPE_CREDENTIAL, true),
    CREDENTIALSTORE (FlexCoreCredentialConstants.SECURITY_OBJECT_TYPE_CREDENTIALSTORE, true),
    ENVIRONMENT(CSSSecurityConstants.SECURITY_OBJECT_TYPE_ENVIRONMENT, false),
    GROUP(FlexCoreSecurityServicesConstants.SECURITY_OBJECT_TYPE_GROUP, true),
    LICENSE(CSSSecurityConstants.SECURITY_OBJECT_TYPE_LICENSE, false),
    MODULE(CSSSecurityConstants.SECURITY_OBJECT_TYPE_MODULE, false),
    PLAN(CSSSecurityConstants.SECURITY_OBJECT_TYPE_PLAN, false),
    PLUGIN(CSSSecurityConstants.SECURITY_OBJECT_TYPE_PLUGIN, true),
    PROCESS_DEFINITION(CSSSecurityConstants.SECURITY_OBJECT_TYPE_PROCESS_DEFINITION, false),
    REALM(FlexCoreSecurityServicesConstants.SECURITY_OBJECT_TYPE_REALM, false),
    /**
     * Constants mix types defined here with types from core credential, security and services
     * constants, so this enum is the one place listing every type this module handles.
     */
    USER(FlexCoreSecurityServicesConstants.SECURITY_OBJECT_TYPE_USER, true),
    SYSTEMSETTINGS(FlexCoreServicesConstants.SECURITY_OBJECT_TYPE_SYSTEMSETTINGS, false);

    private final FlexSecurityObjectType mFlexSecurityObjectType;
    private final boolean mGraphqlReadAllowed;

    /**
     * Constructor
     * @param pFlexSecurityObjectType fss type
     * @param pGraphqlReadAllowed for read purposes
     */
    CSSSecurityObjectType(FlexSecurityObjectType pFlexSecurityObjectType, boolean pGraphqlReadAllowed) {
        mFlexSecurityObjectType = pFlexSecurityObjectType;
        mGraphqlReadAllowed = pGraphqlReadAllowed;
    }

    /**
     * getter
     * @return the underlying security object type
     */
    public FlexSecurityObjectType getFlexSecurityObjectType() {
        return mFlexSecurityObjectType;
    }

    /**
     * getter
     * @return is graphql allowed
     */
    public boolean isGraphqlReadAllowed() { return mGraphqlReadAllowed; }


    /**
     * Looks up the constant with the given name; returns null if none matches.
     */
    public static CSSSecurityObjectType getInstance(String pType){
        // Matching is on the exact, case-sensitive enum name, not the wrapped type's code or
        // display name; a lowercase or display-name argument finds nothing.
        for(CSSSecurityObjectType t:CSSSecurityObjectType.values()) {
            if (t.name().equals(pType))
                return t;
        }
        // Null for no match, including a null argument, so callers must check the result before
        // use.
        return null;
    }
}
