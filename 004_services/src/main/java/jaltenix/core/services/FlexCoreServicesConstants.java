package jaltenix.core.services;

import jaltenix.core.services.security.FlexSecurityObjectType;

/**
 * Constants of the core services.
 */
public class FlexCoreServicesConstants {

    public static final FlexSecurityObjectType SECURITY_OBJECT_TYPE_SYSTEMSETTINGS = new FlexSecurityObjectType("SYSTEMSETTINGS", "System Settings", "");
}
