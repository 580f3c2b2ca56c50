/*
 * Fetches the load messages recorded for an HCM data load request and turns each one into a single
 * display line. fetch builds a GET URL for the request's messages child resource and sends it
 * through the shared REST request client. parseMessageResponse then formats each entry of the
 * response's "items" array and removes duplicates. withRestRequestClient replaces the client built
 * by the constructor, so it only affects fetch calls made after it.
 */
package jaltenix.css.oracle.cloud.migration.impl.hcmdatafile.rest;

import jaltenix.css.oracle.cloud.environment.OracleCloudEnvironment;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the load process messages from the request
 */
public class OracleCloudHCMRequestMessagesFetcher {
    private static final FlexLogger LOG = FlexLogger.getLogger(OracleCloudHCMRequestMessagesFetcher.class.getName());

    //Dependencies
    private OracleCloudRESTRequest mRestRequest;

    /**
     * Builds a default REST client from the environment, so fetch works without further setup.
     */
    public OracleCloudHCMRequestMessagesFetcher(OracleCloudEnvironment pEnvironment) {
        //Use default rest request medium
        mRestRequest = new OracleCloudRESTRequest(pEnvironment);
    }

    /**
     * Swaps in another REST client, for example a preconfigured one, and returns this so it can be
     * chained onto the constructor.
     */
    public OracleCloudHCMRequestMessagesFetcher withRestRequestClient(OracleCloudRESTRequest pRestRequest) {
        mRestRequest = pRestRequest;
        return this;
    }

    public List<String> fetch(String requestId) {
        final String methodName = "fetch";
        LOG.logFinerEntering(methodName, requestId);

        // The query returns data only, sorted by file and line, and limits fields to those
        // parseMessageResponse reads. Non-2xx statuses make sendRequest throw
        // MigrationAPIException, which propagates out of fetch.
        JSONObject messagesResponse = mRestRequest.sendRequest(String.format("hcmRestApi/resources/11.13.18.05/dataLoadDataSets/%s/child/messages" +
                "?totalResults=true" +
                "&orderBy=DatFileName,FileLine" +
                "&fields=DatFileName,BusinessObjectDiscriminator,FileLine,ConcatenatedUserKey,MessageTypeCode,MessageText,MessageUserDetails" +
                "&onlyData=true",
                requestId), "GET", null);

        List<String> requestUploadMessages = new ArrayList<>();
        if(messagesResponse != null) {
            requestUploadMessages.addAll(parseMessageResponse(messagesResponse));
            LOG.logInfo(methodName, "Retrieved {0} messages for request {1}", requestUploadMessages.size(), requestId);
        } else {
            LOG.logInfo(methodName, "No messages were retrieved for request {0}", requestId);
        }

        LOG.logFinerExiting(methodName, requestUploadMessages.size());

        return requestUploadMessages;
    }

    private List<String> parseMessageResponse(JSONObject messagesResponse) {
        final String methodName = "parseMessageResponse";
        LOG.logFinestEntering(methodName, messagesResponse);

        // The response must contain an "items" array; its entries are cast to JSONObject below.
        JSONArray messages = messagesResponse.getJSONArray("items");
        //Return a Set so that it forces the messages to be unique
        Set<String> fileMessages = new HashSet<>();

        // An empty items array skips the loop and yields an empty list.
        if(FlexCommonUtils.isNotEmpty(messages.toList())) {
            for(Object pMessage : messages) {
                JSONObject message = (JSONObject)pMessage;
                String fileName = message.optString("DatFileName");
                String businessObject = message.optString("BusinessObjectDiscriminator");
                String messageType = message.optString("MessageTypeCode");
                String messageText = message.optString("MessageText");
                Integer fileLine = message.optInt("FileLine");
                String objectKey = message.optString("ConcatenatedUserKey");
                String displayMessage = "";
                if(FlexCommonUtils.isEmpty(businessObject)) {
                    displayMessage = String.format("[%s] %s - %s", messageType, fileName, messageText);
                } else {
                    displayMessage = String.format("[%s] %s Line %s (%s): %s - %s", messageType, fileName, fileLine, businessObject, objectKey, messageText);
                }
                fileMessages.add(displayMessage);
            }
        }

        LOG.logFinestExiting(methodName, fileMessages.size());

        // The list follows the HashSet's iteration order rather than the order of the response.
        return new ArrayList<>(fileMessages);
    }
}
