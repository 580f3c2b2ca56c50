/*
 * Wraps java.util.logging loggers, one cached per name, behind level-named methods that all end in
 * Logger.logp with the logger's own name as source class and the caller-given method name. Message
 * methods go through write, which formats with MessageFormat only when parameters are passed;
 * entering and exiting build "ENTRY ..." and "RETURN ..." texts. Each path checks isLoggable
 * first, so no string is built for a disabled level. Level thresholds and handlers come from the
 * java.util.logging configuration, not from this class.
 */
package jaltenix.ff.common.core.logging;

import java.text.MessageFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logging facade over java.util.logging. Records carry the logger name as source class and the
 * given method name. A message with parameters is formatted with {@link MessageFormat}; a message
 * without parameters is logged verbatim.
 */
public final class FlexLogger {

    /**
     * Shared by all threads; computeIfAbsent on the ConcurrentHashMap hands concurrent first
     * callers of one name the same FlexLogger.
     */
    private static final Map<String, FlexLogger> LOGGERS = new ConcurrentHashMap<>();

    private final Logger mLogger;

    private FlexLogger(String pName) {
        mLogger = Logger.getLogger(pName);
    }

    /** Returns the cached logger for the given (class) name. */
    public static FlexLogger getLogger(String pName) {
        // Example: two calls with "a.B" return the same instance, wrapping
        // Logger.getLogger("a.B").
        return LOGGERS.computeIfAbsent(pName, FlexLogger::new);
    }

    public boolean isFiner() {
        return mLogger.isLoggable(Level.FINER);
    }

    public boolean isFinest() {
        return mLogger.isLoggable(Level.FINEST);
    }

    /** Logs at any level, including custom ones. */
    public void log(Level pLevel, String pMethod, String pMessage, Object... pParams) {
        write(pLevel, pMethod, null, pMessage, pParams);
    }

    public void logSevere(String pMethod, String pMessage, Object... pParams) {
        write(Level.SEVERE, pMethod, null, pMessage, pParams);
    }

    public void logSevere(String pMethod, Throwable pThrown, String pMessage, Object... pParams) {
        write(Level.SEVERE, pMethod, pThrown, pMessage, pParams);
    }

    /**
     * With no params this overload logs the message verbatim; Java picks it over the varargs form
     * when the third argument is a Throwable, so a call like logSevere("m", "failed", e) attaches
     * e rather than formatting it into the text.
     */
    public void logSevere(String pMethod, String pMessage, Throwable pThrown) {
        write(Level.SEVERE, pMethod, pThrown, pMessage);
    }

    public void logWarning(String pMethod, String pMessage, Object... pParams) {
        write(Level.WARNING, pMethod, null, pMessage, pParams);
    }

    public void logWarning(String pMethod, Throwable pThrown, String pMessage, Object... pParams) {
        write(Level.WARNING, pMethod, pThrown, pMessage, pParams);
    }

    public void logWarning(String pMethod, String pMessage, Throwable pThrown) {
        write(Level.WARNING, pMethod, pThrown, pMessage);
    }

    public void logInfo(String pMethod, String pMessage, Object... pParams) {
        write(Level.INFO, pMethod, null, pMessage, pParams);
    }

    public void logInfo(String pMethod, Throwable pThrown, String pMessage, Object... pParams) {
        write(Level.INFO, pMethod, pThrown, pMessage, pParams);
    }

    public void logInfo(String pMethod, String pMessage, Throwable pThrown) {
        write(Level.INFO, pMethod, pThrown, pMessage);
    }

    public void logFine(String pMethod, String pMessage, Object... pParams) {
        write(Level.FINE, pMethod, null, pMessage, pParams);
    }

    public void logFine(String pMethod, Throwable pThrown, String pMessage, Object... pParams) {
        write(Level.FINE, pMethod, pThrown, pMessage, pParams);
    }

    public void logFine(String pMethod, String pMessage, Throwable pThrown) {
        write(Level.FINE, pMethod, pThrown, pMessage);
    }

    public void logFiner(String pMethod, String pMessage, Object... pParams) {
        write(Level.FINER, pMethod, null, pMessage, pParams);
    }

    public void logFiner(String pMethod, Throwable pThrown, String pMessage, Object... pParams) {
        write(Level.FINER, pMethod, pThrown, pMessage, pParams);
    }

