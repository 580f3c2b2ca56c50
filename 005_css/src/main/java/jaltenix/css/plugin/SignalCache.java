package jaltenix.css.plugin;

/**
 * Process-wide store of the signals the launcher reads from the execution root.
 */
public final class SignalCache {

    private static final SignalCache INSTANCE = new SignalCache();

    /**
     * volatile, so a flag set by one thread is seen by others without locking.
     */
    private volatile boolean mAbortSignal;

    private SignalCache() {
    }

    public static SignalCache singleton() {
        return INSTANCE;
    }

    public boolean isAbortSignal() {
        return mAbortSignal;
    }

    public void setAbortSignal(boolean pAbortSignal) {
        mAbortSignal = pAbortSignal;
    }
}
