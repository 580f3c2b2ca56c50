/*
 * Keeps the plugin, plugin version and module tables in step within the caller's transaction. A
 * plugin row is found either by application type or by code. Installing a version creates the
 * plugin when needed, adds a version row, points the plugin at that version and swaps its module
 * rows for the given ones. The read methods use the same rows to find the active version, or the
 * module codes for a set of licence areas.
 */
package jaltenix.css.model.jdbc;

import jaltenix.core.dataaccess.exceptions.FlexAPIException;
import jaltenix.core.dataaccess.jdbc.FlexDBAccess;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.css.core.metadata.pojo.CSSModuleSummary;
import jaltenix.css.model.enums.CSSApplicationTypeEnum;
import jaltenix.css.model.jdbc.entities.ModuleDBRow;
import jaltenix.css.model.jdbc.entities.PluginDBRow;
import jaltenix.css.model.jdbc.entities.PluginVersionDBRow;
import jaltenix.css.model.plugin.ActivePluginDetails;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.SQLException;
import java.util.List;

/**
 * Data access for the installed plugins, their versions and modules.
 */
public class PluginDBAccess extends FlexDBAccess {

    private static final String CLZ_NAM = PluginDBAccess.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    public PluginDBAccess(FlexTransaction pTransaction) {
        super(pTransaction);
    }

    /**
     * Uses selectOne, so it expects at most one plugin row per application type.
     */
    private PluginDBRow getPluginRow(CSSApplicationTypeEnum pApplicationType) throws SQLException {
        FlexDBQueryCriteria criteria = PluginDBRow.getTableDef().createQueryCriteria();
        criteria.andEqual(PluginDBRow.APPLICATIONTYPE_INDEX, pApplicationType.name());
        return PluginDBRow.getTableDef().selectOne(getTransaction(), criteria);
    }

    /**
     * The id of the plugin of the application type, or null when none is installed.
     */
    public Long getPluginIdForApplicationType(CSSApplicationTypeEnum pApplicationType) throws SQLException {
        PluginDBRow plugin = getPluginRow(pApplicationType);
        return plugin == null ? null : plugin.getPluginId();
    }

    /**
     * The active version of the active plugin of the application type, or null when there is none.
     */
    public ActivePluginDetails getActivePluginDetails(CSSApplicationTypeEnum pApplicationType) throws SQLException {
        PluginDBRow plugin = getPluginRow(pApplicationType);
        // All three must hold: a row exists, the active flag is exactly "Y" (any other value, null
        // included, counts as inactive), and an active version id is set.
        if (plugin == null || !"Y".equals(plugin.getIsActive()) || plugin.getActivePluginVersionId() == null) {
            return null;
        }
        // The active version id is taken to refer to an existing version row.
        PluginVersionDBRow version = PluginVersionDBRow.getTableDef().selectByPrimaryKey(getTransaction(), plugin.getActivePluginVersionId());
        ActivePluginDetails details = new ActivePluginDetails();
        details.setApplicationType(pApplicationType);
        details.setCode(plugin.getCode());
        details.setName(plugin.getName());
        details.setPluginVersion(version.getPluginVersion());
        details.setActivePluginVersionId(version.getPluginVersionId());
        return details;
    }

