/*
 * Holds one group name and, when afterCommit runs, clears that group's cached permissions through
 * CSSSecurityManager. isDuplicate treats another tracker of this class as a duplicate when
 * FlexCommonUtils.areEqual finds the two group names equal.
 */
package jaltenix.css.model.jdbc.entities.tracker;

import jaltenix.core.dataaccess.jdbc.framework.FlexDBRowCommitTracker;
import jaltenix.css.model.security.CSSSecurityManager;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

/**
 * Forgets the cached permissions of a group once the change to them is committed.
 */
public class SecurityPermissionsCacheClearTracker extends FlexDBRowCommitTracker {

    private final String mGroupName;

    public SecurityPermissionsCacheClearTracker(String pGroupName) {
        mGroupName = pGroupName;
    }

    @Override
    public boolean isDuplicate(FlexDBRowCommitTracker pOtherTracker) {
        return pOtherTracker instanceof SecurityPermissionsCacheClearTracker
                && FlexCommonUtils.areEqual(mGroupName, ((SecurityPermissionsCacheClearTracker) pOtherTracker).mGroupName);
    }

    @Override
    public void afterCommit() {
        CSSSecurityManager.clearGroupPermissions(mGroupName);
    }
}
