package jaltenix.core.services;

import jaltenix.core.services.security.FlexSecurityObjectType;

/**
 * Constants of the core services.
 */
public class FlexCoreServicesConstants {

    /** Message bundle of the FSVC codes; the classes that throw them register it. */
    public static final String MESSAGES_BUNDLE = "jaltenix.core.services.FlexCoreServicesBundle";
    /** Arguments: action name, object type name, object id. */
    public static final String EXC_ACCESS_VIOLATION = "FSVC-00001";
    /** Arguments: column, value, allowed values. */
    public static final String EXC_INVALID_LOV_VALUE = "FSVC-00002";
    /** Arguments: resource, key. */
    public static final String EXC_RESOURCE_LOCKED = "FSVC-00003";

    /**
     * This is the security object type under which access to the system settings is checked.
     */
    public static final FlexSecurityObjectType SECURITY_OBJECT_TYPE_SYSTEMSETTINGS = new FlexSecurityObjectType("SYSTEMSETTINGS", "System Settings", "");
}