    /**
     * Records a new version of the plugin (creating the plugin on its first version), makes it the
     * active one and replaces the plugin's modules by those of the version.
     *
     * @throws FlexAPIException CSSML-01004 when the version is installed already
     */
    public PluginVersionDBRow installPluginVersion(CSSApplicationTypeEnum pApplicationType, String pCode, String pName, String pDescription,
            String pVersion, List<CSSModuleSummary> pModules) throws SQLException {
        final String methodName = "installPluginVersion";
        // The plugin is found by code, not by application type, so an existing plugin keeps its
        // stored application type; pApplicationType is used only for a new row.
        PluginDBRow plugin = findPlugin(pCode);
        if (plugin == null) {
            plugin = PluginDBRow.getTableDef().createNewRow(getTransaction());
            plugin.setCode(pCode);
            plugin.setApplicationType(pApplicationType.name());
        }
        // Name and description are overwritten on every install. For an existing plugin they are
        // saved by the forceUpdate below.
        plugin.setName(pName);
        plugin.setDescription(pDescription);
        // Only a new plugin is inserted here, so its row is in the table before the version row
        // refers to it.
        if (plugin.isNew()) {
            plugin.insert(getTransaction());
        }

        // A repeated version throws after a new plugin row may already have been inserted; the
        // caller's transaction decides whether that row stays.
        if (findVersion(plugin.getPluginId(), pVersion) != null) {
            throw new FlexAPIException("CSSML-01004", pVersion);
        }
        PluginVersionDBRow version = PluginVersionDBRow.getTableDef().createNewRow(getTransaction());
        version.setPluginId(plugin.getPluginId());
        version.setPluginVersion(pVersion);
        version.insert(getTransaction());

        // The version id exists only once the version row is created, so the plugin is written a
        // second time to point at it.
        plugin.setActivePluginVersionId(version.getPluginVersionId());
        plugin.forceUpdate(getTransaction());

        // Every module row of the plugin is deleted, whichever version it came from, and then one
        // row is inserted per summary. An empty list leaves the plugin with no modules.
        FlexDBQueryCriteria moduleCriteria = ModuleDBRow.getTableDef().createQueryCriteria();
        moduleCriteria.andEqual(ModuleDBRow.PLUGINID_INDEX, plugin.getPluginId());
        for (ModuleDBRow module : ModuleDBRow.getTableDef().selectAll(getTransaction(), moduleCriteria)) {
            module.delete(getTransaction());
        }
        for (CSSModuleSummary summary : pModules) {
            ModuleDBRow module = ModuleDBRow.getTableDef().createNewRow(getTransaction());
            module.setPluginId(plugin.getPluginId());
            module.setCode(summary.getCode());
            module.setName(summary.getName());
            module.setLicenseArea(summary.getLicenseArea());
            module.insert(getTransaction());
        }
        LOG.logInfo(methodName, "Plugin {0} version {1} installed with {2} modules", pCode, pVersion, pModules.size());
        return version;
    }

    /**
     * The codes of the modules of the plugin of the application type whose licence area is among
     * the given ones.
     */
    public List<String> getModuleCodesForLicenseAreas(CSSApplicationTypeEnum pApplicationType, List<String> pLicenseAreas) throws SQLException {
        // Example: with areas [A, B] and modules X in A and Y in C, the result is [X]. No plugin,
        // or no areas, returns an empty list without a query, so an empty IN list is never sent.
        Long pluginId = getPluginIdForApplicationType(pApplicationType);
        if (pluginId == null || pLicenseAreas.isEmpty()) {
            return List.of();
        }
        FlexDBQueryCriteria criteria = ModuleDBRow.getTableDef().createQueryCriteria();
        criteria.andEqual(ModuleDBRow.PLUGINID_INDEX, pluginId);
        criteria.andIN(ModuleDBRow.LICENSEAREA_INDEX, pLicenseAreas);
        // toList gives an unmodifiable list of codes.
        return ModuleDBRow.getTableDef().selectAll(getTransaction(), criteria).stream().map(ModuleDBRow::getCode).toList();
    }

    /**
     * True only when the plugin code exists and this exact version string is recorded under it.
     */
    public boolean isPluginVersionInstalled(String pCode, String pVersion) throws SQLException {
        PluginDBRow plugin = findPlugin(pCode);
        return plugin != null && findVersion(plugin.getPluginId(), pVersion) != null;
    }

    private PluginDBRow findPlugin(String pCode) throws SQLException {
        FlexDBQueryCriteria criteria = PluginDBRow.getTableDef().createQueryCriteria();
        criteria.andEqual(PluginDBRow.CODE_INDEX, pCode);
        return PluginDBRow.getTableDef().selectOne(getTransaction(), criteria);
    }

    /**
     * Matches the version within one plugin only, so the same version string may also exist under
     * other plugins.
     */
    private PluginVersionDBRow findVersion(Long pPluginId, String pVersion) throws SQLException {
        FlexDBQueryCriteria criteria = PluginVersionDBRow.getTableDef().createQueryCriteria();
        criteria.andEqual(PluginVersionDBRow.PLUGINID_INDEX, pPluginId);
        criteria.andEqual(PluginVersionDBRow.PLUGINVERSION_INDEX, pVersion);
        return PluginVersionDBRow.getTableDef().selectOne(getTransaction(), criteria);
    }
}
