/*
 * Stand-in for Oracle Cloud, not the product: the BI Publisher v2 SOAP services the plugin calls.
 * ReportService.runReport decodes the SQL parameter (Base64 of the UTF-8 text, as the plugin's
 * FusionSQLEncoder sends it), runs it against the stand-in's own tables and returns the rows as
 * base64 reportBytes of <DATA_DS><G_1>...</G_1></DATA_DS>. CatalogService answers objectExist and
 * uploadObject from the stand-in's catalog table. Faults are HTTP 500 with a <faultstring>.
 */
package stubs.oraclecloud;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

class BiPublisherService {

    private static final String ENVELOPE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope "
            + "xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>%s</soapenv:Body></soapenv:Envelope>";

    private final OracleCloudStandIn mStandIn;

    BiPublisherService(OracleCloudStandIn pStandIn) {
        mStandIn = pStandIn;
    }

    void handle(HttpExchange pExchange) throws IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document request = factory.newDocumentBuilder().parse(new ByteArrayInputStream(
                    OracleCloudStandIn.readBody(pExchange).getBytes(StandardCharsets.UTF_8)));
            String service = pExchange.getRequestURI().getPath().substring("/xmlpserver/services/v2/".length());
            String answer;
            if ("ReportService".equals(service) && text(request, "runReport") != null) {
                if (!mStandIn.isUser(text(request, "userID"), text(request, "password"))) {
                    throw new IllegalStateException("Failed to log into BI Publisher: invalid username or password");
                }
                String report = text(request, "reportAbsolutePath").replaceFirst("^/", "");
                if (mStandIn.query("select 1 from bi_catalog where object_path = ?", report).isEmpty()) {
                    throw new IllegalStateException("PublicReportService::executeReport Failure: report " + report + " not found");
                }
                // Runs the SQL decoded from the first values element on this stub's own tables and
                // checks the named report only for existence in bi_catalog, whereas BI Publisher
                // runs the data model behind the report and passes values to it as parameters.
                String sql = new String(Base64.getDecoder().decode(text(request, "values").trim()), StandardCharsets.UTF_8);
                answer = "<runReportResponse><runReportReturn><reportBytes>" + Base64.getEncoder().encodeToString(runSql(sql))
                        + "</reportBytes><reportContentType>text/xml</reportContentType></runReportReturn></runReportResponse>";
            } else if ("CatalogService".equals(service) && mStandIn.isAuthorized(pExchange)) {
                if (text(request, "objectExist") != null) {
                    boolean exists = !mStandIn.query("select 1 from bi_catalog where object_path = ?",
                            text(request, "reportObjectAbsolutePath").replaceFirst("^/", "")).isEmpty();
                    answer = "<objectExistResponse><objectExistReturn>" + exists + "</objectExistReturn></objectExistResponse>";
                } else {
                    String type = text(request, "objectType");
                    String path = text(request, "reportObjectAbsolutePathURL").replaceFirst("^/", "") + "." + type.substring(0, 3);
                    mStandIn.update("merge into bi_catalog key (object_path) values (?, ?, ?)", path, type,
                            Base64.getDecoder().decode(text(request, "objectZippedData").trim()));
                    answer = "<uploadObjectResponse><uploadObjectReturn>/" + path + "</uploadObjectReturn></uploadObjectResponse>";
                }
            } else {
                throw new IllegalStateException("Unknown operation or unauthorized call to " + service);
            }
            OracleCloudStandIn.send(pExchange, 200, "text/xml", String.format(ENVELOPE, answer));
        } catch (Exception e) {
            OracleCloudStandIn.send(pExchange, 500, "text/xml", String.format(ENVELOPE,
                    "<soapenv:Fault><faultcode>soapenv:Server</faultcode><faultstring>" + xml(e.getMessage()) + "</faultstring></soapenv:Fault>"));
        }
    }

    /** Runs the SQL on the stand-in's tables and writes the rows as BI Publisher XML data. */
    private byte[] runSql(String pSql) throws Exception {
        StringBuilder data = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><DATA_DS>");
        try (Connection connection = mStandIn.connection(); ResultSet rs = connection.createStatement().executeQuery(OracleOuterJoins.rewrite(pSql))) {
            ResultSetMetaData meta = rs.getMetaData();
            while (rs.next()) {
                data.append("<G_1>");
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    Object value = rs.getObject(i);
                    if (value != null) {
                        String column = meta.getColumnLabel(i).toUpperCase().replaceAll("[^A-Z0-9_]", "_");
                        String text = value instanceof BigDecimal number ? number.toPlainString() : value.toString();
                        data.append('<').append(column).append('>').append(xml(text)).append("</").append(column).append('>');
                    }
                }
                data.append("</G_1>");
            }
        }
        return data.append("</DATA_DS>").toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Text of the first element with this local name, in any namespace; null when absent. */
    private static String text(Document pDocument, String pLocalName) {
        NodeList nodes = pDocument.getElementsByTagNameNS("*", pLocalName);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
    }

    private static String xml(String pText) {
        return pText == null ? "" : pText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
