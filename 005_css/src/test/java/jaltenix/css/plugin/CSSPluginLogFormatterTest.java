/*
 * Formats one PROGRESS record carrying a parameter, a line break and a context name. It then
 * checks every field of the resulting line.
 */
package jaltenix.css.plugin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import jaltenix.ff.common.core.context.FlexContext;

import java.util.logging.LogRecord;

import org.junit.jupiter.api.Test;

class CSSPluginLogFormatterTest {

    @Test
    void lineCarriesTimeThreadLevelContextSourceAndOneLineMessage() {
        LogRecord record = new LogRecord(ExecutionConstants.PROGRESS, "Fetched {0}\nrecords");
        record.setParameters(new Object[] {"GL"});
        record.setMillis(1700000000000L);
        record.setLongThreadID(7);
        record.setSourceClassName("jaltenix.css.Step");
        record.setSourceMethodName("fetch");
        // The name is stored before formatting because the formatter reads it at that moment. It
        // is removed right after, so it cannot leak into other tests.
        FlexContext.singleton().getContext("jaltenix.css.plugin").putString("contextName", "GL-ACCT");

        String line = new CSSPluginLogFormatter().format(record);
        FlexContext.singleton().removeContext("jaltenix.css.plugin");

        // the fields as PluginLogParser splits them
        assertArrayEquals(new String[] {"", "1700000000000", "7", "PROGRESS", "GL-ACCT", "jaltenix.css.Step.fetch", "Fetched GL¦records"},
                line.strip().split("¦", 7));
    }
}
