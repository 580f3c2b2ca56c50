/*
 * Lists, for each application type, the licensed module codes whose module the current user may
 * read.
 */
package jaltenix.css.model.api;

import jaltenix.css.model.cache.CSSModuleCache;
import jaltenix.css.model.cache.LicenseCache;
import jaltenix.css.model.enums.CSSApplicationTypeEnum;
import jaltenix.css.model.pojo.ModuleDataObject;
import jaltenix.css.model.security.CSSSecurityActionType;
import jaltenix.css.model.security.CSSSecurityConstants;
import jaltenix.css.model.security.CSSSecurityManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the current user may run.
 */
public class CurrentUserPermissionAPI extends AbstractCSSAPI {

    /**
     * By application type, the licensed modules the user may read.
     */
    public Map<String, List<String>> getPermittedModuleCodes() {
        // One security manager serves every permission check of this call.
        CSSSecurityManager securityManager = new CSSSecurityManager();
        Map<String, List<String>> permitted = new LinkedHashMap<>();
        // LinkedHashMap keeps the enum's declaration order, and every type gets an entry, even an
        // empty list when nothing is licensed or permitted.
        for (CSSApplicationTypeEnum type : CSSApplicationTypeEnum.values()) {
            List<String> codes = new ArrayList<>();
            for (String code : LicenseCache.singleton().getLicensedModules(type)) {
                // A licensed code with no module in the cache is skipped rather than checked.
                ModuleDataObject module = CSSModuleCache.singleton().getModule(type, code);
                if (module != null && securityManager.isActionPermitted(CSSSecurityConstants.SECURITY_OBJECT_TYPE_MODULE.getCode(),
                        CSSSecurityActionType.READ.getFlexSecurityActionType().getCode(), module.getModuleId())) {
                    codes.add(code);
                }
            }
            permitted.put(type.name(), codes);
        }
        return permitted;
    }
}
