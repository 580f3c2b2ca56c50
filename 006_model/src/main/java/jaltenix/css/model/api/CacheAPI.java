/*
 * Read-only lookups used for caching: a group's permissions and the modules of the plugin tied to
 * an application type. Each lookup runs in a single API transaction through the database access
 * classes and returns their rows unchanged.
 */
package jaltenix.css.model.api;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexPageInput;
import jaltenix.core.security.jdbc.generated.queries.security.GroupPermissionsQueryResultRow;
import jaltenix.css.model.enums.CSSApplicationTypeEnum;
import jaltenix.css.model.jdbc.CacheDBAccess;
import jaltenix.css.model.jdbc.ModuleDBAccess;
import jaltenix.css.model.jdbc.PluginDBAccess;
import jaltenix.css.model.jdbc.entities.ModuleDBRow;
import jaltenix.css.model.pojo.ModuleDataObject;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * CSS Cache
 */
public class CacheAPI extends AbstractCSSAPI
{
    private static final String CLZ_NAM = CacheAPI.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    /**
     * Declared never null, so callers may iterate the result without a null check.
     */
    @Nonnull
    public List<GroupPermissionsQueryResultRow> getGroupPermissions(String pGroupName)
    {
        final String methodName = "getGroupPermissions";
        LOG.logInfoEntering(methodName, pGroupName);
        List<GroupPermissionsQueryResultRow> rows = useTransaction(methodName, t -> new CacheDBAccess(t).getGroupPermissions(pGroupName));
        LOG.logInfoExiting(methodName);
        return rows;
    }

    public List<ModuleDataObject> getModulesForApplicationType(CSSApplicationTypeEnum pApplicationType)
    {
        final String methodName = "getModulesForApplicationType";
        LOG.logInfoEntering("getModulesForApplicationType", pApplicationType);
        List<ModuleDataObject> modules = useTransaction("getModulesForApplicationType", t -> {
            // Two steps in one transaction: resolve the plugin ID for the application type, then
            // fetch only modules whose plugin ID column equals it.
            Long pluginId = new PluginDBAccess(t).getPluginIdForApplicationType(pApplicationType);
            FlexDBQueryCriteria crit = ModuleDBRow.getTableDef().createQueryCriteria();
            crit.andEqual(ModuleDBRow.PLUGINID_INDEX, pluginId);
            // No order criteria are given, so module order is whatever the query returns.
            return new ModuleDBAccess(t).getByQueryAndOrderCriteria(ModuleDBRow.getTableDef(), crit, null, new FlexPageInput(-1, 0));
        });
        // Logs the module count rather than the modules.
        LOG.logInfoExiting("getModulesForApplicationType", modules.size());
        return modules;
    }
}
