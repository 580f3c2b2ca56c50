/*
 * Carries the caller thread's identity and data-access flags to a pool thread. The constructor
 * reads the user profile from FlexContext and the flags from FlexCoreContext on whichever thread
 * creates the object, so a call must be built on the requesting thread before it is submitted.
 * call then writes the same values into the pool thread's contexts, runs callAPI, and in a finally
 * block resets the flags and removes the root context so the next task on that thread does not
 * inherit them.
 */
package jaltenix.core.dataaccess.api.internal;

import jaltenix.core.dataaccess.utils.FlexCoreContext;
import jaltenix.ff.common.core.context.FlexContext;
import jaltenix.ff.common.core.userprofile.FlexUserProfile;

import java.util.concurrent.Callable;

/**
 * An API call to run on a pool thread. It takes the caller's user profile and data-access flags
 * when it is created, runs with them on the pool thread, and clears that thread's context after.
 */
public abstract class AbstractAsyncAPICall<T> implements Callable<T> {

    /**
     * Snapshot taken at construction; final, so every run of call restores the same values.
     */
    private final String mUserName;
    private final Long mUserInternalId;
    private final String mFirstName;
    private final String mLastName;
    private final String mEmail;
    private final java.util.Collection<String> mRoles;
    private final boolean mInternalExecution;
    private final boolean mGraphqlExecution;
    private final boolean mGraphqlRootQuery;
    private final String mDoNotTrackPermissionChanges;

    protected AbstractAsyncAPICall() {
        FlexUserProfile profile = FlexContext.singleton().getUserProfile();
        mUserName = profile.getUserName();
        mUserInternalId = profile.getUserInternalId();
        mFirstName = profile.getFirstName();
        mLastName = profile.getLastName();
        mEmail = profile.getEmail();
        mRoles = profile.getRoles();
        FlexCoreContext coreContext = FlexCoreContext.singleton();
        mInternalExecution = coreContext.isInternalExecution();
        mGraphqlExecution = coreContext.isGraphqlExecution();
        mGraphqlRootQuery = coreContext.isGraphqlRootQuery();
        mDoNotTrackPermissionChanges = coreContext.getDoNotTrackPermissionChanges();
    }

    @Override
    public final T call() throws Exception {
        FlexUserProfile profile = FlexContext.singleton().getUserProfile();
        profile.setUserName(mUserName);
        profile.setUserInternalId(mUserInternalId);
        profile.setFirstName(mFirstName);
        profile.setLastName(mLastName);
        profile.setEmail(mEmail);
        profile.setRoles(mRoles);
        FlexCoreContext coreContext = FlexCoreContext.singleton();
        // Internal execution is started only when the creating thread was in one.
        if (mInternalExecution) {
            coreContext.initiateInternalExecution();
        }
        coreContext.setGraphqlExecution(mGraphqlExecution);
        coreContext.setGraphqlRootQuery(mGraphqlRootQuery);
        coreContext.setDoNotTrackPermissionChanges(mDoNotTrackPermissionChanges);
        try {
            return callAPI();
        } finally {
            // This reset runs even when callAPI throws, and whether or not internal execution was
            // started above, so the exception leaves a thread whose context is already cleared.
            coreContext.endInternalExecution();
            coreContext.setGraphqlExecution(false);
            coreContext.setGraphqlRootQuery(false);
            coreContext.setDoNotTrackPermissionChanges(null);
            FlexContext.singleton().removeRootContext();
        }
    }

    /**
     * The call itself, run with the caller's context.
     */
    protected abstract T callAPI() throws Exception;
}
