package jaltenix.css.model.api;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBOrderByCriteria;
import jaltenix.css.model.enums.CSSApplicationTypeEnum;
import jaltenix.css.model.jdbc.PluginDBAccess;
import jaltenix.css.model.jdbc.entities.LicenseInfoDBRow;
import jaltenix.css.model.pojo.LicenseDetails;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.util.List;

/**
 * Reads the stored licence. The licence row is verified (signature, content) whenever it is read;
 * nothing here creates or changes one.
 */
public class LicenseAPI extends AbstractCSSAPI {

    private static final String CLZ_NAM = LicenseAPI.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    public LicenseAPI() {
    }

    /**
     * The stored licence (the latest one), or null when none is stored.
     */
    public LicenseDetails getCurrentLicense() {
        final String methodName = "getCurrentLicense";
        LOG.logInfoEntering(methodName);
        LicenseDetails license = useTransaction(methodName, t -> {
            // Descending licence id, so selectOne returns the newest row.
            FlexDBOrderByCriteria order = LicenseInfoDBRow.getTableDef().createOrderByCriteria();
            order.descending(LicenseInfoDBRow.LICENSEINFOID_INDEX);
            LicenseInfoDBRow row = LicenseInfoDBRow.getTableDef().selectOne(t, LicenseInfoDBRow.getTableDef().createQueryCriteria(), order);
            // Null when no licence row is stored.
            return row == null ? null : row.toLicenseDetails();
        });
        LOG.logInfoExiting(methodName, license);
        return license;
    }

    /**
     * The codes of the modules of the application type's plugin whose licence area the stored
     * licence grants for that type; none without a licence.
     */
    public List<String> getLicensedModules(CSSApplicationTypeEnum pApplicationType) {
        final String methodName = "getLicensedModules";
        LOG.logInfoEntering(methodName, pApplicationType);
        // Reads the licence in its own transaction; the module lookup below opens a second one.
        LicenseDetails license = getCurrentLicense();
        List<String> modules = license == null ? List.of()
                : useTransaction(methodName, t -> new PluginDBAccess(t).getModuleCodesForLicenseAreas(pApplicationType, license.getPlugins().get(pApplicationType)));
        LOG.logInfoExiting(methodName, modules);
        return modules;
    }
}
