package jaltenix.core.dataaccess.utils;

/**
 * Data-access flags of the current thread: internal (system) execution, GraphQL execution and root
 * query, and whether permission changes are tracked. The singleton is shared; the state is per
 * thread, so switching one request into internal mode leaves the other threads alone.
 */
public final class FlexCoreContext {

    private static final FlexCoreContext sSingleton = new FlexCoreContext();

    /**
     * Each thread gets its own State on first use. This class never removes it, so a reused pooled
     * thread keeps the flags of its earlier work unless they are reset.
     */
    private static final ThreadLocal<State> sState = ThreadLocal.withInitial(State::new);

    private static final class State {
        private boolean mInternalExecution;
        private boolean mGraphqlExecution;
        private boolean mGraphqlRootQuery;
        private String mDoNotTrackPermissionChanges;
    }

    private FlexCoreContext() {
    }

    public static FlexCoreContext singleton() {
        return sSingleton;
    }

    public boolean isInternalExecution() {
        return sState.get().mInternalExecution;
    }

    public void initiateInternalExecution() {
        // A flag, not a counter: in nested initiate and end pairs, the inner end clears the flag
        // for the outer one too.
        sState.get().mInternalExecution = true;
    }

    public void endInternalExecution() {
        sState.get().mInternalExecution = false;
    }

    public boolean isGraphqlExecution() {
        return sState.get().mGraphqlExecution;
    }

    public void setGraphqlExecution(boolean pGraphqlExecution) {
        sState.get().mGraphqlExecution = pGraphqlExecution;
    }

    public boolean isGraphqlRootQuery() {
        return sState.get().mGraphqlRootQuery;
    }

    public void setGraphqlRootQuery(boolean pGraphqlRootQuery) {
        sState.get().mGraphqlRootQuery = pGraphqlRootQuery;
    }

    public String getDoNotTrackPermissionChanges() {
        return sState.get().mDoNotTrackPermissionChanges;
    }

    /**
     * "Y" stops the tracking of permission changes; "N" or null lets it run.
     */
    public void setDoNotTrackPermissionChanges(String pDoNotTrackPermissionChanges) {
        sState.get().mDoNotTrackPermissionChanges = pDoNotTrackPermissionChanges;
    }

    public boolean shouldTrackPermissionChanges() {
        // Only an exact "Y" stops tracking; "y" or any other value keeps it running.
        return !"Y".equals(getDoNotTrackPermissionChanges());
    }
}