    public void logFiner(String pMethod, String pMessage, Throwable pThrown) {
        write(Level.FINER, pMethod, pThrown, pMessage);
    }

    public void logFinest(String pMethod, String pMessage, Object... pParams) {
        write(Level.FINEST, pMethod, null, pMessage, pParams);
    }

    public void logFinest(String pMethod, Throwable pThrown, String pMessage, Object... pParams) {
        write(Level.FINEST, pMethod, pThrown, pMessage, pParams);
    }

    public void logFinest(String pMethod, String pMessage, Throwable pThrown) {
        write(Level.FINEST, pMethod, pThrown, pMessage);
    }

    public void logInfoEntering(String pMethod, Object... pParams) {
        entering(Level.INFO, pMethod, pParams);
    }

    public void logFineEntering(String pMethod, Object... pParams) {
        entering(Level.FINE, pMethod, pParams);
    }

    public void logFinerEntering(String pMethod, Object... pParams) {
        entering(Level.FINER, pMethod, pParams);
    }

    public void logFinestEntering(String pMethod, Object... pParams) {
        entering(Level.FINEST, pMethod, pParams);
    }

    /**
     * No result given, so the text is plain "RETURN" through write, where the empty params keep it
     * unformatted.
     */
    public void logInfoExiting(String pMethod) {
        write(Level.INFO, pMethod, null, "RETURN");
    }

    public void logInfoExiting(String pMethod, Object pResult) {
        exiting(Level.INFO, pMethod, pResult);
    }

    public void logFineExiting(String pMethod) {
        write(Level.FINE, pMethod, null, "RETURN");
    }

    public void logFineExiting(String pMethod, Object pResult) {
        exiting(Level.FINE, pMethod, pResult);
    }

    public void logFinerExiting(String pMethod) {
        write(Level.FINER, pMethod, null, "RETURN");
    }

    public void logFinerExiting(String pMethod, Object pResult) {
        exiting(Level.FINER, pMethod, pResult);
    }

    public void logFinestExiting(String pMethod) {
        write(Level.FINEST, pMethod, null, "RETURN");
    }

    public void logFinestExiting(String pMethod, Object pResult) {
        exiting(Level.FINEST, pMethod, pResult);
    }

    /** "ENTRY" followed by each parameter, like {@link Logger#entering}. */
    private void entering(Level pLevel, String pMethod, Object[] pParams) {
        // Checked before the loop so the parameters' toString is never called for a disabled
        // level.
        if (mLogger.isLoggable(pLevel)) {
            StringBuilder sb = new StringBuilder("ENTRY");
            // A null array reaches here when a caller passes null explicitly as the varargs
            // argument; that gives just "ENTRY".
            if (pParams != null) {
                for (Object param : pParams) {
                    // Each parameter goes through String.valueOf, so a null one shows as "null";
                    // e.g. params ("x", 3) give "ENTRY x 3".
                    sb.append(' ').append(param);
                }
            }
            // Passing source class and method explicitly keeps java.util.logging from inferring
            // them from the stack.
            mLogger.logp(pLevel, mLogger.getName(), pMethod, sb.toString());
        }
    }

    private void exiting(Level pLevel, String pMethod, Object pResult) {
        if (mLogger.isLoggable(pLevel)) {
            // A null result prints as "RETURN null".
            mLogger.logp(pLevel, mLogger.getName(), pMethod, "RETURN " + pResult);
        }
    }

    private void write(Level pLevel, String pMethod, Throwable pThrown, String pMessage, Object... pParams) {
        if (mLogger.isLoggable(pLevel)) {
            // Example: "Loaded {0} rows" with params (5) gives "Loaded 5 rows"; with params, a
            // single quote starts quoted text in MessageFormat, so apostrophes must be doubled,
            // and numbers get locale grouping (1234 may show as "1,234"). Without params the
            // message, braces included, is logged as is.
            String message = (pParams == null || pParams.length == 0 || pMessage == null)
                    ? pMessage : MessageFormat.format(pMessage, pParams);
            // pThrown may be null; the record then carries no exception.
            mLogger.logp(pLevel, mLogger.getName(), pMethod, message, pThrown);
        }
    }
}
