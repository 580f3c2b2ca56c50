package jaltenix.core.dataaccess.utils;

import jaltenix.core.dataaccess.exceptions.FlexFrameworkException;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;

/**
 * Conversions shared by the data-access classes.
 */
public final class FlexDataAccessUtils {

    private FlexDataAccessUtils() {
    }

    /**
     * TRUE is "Y"; FALSE and null are "N".
     */
    public static String booleanToYesNoString(Boolean pValue) {
        return Boolean.TRUE.equals(pValue) ? "Y" : "N";
    }

    /**
     * "Y" is TRUE; anything else, null included, is FALSE.
     */
    public static Boolean yesNoStringToBoolean(String pValue) {
        // Returns TRUE or FALSE, never null.
        return "Y".equals(pValue);
    }

    /**
     * Returns the exception to throw for a failure: the cause of a wrapper thrown by an executor or
     * by reflection, an unchecked exception as it is, a checked one wrapped in a
     * {@link FlexFrameworkException}.
     */
    public static RuntimeException toRuntimeException(Throwable pThrowable) {
        Throwable t = pThrowable;
        // Wrappers are unwrapped repeatedly: an ExecutionException around an
        // InvocationTargetException around an IllegalStateException yields the
        // IllegalStateException. A wrapper without a cause stops the loop.
        while ((t instanceof ExecutionException || t instanceof CompletionException || t instanceof InvocationTargetException)
                && t.getCause() != null) {
            t = t.getCause();
        }
        if (t instanceof RuntimeException) {
            return (RuntimeException) t;
        }
        if (t instanceof Error) {
            // Errors are thrown rather than returned, since the return type cannot hold them.
            throw (Error) t;
        }
        return new FlexFrameworkException(t);
    }
}
