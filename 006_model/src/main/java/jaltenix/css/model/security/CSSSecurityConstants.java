/*
 * Declares the object types and action types specific to this module as shared static constants.
 * CSSSecurityObjectType wraps the seven object types, and CSSSecurityActionType and
 * CSSAccessChecker use the REPORT and MIGRATE action types. Each constant is built from a code, a
 * display name and an empty third argument.
 */
package jaltenix.css.model.security;

import jaltenix.core.services.security.FlexSecurityActionType;
import jaltenix.core.services.security.FlexSecurityObjectType;

/**
 * Defines CSS specific security-related objects
 */
public class CSSSecurityConstants {
    /**
     * CSSAccessChecker passes the first argument, via getCode(), to the security manager, and puts
     * the second, via getName(), into its violation message.
     */
    public static final FlexSecurityObjectType SECURITY_OBJECT_TYPE_ENVIRONMENT = new FlexSecurityObjectType("ENVIRONMENT", "Environment", "");
    public static final FlexSecurityObjectType SECURITY_OBJECT_TYPE_PLUGIN = new FlexSecurityObjectType("PLUGIN", "Plugin", "");
    public static final FlexSecurityObjectType SECURITY_OBJECT_TYPE_PROCESS_DEFINITION = new FlexSecurityObjectType("PROCESS_DEFINITION", "Process Definition", "");
    public static final FlexSecurityObjectType SECURITY_OBJECT_TYPE_MODULE = new FlexSecurityObjectType("MODULE", "Module", "");
    public static final FlexSecurityObjectType SECURITY_OBJECT_TYPE_PLAN = new FlexSecurityObjectType("PLAN", "Plan", "");
    public static final FlexSecurityObjectType SECURITY_OBJECT_TYPE_ADMIN_OPERATIONS = new FlexSecurityObjectType("ADMIN_OPERATIONS", "Admin Operations", "");
    public static final FlexSecurityObjectType SECURITY_OBJECT_TYPE_LICENSE = new FlexSecurityObjectType("LICENSE", "License", "");

    /**
     * This name is also the label CSSSecurityPolicy shows for the environment REPORT action,
     * through getDisplayName().
     */
    public static final FlexSecurityActionType REPORT_ACTION_TYPE = new FlexSecurityActionType("REPORT", "Report/Compare/Baseline", "");
    public static final FlexSecurityActionType MIGRATE_ACTION_TYPE = new FlexSecurityActionType("MIGRATE", "Migrate", "");
}
