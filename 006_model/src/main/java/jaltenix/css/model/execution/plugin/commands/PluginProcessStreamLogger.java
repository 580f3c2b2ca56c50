/*
 * Drains one process stream on a daemon thread that the constructor starts, decoding it as UTF-8
 * line by line. Each line goes through PluginLogParser, gets the plan's execution id and has
 * secure values masked in its message, then is added to FlexLogBuffer. close ends the repeat loop
 * and closes the buffer.
 */
package jaltenix.css.model.execution.plugin.commands;

import jaltenix.css.model.execution.SecureTextMasker;
import jaltenix.css.model.execution.plugin.FlexLogBuffer;
import jaltenix.css.model.execution.plugin.PluginExecutionPlan;
import jaltenix.css.model.pojo.ExecutionLogsDataObject;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * PluginProcessStreamLogger.java
 *
 * A log-stream sucker. Note that this persists the standard output lines as logs
 * based on pattern - see {@link PluginLogParser}.
 *
 */
public class PluginProcessStreamLogger extends Thread {

    private static final String CLZ_NAM = PluginProcessStreamLogger.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    private final BufferedReader mProcessReader;
    private final PluginExecutionPlan mPluginExecutionPlan;
    private final SecureTextMasker mSecureTextMasker;
    /**
     * Volatile so that close, called from another thread, is seen by the run loop.
     */
    private volatile boolean mKeepAlive = true;

    public PluginProcessStreamLogger(final InputStream pProcessStream,
                                      final PluginExecutionPlan pPlan,
                                      List<String> pSecureValues) {
        super("StreamLogger");
        mPluginExecutionPlan = pPlan;
        mSecureTextMasker = new SecureTextMasker(pSecureValues);
        final InputStreamReader isr = new InputStreamReader(pProcessStream, StandardCharsets.UTF_8);
        mProcessReader = new BufferedReader(isr);
        // Daemon so the thread cannot keep the JVM alive. start must stay last in the constructor,
        // after every field is assigned, because run reads them at once.
        setDaemon(true);
        start();
    }

    @Override
    public void run() {
        // gobble returns at end of stream or on an IOException, and is called again for as long as
        // close has not been called.
        while (mKeepAlive) {
            gobble();
        }
    }

    /**
     * Gobble the stream.
     */
    public void gobble() {
        final String methodName = "gobble";
        try {
            final PluginExecutionPlan plan = getPluginExecutionPlan();
            String line = mProcessReader.readLine();
            while (line != null) {
                // A null result from the parser is skipped.
                ExecutionLogsDataObject logMessage = PluginLogParser.parse(line);
                if (logMessage != null) {
                    logMessage.setExecutionId(mPluginExecutionPlan.getPluginExecutionContext().getExecutionId());
                    if (FlexCommonUtils.isNotEmpty(logMessage.getMessage())) {
                        // Only a non-empty message is masked; the raw line is masked as well
                        // before it reaches the finest-level log.
                        logMessage.setMessage(mSecureTextMasker.mask(logMessage.getMessage()));
                    }
                    LOG.logFinest(methodName, "Log object is {0} for {1}", mSecureTextMasker.mask(line), plan.getPluginExecutionContext().getExecutionId());
                    FlexLogBuffer.getInstance().addMessage(logMessage);
                }
                line = mProcessReader.readLine();
            }
        } catch (final IOException ioe) {
        }
    }

    /**
     * Stop listening to the stream.
     */
    public void close() {
        // Only stops further passes; the reader is not closed here. The FlexLogBuffer from
        // getInstance is closed too, and execute calls this on both loggers.
        mKeepAlive = false;
        FlexLogBuffer.getInstance().close();
    }

    public PluginExecutionPlan getPluginExecutionPlan() {
        return mPluginExecutionPlan;
    }

    protected BufferedReader getProcessReader() {
        return mProcessReader;
    }
}
