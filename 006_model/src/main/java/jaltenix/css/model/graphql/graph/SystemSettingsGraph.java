/*
 * Serves three named database property groups as GraphQL queries, and one mutation that writes
 * property values back, each through a new DBPropertiesAPI. The getters differ only in the group
 * name they pass.
 */
package jaltenix.css.model.graphql.graph;

import jaltenix.core.dataaccess.graphql.reflectionschema.GQLMutation;
import jaltenix.core.dataaccess.graphql.reflectionschema.GQLQuery;
import jaltenix.core.services.api.DBPropertiesAPI;
import jaltenix.core.services.pojo.DbProperties;

public class SystemSettingsGraph {

    @GQLQuery(name = "generalSettings")
    public static DbProperties getGeneralSettings() {
        // The string picks the property group to load. The second argument is true in all four
        // calls of this class.
        return new DBPropertiesAPI().getByName("CSS_GENERAL_SETTINGS", true);
    }

    @GQLQuery(name = "securitySettings")
    public static DbProperties getSecuritySettings() {
        return new DBPropertiesAPI().getByName("SECURITY_SETTINGS", true);
    }

    @GQLQuery(name = "passwordPolicySettings")
    public static DbProperties getPasswordPolicySettings() {
        return new DBPropertiesAPI().getByName("PASSWORD_POLICY", true);
    }

    @GQLMutation(name = "updateDbProperties")
    public static DbProperties updateSettings(final DbProperties dbProperties) {
        // The whole DbProperties object is handed over, so which group gets updated comes from the
        // input itself.
        return new DBPropertiesAPI().updatePropertyValues(dbProperties, true);
    }
}
