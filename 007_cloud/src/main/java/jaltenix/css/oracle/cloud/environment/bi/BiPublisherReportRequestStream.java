/*
 * Posts a runReport SOAP envelope carrying SQL text to a BI Publisher report service and turns the
 * Base64 report output into a stream of mapped rows. The constructor fixes the service URL and
 * credentials. Each call fills the envelope, sends it with a new HttpClient, pulls the reportBytes
 * element out of the reply, decodes it and hands the XML to XMLStreamer, split on G_1 elements.
 */
package jaltenix.css.oracle.cloud.environment.bi;

import jaltenix.css.core.util.XMLStreamer;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Runs a BI Publisher report through the v2 ReportService SOAP call runReport and streams the rows
 * of its XML output. Each G_1 element of the output is one row, keyed by column name.
 */
public class BiPublisherReportRequestStream {

    private static final FlexLogger LOG = FlexLogger.getLogger(BiPublisherReportRequestStream.class.getName());
    /**
     * Non-greedy with DOTALL, so it takes the first reportBytes element, with or without a
     * namespace prefix, even when the Base64 text spans several lines.
     */
    private static final Pattern REPORT_BYTES = Pattern.compile("<(?:\\w+:)?reportBytes>(.*?)</(?:\\w+:)?reportBytes>", Pattern.DOTALL);
    /**
     * The four %s slots are filled in order with the encoded SQL, the report path, the user and
     * the password.
     */
    private static final String RUN_REPORT = """
            <soapenv:Envelope xmlns:soapenv="http://schemas.xmlsoap.org/soap/envelope/" xmlns:v2="http://xmlns.oracle.com/oxp/service/v2">
            <soapenv:Body><v2:runReport><v2:reportRequest>
            <v2:attributeFormat>xml</v2:attributeFormat>
            <v2:parameterNameValues><v2:listOfParamNameValues><v2:item><v2:name>P_SQL</v2:name>
            <v2:values><v2:item>%s</v2:item></v2:values></v2:item></v2:listOfParamNameValues></v2:parameterNameValues>
            <v2:reportAbsolutePath>%s</v2:reportAbsolutePath>
            <v2:sizeOfDataChunkDownload>-1</v2:sizeOfDataChunkDownload>
            </v2:reportRequest><v2:userID>%s</v2:userID><v2:password>%s</v2:password></v2:runReport></soapenv:Body>
            </soapenv:Envelope>""";

    private final String mReportServiceUrl;
    private final String mUsername;
    private final String mPassword;

    public BiPublisherReportRequestStream(String pReportServiceUrl, String pUsername, String pPassword) {
        mReportServiceUrl = pReportServiceUrl;
        mUsername = pUsername;
        mPassword = pPassword;
    }

    /**
     * Sends the encoded SQL as the P_SQL parameter of the report. A reply other than 200 throws an
     * IOException whose message holds the reply, so a SOAP faultstring can be read from it.
     */
    public <T> Stream<T> streamBIReportOutput(String pReportPath, String pEncodedSql, XMLStreamer.RowMapper<T> pRowMapper) throws Exception {
        String methodName = "streamBIReportOutput";
        LOG.logFinerEntering(methodName, mReportServiceUrl, pReportPath);

        // Every value goes through xml first, so a report path or password holding & or < keeps
        // the envelope well formed.
        String envelope = String.format(RUN_REPORT, xml(pEncodedSql), xml(pReportPath), xml(mUsername), xml(mPassword));
        HttpRequest request = HttpRequest.newBuilder(URI.create(mReportServiceUrl))
                .header("Content-Type", "text/xml;charset=UTF-8")
                .header("SOAPAction", "runReport")
                .POST(HttpRequest.BodyPublishers.ofString(envelope))
                .build();
        // The whole reply body is read into memory before parsing; the stream returned later works
        // over the decoded bytes, not over the connection.
        HttpResponse<String> response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
        // Only exactly 200 counts as success; every other status throws, with the reply body in
        // the message.
        if (response.statusCode() != 200) {
            throw new IOException(String.format("Error %s from (%s) - %s", response.statusCode(), mReportServiceUrl, response.body()));
        }
        Matcher matcher = REPORT_BYTES.matcher(response.body());
        if (!matcher.find()) {
            throw new IOException("No reportBytes in the reply from " + mReportServiceUrl);
        }
        // The MIME decoder skips line breaks and other characters outside the Base64 alphabet,
        // which the plain decoder would reject.
        byte[] reportData = Base64.getMimeDecoder().decode(matcher.group(1).trim());

        LOG.logFinerExiting(methodName, reportData.length);
        // Rows are cut at each G_1 element, and pRowMapper decides the row type T.
        return new XMLStreamer("G_1").processXmlStream(new ByteArrayInputStream(reportData), pRowMapper);
    }

    /**
     * & is replaced first so the &lt; and &gt; added next are not escaped again; null becomes an
     * empty string. Example: "a<b&c" gives "a&lt;b&amp;c".
     */
    static String xml(String pText) {
        return pText == null ? "" : pText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
