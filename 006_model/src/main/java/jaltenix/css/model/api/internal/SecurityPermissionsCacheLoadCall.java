/*
 * Waits, polling once a second, until CSSServer reports the startup upload complete or stop is
 * called. It then reads all groups in one transaction and asks the security manager for each
 * group's permissions, so they are cached. A stop is checked before each group, and any failure is
 * logged as a warning.
 */
package jaltenix.css.model.api.internal;

import jaltenix.core.security.jdbc.GroupDBAccess;
import jaltenix.core.security.pojo.FlxGroupDataObject;
import jaltenix.core.services.security.FlexSecurityManagerFactory;
import jaltenix.css.model.CSSServer;
import jaltenix.css.model.api.CSSAPITransaction;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.List;

/**
 * Loads the permissions of every group into the security manager's cache once the startup
 * uploads are complete.
 */
public class SecurityPermissionsCacheLoadCall implements Runnable {

    private static final String CLZ_NAM = SecurityPermissionsCacheLoadCall.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    private static final SecurityPermissionsCacheLoadCall sSingleton = new SecurityPermissionsCacheLoadCall();

    private volatile boolean mStopped;

    private SecurityPermissionsCacheLoadCall() {
    }

    public static SecurityPermissionsCacheLoadCall singleton() {
        return sSingleton;
    }

    public void stop() {
        mStopped = true;
    }

    @Override
    public void run() {
        final String methodName = "run";
        // If stopped during the wait, the group query below still runs, but the loop returns
        // before loading the first group.
        while (!mStopped && !CSSServer.singleton().isAutoUploadComplete()) {
            FlexCommonUtils.sleep(1000L);
        }
        try {
            List<FlxGroupDataObject> groups;
            // The transaction only reads and is closed before the permissions are loaded.
            try (CSSAPITransaction transaction = new CSSAPITransaction(methodName)) {
                groups = new GroupDBAccess(transaction).getGroupsByQueryAndOrderCriteria(null, null, null).getItems();
            }
            for (FlxGroupDataObject group : groups) {
                if (mStopped) {
                    return;
                }
                // The returned permissions are discarded; the call is made only to fill the cache.
                FlexSecurityManagerFactory.getInstance().getGroupPermissions(group.getGroupName());
            }
            LOG.logInfo(methodName, "Permissions of {0} groups loaded", groups.size());
        } catch (Exception e) {
            LOG.logWarning(methodName, e, "Loading the group permissions failed");
        }
    }
}
