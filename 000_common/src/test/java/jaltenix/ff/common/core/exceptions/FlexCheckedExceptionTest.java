/*
 * Round-trips a FlexCheckedException through Java serialization and checks that its code and
 * message survive.
 */
package jaltenix.ff.common.core.exceptions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.jupiter.api.Test;

class FlexCheckedExceptionTest {

    /** The plugin process serializes the exception and the server reads it back with its code. */
    @Test
    void survivesSerializationWithCode() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream at the end of the try block flushes it, so toByteArray below holds
        // the whole object.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(new FlexCheckedException("ABORT", "Abort signal received."));
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            FlexCheckedException read = (FlexCheckedException) in.readObject();
            assertEquals("ABORT", read.getCode());
            assertEquals("Abort signal received.", read.getPlainMessage());
            // getMessage joins code and plain message as "code: message", so "ABORT" and "Abort
            // signal received." give "ABORT: Abort signal received."
            assertEquals("ABORT: Abort signal received.", read.getMessage());
        }
    }
}
