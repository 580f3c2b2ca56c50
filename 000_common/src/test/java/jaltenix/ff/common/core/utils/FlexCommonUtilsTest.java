/*
 * Checks three FlexCommonUtils helpers: whitespace-only text counts as empty, toString with the
 * false flag joins a list with the separator, and "fooBarBaz" becomes "FOO_BAR_BAZ".
 */
package jaltenix.ff.common.core.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class FlexCommonUtilsTest {

    @Test
    void blankIsEmptyAndJoinIsPlain() {
        assertTrue(FlexCommonUtils.isEmpty(" \t"));
        assertEquals("Proc DEV 05-Jan-2024", FlexCommonUtils.toString(List.of("Proc", "DEV", "05-Jan-2024"), " ", false));
        assertEquals("FOO_BAR_BAZ", FlexCommonUtils.fromPascalOrCamelCaseToUppercaseSnakeCase("fooBarBaz"));
    }
}
