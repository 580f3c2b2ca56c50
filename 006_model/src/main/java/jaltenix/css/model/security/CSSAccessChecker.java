package jaltenix.css.model.security;

import jaltenix.core.dataaccess.exceptions.FlexSecurityViolationException;
import jaltenix.core.services.security.FlexAccessChecker;
import jaltenix.core.services.security.FlexSecurityManagerFactory;
import jaltenix.core.services.security.FlexSecurityObjectType;

/**
 * Provides methods to check the Report and Migrate security policies on an object.
 */

public class CSSAccessChecker extends FlexAccessChecker {
    /**
     * Checks if a security policy for Report permission exists on the provided object
     *
     * @param pObjectType the type of object to check, must coincide with a {@link CSSSecurityObjectType}
     * @param pObjectId   the object instance to check for permission, might be null if policy is global.
     */
    public static void checkReportAccess(FlexSecurityObjectType pObjectType, Long pObjectId) {
        // The check asks the security manager by the type's code and the REPORT action code, so
        // the type passed in must carry the code the stored policies were saved under. A null
        // object id is passed through unchanged, which is how a global policy is asked for.
        boolean permitted = FlexSecurityManagerFactory.getInstance().isActionPermitted(pObjectType.getCode(), CSSSecurityConstants.REPORT_ACTION_TYPE.getCode(), pObjectId);
        if (!permitted) {
            // Denial is reported by throwing, never by a return value; callers that continue past
            // this call have been permitted. The type name and id fill the message arguments.
            throw new FlexSecurityViolationException("CSSML-98600", new Object[]{pObjectType.getName(), pObjectId});
        }
    }

    /**
     * Checks if a security policy for Migrate permission exists on the provided object
     *
     * @param pObjectType the type of object to check, must coincide with a {@link CSSSecurityObjectType}
     * @param pObjectId   the object instance to check for permission, might be null if policy is global.
     */
    public static void checkMigrateAccess(FlexSecurityObjectType pObjectType, Long pObjectId) {
        // Same lookup as the report check, with the MIGRATE action code instead.
        boolean permitted = FlexSecurityManagerFactory.getInstance().isActionPermitted(pObjectType.getCode(), CSSSecurityConstants.MIGRATE_ACTION_TYPE.getCode(), pObjectId);
        if (!permitted) {
            // A separate message key from the report check, so the two denials can be told apart
            // in messages.
            throw new FlexSecurityViolationException("CSSML-98601", new Object[]{pObjectType.getName(), pObjectId});
        }
    }

}
