package jaltenix.ff.common.core.utils;

import java.io.Closeable;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import jaltenix.ff.common.core.exceptions.FlexRuntimeException;

/** Common static helpers. */
public final class FlexCommonUtils {

    private FlexCommonUtils() {
    }

    /** True for null, empty or blank text. */
    public static boolean isEmpty(String pValue) {
        // Trimmed, so "  " counts as empty, unlike the collection, map and array overloads, which
        // only check size.
        return pValue == null || pValue.trim().isEmpty();
    }

    public static boolean isEmpty(Collection<?> pValue) {
        return pValue == null || pValue.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> pValue) {
        return pValue == null || pValue.isEmpty();
    }

    public static boolean isEmpty(Object[] pValue) {
        return pValue == null || pValue.length == 0;
    }

    public static boolean isNotEmpty(String pValue) {
        return !isEmpty(pValue);
    }

    public static boolean isNotEmpty(Collection<?> pValue) {
        return !isEmpty(pValue);
    }

    public static boolean isNotEmpty(Map<?, ?> pValue) {
        return !isEmpty(pValue);
    }

    public static boolean isNotEmpty(Object[] pValue) {
        return !isEmpty(pValue);
    }

    /** Null-safe equality; two nulls are equal. */
    public static boolean areEqual(Object pFirst, Object pSecond) {
        return Objects.equals(pFirst, pSecond);
    }

    public static boolean areNotEqual(Object pFirst, Object pSecond) {
        return !areEqual(pFirst, pSecond);
    }

    /** String value, or null for null. */
    public static String toString(Object pValue) {
        // Unlike String.valueOf, null stays null instead of becoming "null".
        return pValue == null ? null : String.valueOf(pValue);
    }

    /** The items joined with a comma. */
    public static String toString(Collection<?> pItems) {
        return toString(pItems, ",");
    }

    /** The items joined with the separator; null gives null. */
    public static String toString(Collection<?> pItems, String pSeparator) {
        return toString(pItems, pSeparator, false);
    }

    /** The items joined with the separator, with one more separator at the end if asked for. */
    public static String toString(Collection<?> pItems, String pSeparator, boolean pTrailingSeparator) {
        if (pItems == null) {
            return null;
        }
        // Null items become "null".
        String joined = pItems.stream().map(String::valueOf).collect(Collectors.joining(pSeparator));
        // [a, b] with ";" and a trailing separator gives "a;b;"; an empty collection gives ""
        // without a separator.
        return pTrailingSeparator && !pItems.isEmpty() ? joined + pSeparator : joined;
    }

    public static boolean isLong(String pValue) {
        try {
            // Null and blank both give false, since parseLong throws NumberFormatException for
            // them.
            Long.parseLong(pValue);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isInteger(String pValue) {
        try {
            // Values outside the int range give false, even when isLong accepts them.
            Integer.parseInt(pValue);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** Closes quietly; null is ignored. */
    public static void close(Closeable pCloseable) {
        // Closeable extends AutoCloseable, so this shares the quiet close.
        closeJDBCResource(pCloseable);
    }

    public static void closeInputStream(InputStream pStream) {
        closeJDBCResource(pStream);
    }

    /** Closes quietly (connections, statements, result sets...); null is ignored. */
    public static void closeJDBCResource(AutoCloseable pResource) {
        if (pResource != null) {
            try {
                pResource.close();
            } catch (Exception e) {
                // ignored
            }
        }
    }

    /** Sleeps; an interruption just ends the sleep early. */
    public static void sleep(long pMillis) {
        try {
            Thread.sleep(pMillis);
        } catch (InterruptedException e) {
            // ignored
        }
    }

    /** The messages of the throwable and its causes, joined by " / " and capped at pMaxLength characters. */
    public static String extractErrorMessage(Throwable pThrowable, int pMaxLength) {
        List<String> messages = new ArrayList<>();
        // Stops after 20 messages, which also ends a cyclic cause chain.
        for (Throwable t = pThrowable; t != null && messages.size() < 20; t = t.getCause()) {
            // A null message falls back to the class name.
            String message = t.getMessage() == null ? t.getClass().getName() : t.getMessage();
            // A message repeated along the chain, such as a wrapper echoing its cause, appears
            // once.
            if (!messages.contains(message)) {
                messages.add(message);
            }
        }
        String result = String.join(" / ", messages);
        // Cut without an ellipsis; a negative pMaxLength throws StringIndexOutOfBoundsException.
        return result.length() > pMaxLength ? result.substring(0, pMaxLength) : result;
    }

    /** Splits comma separated text into trimmed items. */
    public static List<String> toList(String pValue) {
        return toList(pValue, ",");
    }

    /** Splits text on the regular expression into trimmed items; null gives an empty list. */
    public static List<String> toList(String pValue, String pRegex) {
        if (pValue == null) {
            return new ArrayList<>();
        }
        // split drops trailing empty items but keeps inner ones, so "a,,b," gives [a, "", b], and
        // "" gives [""].
        return Arrays.stream(pValue.split(pRegex)).map(String::trim).collect(Collectors.toCollection(ArrayList::new));
    }

    public static List<String> splitByComma(String pValue) {
        return toList(pValue, ",");
    }

    /** Consecutive pieces of at most pSize characters. */
    public static List<String> splitStringIntoChunks(String pValue, int pSize) {
        List<String> chunks = new ArrayList<>();
        // A null value gives an empty list. pSize must be positive: zero never advances, and a
        // negative size throws.
        for (int i = 0; pValue != null && i < pValue.length(); i += pSize) {
            // "abcde" with size 2 gives "ab", "cd", "e".
            chunks.add(pValue.substring(i, Math.min(pValue.length(), i + pSize)));
        }
        return chunks;
    }

    /** "fooBarBaz" or "FooBarBaz" gives "FOO_BAR_BAZ". */
    public static String fromPascalOrCamelCaseToUppercaseSnakeCase(String pValue) {
        if (pValue == null) {
            return null;
        }
        // The first pass splits after a lower case letter or digit; the second splits an acronym
        // from the next word, so "HTTPServer" gives "HTTP_SERVER".
        return pValue.replaceAll("([a-z0-9])([A-Z])", "$1_$2").replaceAll("([A-Z])([A-Z][a-z])", "$1_$2").toUpperCase();
    }

    /** True when running inside Tomcat (catalina.base or catalina.home set). */
    public static boolean isTomcat() {
        // Only these system properties are checked, so any JVM that sets one counts.
        return System.getProperty("catalina.base") != null || System.getProperty("catalina.home") != null;
    }

    /** New instance of the named class through its no-arg constructor. */
    public static Object createInstance(String pClassName) {
        try {
            // Resolved with this class's class loader; an exception thrown by the constructor
            // arrives wrapped in InvocationTargetException.
            return Class.forName(pClassName).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new FlexRuntimeException("Cannot create an instance of " + pClassName, e);
        }
    }
}
