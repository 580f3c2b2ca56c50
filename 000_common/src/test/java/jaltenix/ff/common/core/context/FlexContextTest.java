/*
 * Checks that FlexContext keeps the user profile and named contexts per thread: values set on the
 * test thread read as null from a new thread, and removeRootContext clears them on the calling
 * thread.
 */
package jaltenix.ff.common.core.context;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class FlexContextTest {

    @Test
    void stateIsPerThreadAndClearedByRemoveRootContext() throws Exception {
        FlexContext.singleton().getUserProfile().setUserName("alice");
        FlexContext.singleton().getContext("jaltenix.css.plugin").putString("contextName", "step1");

        // An array lets the lambda hand its reads back, since captured locals must be effectively
        // final.
        String[] seen = new String[2];
        Thread other = new Thread(() -> {
            seen[0] = FlexContext.singleton().getUserProfile().getUserName();
            seen[1] = FlexContext.singleton().getContext("jaltenix.css.plugin").getString("contextName");
        });
        other.start();
        // join waits until both reads are done, so the asserts below see them.
        other.join();
        assertNull(seen[0]);
        assertNull(seen[1]);
        assertEquals("alice", FlexContext.singleton().getUserProfile().getUserName());

        FlexContext.singleton().removeRootContext();
        assertNull(FlexContext.singleton().getUserProfile().getUserName());
        assertNull(FlexContext.singleton().getContext("jaltenix.css.plugin").getString("contextName"));
    }
}
