/*
 * Keeps an EnumMap from application type to its active plugin details, loaded lazily from
 * PluginDBAccess on a miss. Both methods synchronize on the singleton, so a lookup and a clear
 * never interleave. After clear, the next lookup for that type reads the database again.
 */
package jaltenix.css.model.cache;

import jaltenix.core.dataaccess.utils.FlexDataAccessUtils;
import jaltenix.css.model.api.CSSAPITransaction;
import jaltenix.css.model.enums.CSSApplicationTypeEnum;
import jaltenix.css.model.jdbc.PluginDBAccess;
import jaltenix.css.model.plugin.ActivePluginDetails;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.SQLException;
import java.util.EnumMap;
import java.util.Map;

/**
 * The active plugin version of each application type, with the classes and metadata it loads;
 * cleared for a type whenever its plugin changes.
 */
public class ActivePluginDetailsCache {

    private static final String CLZ_NAM = ActivePluginDetailsCache.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    private static final ActivePluginDetailsCache sSingleton = new ActivePluginDetailsCache();

    /**
     * An EnumMap is not thread-safe, so it is read and written only inside the synchronized
     * methods.
     */
    private final Map<CSSApplicationTypeEnum, ActivePluginDetails> mCache = new EnumMap<>(CSSApplicationTypeEnum.class);

    private ActivePluginDetailsCache() {
    }

    public static ActivePluginDetailsCache singleton() {
        return sSingleton;
    }

    /**
     * The active plugin of the application type, or null when none is installed and active.
     */
    public synchronized ActivePluginDetails getActivePluginDetails(CSSApplicationTypeEnum pApplicationType) {
        final String methodName = "getActivePluginDetails";
        ActivePluginDetails details = mCache.get(pApplicationType);
        // A miss opens its own transaction; because the method is synchronized, concurrent misses
        // for one type load it once.
        if (details == null) {
            try (CSSAPITransaction transaction = new CSSAPITransaction(methodName)) {
                details = new PluginDBAccess(transaction).getActivePluginDetails(pApplicationType);
            } catch (SQLException e) {
                // SQLException is rethrown unchecked, so callers see a runtime exception and
                // nothing is cached.
                throw FlexDataAccessUtils.toRuntimeException(e);
            }
            // A null result is not stored, so a type with no active plugin is queried again on
            // every call.
            if (details != null) {
                LOG.logInfo(methodName, "Active plugin of {0} is {1} {2}", pApplicationType, details.getCode(), details.getPluginVersion());
                mCache.put(pApplicationType, details);
            }
        }
        return details;
    }

    public synchronized void clear(CSSApplicationTypeEnum pApplicationType) {
        // A null type is ignored.
        if (pApplicationType != null) {
            mCache.remove(pApplicationType);
        }
    }
}
