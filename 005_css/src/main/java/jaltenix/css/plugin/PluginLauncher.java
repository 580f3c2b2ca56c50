/*
 * Runs one plugin operation class on a background thread and returns its integer result as the
 * process exit code. execute polls every two seconds for a file named abort under the execution
 * directory's internal/signals folder. When that file exists, it calls abort on the operation and
 * throws. Any failure is serialized to internal/exception.ser, and in those cases the exit code is
 * -1.
 */
package jaltenix.css.plugin;

import jaltenix.ff.common.core.exceptions.FlexCheckedException;
import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PluginLauncher {
    private static final String CLZ_NAM = PluginLauncher.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);
    private static final long SLEEP_TIME_MILLIS = 2000;
    /**
     * One static thread runs workers one at a time; main shuts it down in its finally block.
     */
    private static final ExecutorService executorService = Executors.newSingleThreadExecutor();

    private final String mPluginOpImplClazz;
    private final String mExecutionRootDirectory;

    public PluginLauncher(String pPluginOpImplClazz, String pExecutionRootDirectory) {
        mPluginOpImplClazz = pPluginOpImplClazz;
        mExecutionRootDirectory = pExecutionRootDirectory;
    }

    public int execute() throws IOException, FlexCheckedException, InterruptedException {
        final String methodName = "execute";

        PluginWorker worker = new PluginWorker(mPluginOpImplClazz, mExecutionRootDirectory);

        Future<Integer> future = executorService.submit(worker);

        boolean done = false;
        // The loop ends only when the future completes or when an abort is thrown, so execute
        // blocks for the whole run.
        while (!done) {
            if (future.isDone()) {
                done = true;
            } else {
                if (isAbortSignaled()) {
                    LOG.logWarning(methodName, "ABORT SIGNAL received.");
                    // The worker may not have created the operation instance yet, in which case no
                    // abort callback runs; the exception is thrown without waiting for the worker
                    // to stop.
                    if (worker.getPluginOpInstance() != null) {
                        worker.getPluginOpInstance().abort();
                    }
                    throw new FlexCheckedException("ABORT", "Abort signal received.");
                } else {
                    try {
                        // An interrupt is only logged, and polling continues.
                        Thread.sleep(SLEEP_TIME_MILLIS);
                    } catch (InterruptedException ie) {
                        LOG.logWarning(methodName, ie, "Thread interrupted during sleep.");
                    }
                }
            }
        }
        return processResult(future);
    }

    private int processResult(Future<Integer> pFuture) throws IOException, InterruptedException {
        final String methodName = "processResult";
        File internalDirectory = new File(mExecutionRootDirectory, "internal");
        File exceptionFile = new File(internalDirectory, "exception.ser");
        int returnCode;
        try {
            // The future is already done here, so get normally returns at once; a timeout is still
            // handled as an abort.
            returnCode = pFuture.get(5, TimeUnit.SECONDS);
            LOG.logFinest(methodName, "Plugin execution completed normally");
        } catch (TimeoutException e) {
            LOG.logInfo(methodName, "Plugin execution was aborted by user");
            FlexCheckedException ce = new FlexCheckedException("ABORT", "Abort signal received.", e);
            SerializationUtil.getInstance().serialize(ce, exceptionFile);
            returnCode = -1;
        } catch (ExecutionException e) {
            // The cause is the exception thrown inside the worker; it is serialized so that it can
            // be read from exception.ser, and -1 is returned.
            Throwable cause = e.getCause(); // This will contain the original exception
            SerializationUtil.getInstance().serialize(cause, exceptionFile);
            return -1;
        }
        return returnCode;
    }

    public boolean isAbortSignaled() {
        File internalDirectory = new File(mExecutionRootDirectory, "internal");
        File signalsDir = new File(internalDirectory, "signals");
        File abortFile = new File(signalsDir, "abort");
        // Only the file's existence matters; setting SignalCache lets a running operation see the
        // abort through isAbortReceived.
        boolean aborted = abortFile.exists();
        if (aborted) {
            SignalCache.singleton().setAbortSignal(true);
        }
        return aborted;
    }

    public static void main(String[] args) {
        int rc = -1; // Return code
        try {
            Logger rootLogger = Logger.getLogger(""); // Root logger
            // Only console handlers get UTF-8 encoding and the plugin formatter.
            for (Handler handler : rootLogger.getHandlers()) {
                if (handler instanceof ConsoleHandler) {
                    handler.setEncoding(StandardCharsets.UTF_8.name());
                    handler.setFormatter(new CSSPluginLogFormatter());
                }
            }
            // Set log level
            Logger flexLogger = Logger.getLogger("jaltenix");
            // FINER applies to every logger under the "jaltenix" name.
            flexLogger.setLevel(Level.FINER);
            String methodName = "main";
            LOG.logInfo(methodName, "Default Charset:" + Charset.defaultCharset());
            // args[0] is the operation class and args[1] the execution directory; a missing
            // argument throws into the catch below, and a further failure there is caught by the
            // inner catch.
            LOG.logInfo(methodName, "Plugin Implementation:" + args[0]);
            LOG.logInfo(methodName, "Execution Directory:" + args[1]);
            LOG.logInfo(methodName, "Working directory:" + System.getProperty("user.dir"));
            PluginLauncher launcher = new PluginLauncher(args[0], args[1]);
            rc = launcher.execute();
        } catch (Throwable t) {
            SerializationUtil serializer = SerializationUtil.getInstance();

            try {
                // Flex exceptions are not logged as severe here, but every throwable is still
                // serialized.
                if (!(t instanceof FlexCheckedException) && !(t instanceof FlexRuntimeException)) {
                    LOG.logSevere("main", t, "Unexpected failure.");
                }
                File internalDirectory = new File(args[1], "internal");
                serializer.serialize(t, new File(internalDirectory, "exception.ser"));
            } catch (Throwable pe) {
                LOG.logSevere("main", pe, "Unexpected error occurred while serializing an exception.");
            }
        } finally {
            executorService.shutdown();
            // The process always exits here: with the worker's return code on success and -1 when
            // execute threw.
            System.exit(rc);
        }
    }
}
