package jaltenix.css.oracle.cloud.environment.bi;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Encodes SQL text for the P_SQL parameter of the generic BI Publisher report: the Base64 of its
 * UTF-8 bytes, so line breaks, quotes and ampersands pass through the report parameter unchanged.
 * The generic data model decodes it before running it. Encoding twice is not undone by one decode.
 */
public final class FusionSQLEncoder {

    private FusionSQLEncoder() {
    }

    public static String convertSqlForBiParameter(String pSql) {
        // The basic encoder adds no line breaks, so the value stays on one line inside the SOAP
        // item. Null SQL throws NullPointerException.
        return Base64.getEncoder().encodeToString(pSql.getBytes(StandardCharsets.UTF_8));
    }
}
