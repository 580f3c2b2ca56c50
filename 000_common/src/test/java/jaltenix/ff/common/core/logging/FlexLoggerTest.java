/*
 * Captures the records a FlexLogger produces through the java.util.logging logger of the same
 * name. It then checks that parameters trigger message formatting, that text without parameters
 * passes unchanged, and that the source and throwable reach the record.
 */
package jaltenix.ff.common.core.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

class FlexLoggerTest {

    @Test
    void formatsOnlyWithParamsAndKeepsSourceAndThrowable() {
        List<LogRecord> records = new ArrayList<>();
        Logger jul = Logger.getLogger("test.FlexLoggerTest");
        jul.setLevel(Level.ALL);
        // Parent handlers are off so records reach only this list, in call order, which the
        // index-based asserts rely on.
        jul.setUseParentHandlers(false);
        jul.addHandler(new Handler() {
            @Override public void publish(LogRecord pRecord) { records.add(pRecord); }
            @Override public void flush() { }
            @Override public void close() { }
        });
        FlexLogger log = FlexLogger.getLogger("test.FlexLoggerTest");
        RuntimeException error = new RuntimeException("x");

        log.logInfo("run", "it''s {0}", "done");
        log.logFinest("run", "raw {0} it's");
        log.logWarning("run", "failed", error);

        // With a parameter the text goes through message formatting, where the doubled quote
        // becomes one; the next record, logged without parameters, keeps its braces and quote as
        // written.
        assertEquals("it's done", records.get(0).getMessage());
        assertEquals("raw {0} it's", records.get(1).getMessage());
        assertEquals("test.FlexLoggerTest", records.get(2).getSourceClassName());
        assertEquals("run", records.get(2).getSourceMethodName());
        assertSame(error, records.get(2).getThrown());
    }
}
