/*
 * Persists plugin rows and keeps plugin-dependent caches in line with them. On create, the plugin
 * gets an ID from CONFIGURATION_SEQ and starts active. Extra validators restrict the characters of
 * code and name and require isActive to be a yes/no flag. Before every insert or update, a
 * non-null active plugin version ID must match an existing plugin version row. Each insert, update
 * or delete registers an environment cache-clear commit tracker, and after commit the
 * active-plugin, licensed-module and module caches for the row's application type are cleared.
 */
package jaltenix.css.model.jdbc.entities;

import jaltenix.core.dataaccess.exceptions.FlexValidationException;
import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBRow;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexRowValidator;
import jaltenix.css.model.cache.ActivePluginDetailsCache;
import jaltenix.css.model.cache.CSSModuleCache;
import jaltenix.css.model.cache.LicenseCache;
import jaltenix.css.model.enums.CSSApplicationTypeEnum;
import jaltenix.css.model.jdbc.entities.tracker.CSSEnvironmentCacheClearTracker;
import jaltenix.css.model.jdbc.generated.entities.PluginGenDBRow;
import jaltenix.css.model.pojo.PluginDataObject;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.SQLException;
import java.util.List;

public class PluginDBRow extends PluginGenDBRow {
    private static final String CLZ_NAM = PluginDBRow.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);
    private static final long serialVersionUID = 894742928412805143L;

    /**
     * DataObject factory method. Populates the data object from this DB row.
     *
     * @return PluginDataObject
     */
    @Override
    public PluginDataObject toDataObject() {
        PluginDataObject dobj = new PluginDataObject();
        dobj.setPluginId(this.getPluginId());
        dobj.setActivePluginVersionId(this.getActivePluginVersionId());
        dobj.setApplicationType(this.getApplicationType());
        dobj.setCode(this.getCode());
        dobj.setDescription(this.getDescription());
        // isActive is stored as a flag string and exposed as a boolean; fromDataObject converts it
        // back with fromBoolean.
        dobj.setIsActive(this.toBoolean(this.getIsActive()));
        dobj.setName(this.getName());
        dobj.setCreatedOn(this.getCreatedOn());
        dobj.setCreatedBy(this.getCreatedBy());
        dobj.setUpdatedOn(this.getUpdatedOn());
        dobj.setUpdatedBy(this.getUpdatedBy());
        dobj.setVersionNumber(this.getVersionNumber());
        return dobj;
    }

    /**
     * DataObject population method. Updates this DB row based on the data object property values.
     *
     * @param dobj PluginDataObject
     */
    @Override
    public void fromDataObject(PluginDataObject dobj) {
        // Unlike the plugin ID, the active version ID is copied on every update; _beforeInsert and
        // _beforeUpdate then check that it exists.
        this.setActivePluginVersionId(dobj.getActivePluginVersionId());
        this.setApplicationType(dobj.getApplicationType());
        this.setCode(dobj.getCode());
        this.setDescription(dobj.getDescription());
        this.setIsActive(this.fromBoolean(dobj.getIsActive()));
        this.setName(dobj.getName());
        if (dobj.getVersionNumber() != null) {
            this.setVersionNumber(dobj.getVersionNumber());
        }
    }

    @Override
    protected void _initializeCalledFromCreate(FlexTransaction pTxn) throws SQLException {
        final String methodName = "_initializeCalledFromCreate";
        LOG.logFinerEntering(methodName);
        super._initializeCalledFromCreate(pTxn);

        // Generate ID
        final Long pluginId = this._nextSequenceNumber("CONFIGURATION_SEQ");
        this.setPluginId(pluginId);
        // New plugins always start active, in the same "Y" form that the yes/no validator on
        // ISACTIVE_INDEX accepts.
        this.setIsActive("Y");
        LOG.logInfo(methodName, "Creating new Plugin {0}.", pluginId);

        LOG.logFinerExiting(methodName);
    }

    @Override
    protected void _defineAdditionalValidators(List<FlexRowValidator<PluginDBRow>> pAllValidators) {
        final String methodName = "_defineAdditionalValidators";
        LOG.logFinerEntering(methodName);

        // The validators from the parent are kept, and these column checks are appended after
        // them.
        super._defineAdditionalValidators(pAllValidators);
        pAllValidators.add(_allowedCharValidator(CODE_INDEX, FlexDBRow.AllowedCharValidations.CODE));
        pAllValidators.add(_allowedCharValidator(NAME_INDEX, FlexDBRow.AllowedCharValidations.NAME));
        pAllValidators.add(_yesNoValidator(ISACTIVE_INDEX));

        LOG.logFinerExiting(methodName);
    }

    @Override
    public void _beforeDML(int pDMLType, FlexTransaction pTxn) throws SQLException {
        super._beforeDML(pDMLType, pTxn);
        // This runs for every insert, update or delete of this row, tying the cache clear to the
        // transaction's commit rather than to the single statement.
        pTxn.addCommitTracker(new CSSEnvironmentCacheClearTracker()); // cache clear must be tracked
    }

    @Override
    public void _afterCommit() {
        final String methodName = "afterCommit";
        LOG.logFinerEntering(methodName);

        super._afterCommit();

        // Only entries for this row's application type are cleared; the stored type string is
        // resolved through CSSApplicationTypeEnum.getInstance, and other types' cached data is
        // left alone. Because this runs after commit, the next reads reload committed plugin data.
        ActivePluginDetailsCache.singleton().clear(CSSApplicationTypeEnum.getInstance(this.getApplicationType()));
        LicenseCache.singleton().clearLicensedModules(CSSApplicationTypeEnum.getInstance(this.getApplicationType()));
        CSSModuleCache.singleton().clear(CSSApplicationTypeEnum.getInstance(this.getApplicationType()));

        LOG.logFinerExiting(methodName);
    }

    @Override
    public void _beforeInsert(FlexTransaction pTxn) throws SQLException {
        super._beforeInsert(pTxn);
        // Insert and update share the same version check; deletes are not checked.
        this.beforeInsertOrUpdateActiveVersionExistCheck();
    }

    @Override
    public void _beforeUpdate(FlexTransaction pTxn) throws SQLException {
        super._beforeUpdate(pTxn);
        this.beforeInsertOrUpdateActiveVersionExistCheck();
    }

    /**
     * Check for existence of ACTIVE_PLUGIN_VERSION_ID. If it is non-null, check for the actual row's existence.
     *
     * @throws SQLException
     */
    private void beforeInsertOrUpdateActiveVersionExistCheck() throws SQLException {
        // A null version ID means no active version and is accepted without a lookup.
        if (this.getActivePluginVersionId() != null) {
            // The lookup runs in FlexTransaction.getCurrent(), not in a transaction passed by the
            // caller.
            final PluginVersionDBRow versionRow = PluginVersionDBRow.getTableDef()
                    .selectByPrimaryKey(FlexTransaction.getCurrent(), this.getActivePluginVersionId());
            if (versionRow == null) {
                // The message gets the missing version ID and the plugin name as arguments, and
                // the insert or update is rejected before it runs.
                throw new FlexValidationException("CSSML-01001", this.getActivePluginVersionId(), this.getName());
            }
        }
    }
}
