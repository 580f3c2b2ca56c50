package jaltenix.core.dataaccess.exceptions;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * Resolves message codes (CSSML-nnnnn, FSEC-nnnnn, FDA-nnnnn, constraint names) to text. Codes are
 * looked up as keys in every registered bundle, the last registered first; the framework's own
 * bundle is always registered. A code found in no bundle is its own text.
 */
public final class FlexMessages {

    /**
     * Registered from the start and pushed back by later registrations, so its texts have the
     * lowest priority.
     */
    private static final List<String> sBundleNames = new CopyOnWriteArrayList<>(List.of("jaltenix.core.dataaccess.FlexDataAccessBundle"));

    private FlexMessages() {
    }

    public static void registerMessagesBundle(String pBaseName) {
        if (!sBundleNames.contains(pBaseName)) {
            // Inserted at the front, so the last registered bundle wins. Registering again does
            // not move a bundle.
            sBundleNames.add(0, pBaseName);
        }
    }

    /**
     * Returns the text of the code formatted with the arguments. An unknown code is returned as
     * given, followed by the arguments, so plain-text codes read as they were written.
     */
    public static String getMessage(String pCode, Object... pArgs) {
        // A null code resolves to null.
        if (pCode == null) {
            return null;
        }
        for (String bundleName : sBundleNames) {
            try {
                // Looked up with the default locale; ResourceBundle caches loaded bundles between
                // calls.
                ResourceBundle bundle = ResourceBundle.getBundle(bundleName);
                if (bundle.containsKey(pCode)) {
                    String text = bundle.getString(pCode);
                    // MessageFormat is applied only with arguments, so a text without arguments
                    // keeps its quotes and braces literally.
                    return pArgs == null || pArgs.length == 0 ? text : MessageFormat.format(text, pArgs);
                }
            } catch (MissingResourceException e) {
                // a registered bundle that is not on the classpath holds no codes
            }
        }
        if (pArgs == null || pArgs.length == 0) {
            return pCode;
        }
        // Example: getMessage("X", 1, null) returns "X [1, null]".
        return pCode + " " + Arrays.stream(pArgs).map(String::valueOf).collect(Collectors.joining(", ", "[", "]"));
    }
}
