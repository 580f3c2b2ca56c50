/*
 * Checks whether the generic data model and the generic report exist in the BI Publisher catalog
 * folder, and uploads each one that is missing. Each check and each upload is one SOAP call to the
 * v2 CatalogService. call wraps the operation and its argument elements in ENVELOPE, posts them
 * with the Authorization header from OCIAuthentication, and pulls the text of the named return
 * element out of the reply. An upload sends the definition file from the class path as a zip in
 * Base64. The data model is handled before the report.
 */
package jaltenix.css.oracle.cloud.environment.bi;

import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ffi.auth.oci.OCIAuthentication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Makes sure the BI Publisher catalog holds the generic data model and report that every SQL fetch
 * runs, uploading them through the v2 CatalogService when they are missing.
 */
public class ManageBiPublisherCatalog {

    private static final FlexLogger LOG = FlexLogger.getLogger(ManageBiPublisherCatalog.class.getName());
    /**
     * Both objects live in this folder, and the object name is appended to it directly, so it must
     * end with a slash.
     */
    private static final String FOLDER = "/Custom/Jaltenix/Common/";
    /**
     * %1$s is the operation name and is used for both the opening and the closing tag; %2$s is the
     * argument markup. For objectExist the body becomes <v2:objectExist>…</v2:objectExist>.
     */
    private static final String ENVELOPE = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
            + "xmlns:v2=\"http://xmlns.oracle.com/oxp/service/v2\"><soapenv:Body><v2:%1$s>%2$s</v2:%1$s></soapenv:Body></soapenv:Envelope>";

    private final String mCatalogServiceUrl;
    private final OCIAuthentication mAuthentication;

    public ManageBiPublisherCatalog(String pUrl, OCIAuthentication pAuthentication) {
        mCatalogServiceUrl = pUrl + "/xmlpserver/services/v2/CatalogService";
        mAuthentication = pAuthentication;
    }

    public void ensureGenericReportAndDataModelExist() throws Exception {
        ensureObjectExists("Generic Data Model", "xdm", "_datamodel.xdm");
        ensureObjectExists("Generic Report", "xdo", "_report.xdo");
    }

    /**
     * pType is the catalog extension, xdm or xdo, and pDefinition is the class path resource that
     * holds the definition. The existence check uses the path with its extension, such as
     * /Custom/Jaltenix/Common/Generic Data Model.xdm. The upload uses the path without an
     * extension and sends the type with a trailing z, such as xdmz.
     */
    private void ensureObjectExists(String pName, String pType, String pDefinition) throws Exception {
        String methodName = "ensureObjectExists";
        String exists = call("objectExist", "<v2:reportObjectAbsolutePath>" + BiPublisherReportRequestStream.xml(FOLDER + pName + "." + pType)
                + "</v2:reportObjectAbsolutePath>", "objectExistReturn");
        // parseBoolean is true only for the text true, in any case, so any other reply text leads
        // to an upload.
        if (!Boolean.parseBoolean(exists)) {
            LOG.logInfo(methodName, "Uploading {0} to the BI Publisher catalog", pName);
            // The upload's return text is not used; call still throws when the status is not 200
            // or uploadObjectReturn is missing.
            call("uploadObject", "<v2:reportObjectAbsolutePathURL>" + BiPublisherReportRequestStream.xml(FOLDER + pName)
                    + "</v2:reportObjectAbsolutePathURL><v2:objectType>" + pType + "z</v2:objectType><v2:objectZippedData>"
                    + Base64.getEncoder().encodeToString(zip(pDefinition)) + "</v2:objectZippedData>", "uploadObjectReturn");
        }
    }

    /**
     * Returns the trimmed text of the first pReturnElement in the reply, with or without a
     * namespace prefix. Each call creates a new HttpClient. A status other than 200, or a reply
     * without that element, throws IOException carrying the status, the URL and the whole body.
     */
    private String call(String pOperation, String pArguments, String pReturnElement) throws IOException, InterruptedException {
        HttpRequest request = HttpRequest.newBuilder(URI.create(mCatalogServiceUrl))
                .header("Content-Type", "text/xml;charset=UTF-8")
                .header("Authorization", mAuthentication.getAuthorizationHeader())
                .POST(HttpRequest.BodyPublishers.ofString(String.format(ENVELOPE, pOperation, pArguments)))
                .build();
        HttpResponse<String> response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
        // The lazy group with DOTALL spans line breaks and stops at the first closing tag. For
        // <ns1:objectExistReturn>true</ns1:objectExistReturn>, group 1 is true.
        Matcher matcher = Pattern.compile("<(?:\\w+:)?" + pReturnElement + ">(.*?)</", Pattern.DOTALL).matcher(response.body());
        if (response.statusCode() != 200 || !matcher.find()) {
            throw new IOException(String.format("Error %s from (%s) - %s", response.statusCode(), mCatalogServiceUrl, response.body()));
        }
        return matcher.group(1).trim();
    }

    /** The catalog takes an object as a zip holding its definition file. */
    private static byte[] zip(String pDefinition) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The name has no leading slash, so the resource is looked up in this class's package. The
        // zip gets a single entry with the same name, such as _datamodel.xdm.
        try (ZipOutputStream zip = new ZipOutputStream(bytes);
             InputStream definition = ManageBiPublisherCatalog.class.getResourceAsStream(pDefinition)) {
            zip.putNextEntry(new ZipEntry(pDefinition));
            definition.transferTo(zip);
            zip.closeEntry();
        }
        // The try block closes the ZipOutputStream before this point, which writes the end of the
        // zip, so the bytes here form a complete archive.
        return bytes.toByteArray();
    }
}
