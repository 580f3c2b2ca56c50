package jaltenix.ff.common.core.context;

import java.util.HashMap;
import java.util.Map;

import jaltenix.ff.common.core.userprofile.FlexUserProfile;

/**
 * Per-thread context: the user profile and named contexts of the current thread. Child and pool
 * threads do not inherit it.
 */
public final class FlexContext {

    private static final FlexContext SINGLETON = new FlexContext();

    private static final String FOUNDATION_CONTEXT = "jaltenix.ff.foundation";

    /**
     * Each thread gets its own State on first use; values set on one thread are not seen on
     * another.
     */
    private static final ThreadLocal<State> STATE = ThreadLocal.withInitial(State::new);

    private static final class State {
        /**
         * The profile is created with the state, so getUserProfile never returns null.
         */
        private final FlexUserProfile mUserProfile = new FlexUserProfile();
        private final Map<String, NamedContext> mContexts = new HashMap<>();
    }

    private FlexContext() {
    }

    public static FlexContext singleton() {
        return SINGLETON;
    }

    /** This thread's user profile, created on demand. */
    public FlexUserProfile getUserProfile() {
        return STATE.get().mUserProfile;
    }

    /** This thread's context of the given name, created on demand. */
    public NamedContext getContext(String pName) {
        // A plain HashMap is enough because each map is used by its own thread only.
        return STATE.get().mContexts.computeIfAbsent(pName, n -> new NamedContext());
    }

    /** This thread's root (foundation) context. */
    public NamedContext getFlexFoundationContext() {
        return getContext(FOUNDATION_CONTEXT);
    }

    public void removeContext(String pName) {
        STATE.get().mContexts.remove(pName);
    }

    /** Clears all state of this thread: profile and contexts. */
    public void removeRootContext() {
        // The next access on this thread creates a fresh profile and empty contexts. References
        // taken earlier still point at the old ones.
        STATE.remove();
    }
}
