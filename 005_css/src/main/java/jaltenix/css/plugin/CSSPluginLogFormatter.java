/*
 * Turns each java.util.logging record into one separator-delimited line. The message is filled in
 * from the record's parameters, and any thrown exception's stack trace is appended to it. The
 * context name is read from the shared FlexContext entry named by CONTEXT each time a record is
 * formatted, so a line carries whatever name is stored there at that moment.
 */
package jaltenix.css.plugin;

import jaltenix.ff.common.core.context.FlexContext;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Formats plugin log records as the single lines the server's PluginLogParser reads:
 * {@code ¦epochMillis¦thread¦LEVEL¦contextName¦class.method¦message}, line breaks in the message
 * written as {@code ¦}.
 */
public class CSSPluginLogFormatter extends Formatter {

    /**
     * The separator starts the line and sits between fields. Line breaks in the message also
     * become this mark, so a reader splitting with a limit of seven keeps the message whole as the
     * last field.
     */
    static final String SEPARATOR = "¦";
    static final String CONTEXT = "jaltenix.css.plugin";
    static final String CONTEXT_NAME = "contextName";

    @Override
    public String format(LogRecord pRecord) {
        StringBuilder message = new StringBuilder(formatMessage(pRecord));
        if (pRecord.getThrown() != null) {
            StringWriter trace = new StringWriter();
            pRecord.getThrown().printStackTrace(new PrintWriter(trace));
            // The trace is appended before line breaks are replaced, so a multi-line stack trace
            // is folded into the same single line.
            message.append(System.lineSeparator()).append(trace);
        }
        // A missing name is written as an empty field.
        String contextName = FlexContext.singleton().getContext(CONTEXT).getString(CONTEXT_NAME);

        // The strip call drops surrounding whitespace, such as the trailing newline the trace
        // leaves. Then each \r\n, \n or \r becomes one separator, so "Fetched GL\nrecords" becomes
        // "Fetched GL¦records".
        return SEPARATOR + pRecord.getMillis()
                + SEPARATOR + pRecord.getLongThreadID()
                + SEPARATOR + pRecord.getLevel().getName()
                + SEPARATOR + (contextName == null ? "" : contextName)
                + SEPARATOR + pRecord.getSourceClassName() + "." + pRecord.getSourceMethodName()
                + SEPARATOR + message.toString().strip().replaceAll("\\r?\\n|\\r", SEPARATOR)
                + System.lineSeparator();
    }
}
