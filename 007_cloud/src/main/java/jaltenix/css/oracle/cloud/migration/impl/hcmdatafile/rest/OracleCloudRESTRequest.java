/*
 * Sends one HTTP request to the cloud environment and returns the response body parsed as JSON.
 * The two shorter sendRequest overloads pass null for the missing content type and ignored status
 * list, then delegate to the five-argument version. That version gets the URL and Authorization
 * header from inherited helpers, sends the request with java.net.http and reads the body through
 * parseHttpResponse. Statuses outside 200-299 throw MigrationAPIException unless they are listed
 * as ignored, in which case the method returns null. IO failures and interruptions are wrapped in
 * the same exception.
 */
package jaltenix.css.oracle.cloud.migration.impl.hcmdatafile.rest;

import jaltenix.css.migration.exception.MigrationAPIException;
import jaltenix.css.oracle.cloud.environment.OracleCloudEnvironment;
import jaltenix.css.oracle.cloud.migration.impl.OracleCloudHTTPRequest;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

public class OracleCloudRESTRequest extends OracleCloudHTTPRequest {
    private static final FlexLogger LOG = FlexLogger.getLogger(OracleCloudRESTRequest.class.getName());

    /**
     * A content type value that callers can pass as pContentTypeHeader in place of the default
     * application/json.
     */
    public static final String ORACLE_APPLICATION_JSON_CONTENT_TYPE = "application/vnd.oracle.adf.action+json";

    public OracleCloudRESTRequest(OracleCloudEnvironment pEnvironment) {
        super(pEnvironment);
    }

    public JSONObject sendRequest(String pResourceUrl, String pMethod, @Nullable String pInputBody) {
        return sendRequest(pResourceUrl, pMethod, pInputBody, null, null);
    }

    public JSONObject sendRequest(String pResourceUrl, String pMethod, @Nullable String pInputBody, @Nullable String pContentTypeHeader) {
        return sendRequest(pResourceUrl, pMethod, pInputBody, pContentTypeHeader, null);
    }

    @Nullable
    public JSONObject sendRequest(String pResourceUrl, String pMethod, @Nullable String pInputBody, @Nullable String pContentTypeHeader,
                                  @Nullable List<Integer> pIgnoreErrorStatusCodes) {
        final String methodName = "sendRequest";
        LOG.logFinestEntering(methodName, pResourceUrl, pMethod);
        // Every path that does not throw replaces this initial empty object, either with the
        // parsed body or with null.
        JSONObject response = new JSONObject();

        String fullUrl = getFullUrl(pResourceUrl);

        //Create the HTTP client
        HttpClient client = HttpClient.newHttpClient();
        // A null or empty content type falls back to application/json. Advertising gzip means the
        // body may arrive compressed, which parseHttpResponse must undo.
        HttpRequest.Builder builder = HttpRequest.newBuilder()
                .uri(URI.create(fullUrl))
                .header("Content-Type", FlexCommonUtils.isNotEmpty(pContentTypeHeader) ? pContentTypeHeader : "application/json")
                .header("Authorization", getAuthHeader())
                .header("Accept-Encoding", "gzip");

        //Set the body of the request
        if(FlexCommonUtils.isNotEmpty(pInputBody)) {
            builder.method(pMethod, HttpRequest.BodyPublishers.ofString(pInputBody));
        } else {
            builder.method(pMethod, HttpRequest.BodyPublishers.noBody());
        }

        //Make the HTTP request call
        LOG.logInfo(methodName, "Sending {0} request to {1}", pMethod, fullUrl);
        HttpRequest request = builder.build();
        try {
            // A null or empty ignore list becomes an empty list, so the contains checks below need
            // no null handling.
            List<Integer> ignoreStatusCodes = FlexCommonUtils.isNotEmpty(pIgnoreErrorStatusCodes) ? pIgnoreErrorStatusCodes : new ArrayList<>();
            HttpResponse<InputStream> httpResponse = client.send(request, HttpResponse.BodyHandlers.ofInputStream());
            int responseCode = httpResponse.statusCode();
            LOG.logInfo(methodName, "Response code: {0}", responseCode);
            // The body is read before the status check so that the error message can include the
            // server's text.
            String responseString = parseHttpResponse(httpResponse);

            // For example, 404 with ignore list [404] returns null, 404 with no ignore list
            // throws, and 200 returns the parsed body.
            if((responseCode < 200 || responseCode >= 300) && !ignoreStatusCodes.contains(responseCode)) {
                throw new MigrationAPIException(String.format("Error %s from (%s) - %s", responseCode, fullUrl, responseString));
            } else {
                // An ignored code returns null even within 2xx; for example, ignoring 200 makes a
                // successful call return null.
                if(ignoreStatusCodes.contains(responseCode)) {
                    response = null;
                } else {
                    response = new JSONObject(responseString);
                }
            }
        } catch (InterruptedException | IOException e) {
            throw new MigrationAPIException(e);
        }

        LOG.logFinestExiting(methodName, response);
        return response;
    }

    private String parseHttpResponse(HttpResponse<InputStream> pResponse) throws IOException {
        // A missing Content-Encoding header is passed to getResponseStream as an empty string.
        String encoding = pResponse.headers().firstValue("Content-Encoding").orElse("");

        InputStream is = getResponseStream(pResponse.body(), encoding);

        // A null stream from getResponseStream becomes an empty response string.
        if(is == null) {
            return "";
        }

        // The body is always decoded as UTF-8, whatever charset the response declares.
        return IOUtils.toString(is, StandardCharsets.UTF_8);
    }
}
