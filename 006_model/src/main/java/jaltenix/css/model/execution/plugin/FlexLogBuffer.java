package jaltenix.css.model.execution.plugin;

import jaltenix.core.dataaccess.api.internal.PeriodicTaskRunner;
import jaltenix.css.model.api.ExecutionLogsAPI;
import jaltenix.css.model.pojo.ExecutionLogsDataObject;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the log lines of the plugin processes and writes them to the execution logs in
 * batches, every second, when woken, and when a process's stream is closed. Closing a stream only
 * flushes: the buffer serves every process until stopped.
 */
public class FlexLogBuffer extends PeriodicTaskRunner {

    private static final String CLZ_NAM = FlexLogBuffer.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    /**
     * Created once, eagerly; the private constructor keeps it the only buffer.
     */
    private static final FlexLogBuffer sInstance = new FlexLogBuffer();

    private final List<ExecutionLogsDataObject> mMessages = new ArrayList<>();

    private FlexLogBuffer() {
        // Period of 1000 ms, so buffered lines wait about a second at most.
        super(1000L);
    }

    public static FlexLogBuffer getInstance() {
        return sInstance;
    }

    public void addMessage(ExecutionLogsDataObject pMessage) {
        synchronized (mMessages) {
            mMessages.add(pMessage);
        }
    }

    /**
     * Writes the buffered lines now when the buffer is waiting.
     */
    public void wakeup() {
        // Notifies on the buffer's own monitor and writes nothing itself.
        synchronized (this) {
            notifyAll();
        }
    }

    /**
     * Writes the buffered lines on the calling thread.
     */
    public void close() {
        flush();
    }

    @Override
    public void stop() {
        super.stop();
        // Flushed after the periodic task stops, so lines added until now are still written, on
        // the stopping thread.
        flush();
    }

    @Override
    protected void periodicTaskInvoke0() {
        flush();
    }

    private void flush() {
        final String methodName = "flush";
        List<ExecutionLogsDataObject> messages;
        synchronized (mMessages) {
            // An empty buffer makes no persist call.
            if (mMessages.isEmpty()) {
                return;
            }
            // Copy and clear under the lock, then persist outside it, so addMessage never waits on
            // the database write.
            messages = new ArrayList<>(mMessages);
            mMessages.clear();
        }
        try {
            new ExecutionLogsAPI().persist(messages);
        } catch (RuntimeException e) {
            // A failed batch is logged and dropped; it is not put back into the buffer.
            LOG.logWarning(methodName, e, "Writing {0} plugin log lines failed", messages.size());
        }
    }
}
