/*
 * Turns one line of plugin output into an ExecutionLogsDataObject. A line starting with ¦ is read
 * as fields separated by ¦. Any other line, or one with the wrong field count, becomes an INFO
 * entry stamped with the current time that keeps the raw line as its message.
 */
package jaltenix.css.model.execution.plugin.commands;

import jaltenix.css.model.pojo.ExecutionLogsDataObject;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.Timestamp;

import javax.annotation.Nonnull;

/**
 * PluginLogParser.java
 *
 * Parses plugin-process logging messages.
 */
public class PluginLogParser {

    private static final String CLZ_NAM = PluginLogParser.class.getName();
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    /**
     * Returns null only when building the entry throws; callers skip such lines.
     */
    public static ExecutionLogsDataObject parse(@Nonnull final String pLogLine) {
        ExecutionLogsDataObject log = null;
        try {
            if (pLogLine.startsWith("¦")) {
                // structured line, should split into 6 or 7 tokens
                String[] tokens = pLogLine.split("¦", 7);
                if (tokens.length == 7) {
                    log = new ExecutionLogsDataObject();
                    log.setMessageDate(toTimestamp(tokens[1]));
                    log.setThreadNumber(tokens[2]);
                    log.setLogLevel(tokens[3]);
                    String contextName = tokens[4];
                    // An empty context field is stored as null rather than as an empty string.
                    log.setContextName(contextName.isEmpty() ? null : contextName);
                    log.setClassAndMethod(tokens[5]);
                    log.setMessage(tokens[6].replaceAll("¦", "\n"));
                } else if (tokens.length == 6) {
                    log = new ExecutionLogsDataObject();
                    log.setMessageDate(toTimestamp(tokens[1]));
                    log.setThreadNumber(tokens[2]);
                    log.setLogLevel(tokens[3]);
                    log.setClassAndMethod(tokens[4]);
                    log.setMessage(tokens[5].replaceAll("¦", "\n"));
                }
                // else - probably have a log message which starts with a ¦ but that's it
            }

            if (log == null) {
                log = new ExecutionLogsDataObject();
                log.setMessageDate(new Timestamp(System.currentTimeMillis()));
                log.setLogLevel("INFO");
                log.setMessage(pLogLine);
            }

        } catch (Exception e) {
            log = null;
        }
        return log;
    }

    /**
     * Reads the field as epoch milliseconds. Text that does not parse is logged as a warning and
     * replaced by the current time, so one bad field does not drop the line.
     */
    private static Timestamp toTimestamp(final String pString) {
        try {
            return new Timestamp(Long.parseLong(pString));
        } catch (final Exception e) {
            LOG.logWarning("toTimestamp", e, "failed to convert {0}", pString);
            return new Timestamp(System.currentTimeMillis());
        }
    }
}
