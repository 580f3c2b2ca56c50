/*
 * Stand-in for Oracle Cloud, not the product: the REST resources the plugin uploads files to.
 * HCM Data Loader (dataLoadDataSets: uploadFile, createFileDataSet, the data set status and its
 * messages) loads Grade rows of the uploaded .dat files into the stand-in's tables; the setup
 * CSV import (setupTaskCSVImports) loads standard lookups from the uploaded CSV files, driven by
 * the ASM_SETUP_CSV_METADATA.xml file of the zip.
 */
package stubs.oraclecloud;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class DataLoadService {

    private static final String JSON = "application/json";

    private final OracleCloudStandIn mStandIn;

    DataLoadService(OracleCloudStandIn pStandIn) {
        mStandIn = pStandIn;
    }

    // ==================== HCM Data Loader ====================

    void handleHcm(HttpExchange pExchange) throws IOException {
        try {
            if (!mStandIn.isAuthorized(pExchange)) {
                OracleCloudStandIn.send(pExchange, 401, JSON, "{\"title\":\"Unauthorized\"}");
                return;
            }
            String[] path = pExchange.getRequestURI().getPath().substring("/hcmRestApi/resources/11.13.18.05/dataLoadDataSets/".length()).split("/");
            if ("action".equals(path[0]) && "uploadFile".equals(path[1])) {
                JSONObject body = new JSONObject(OracleCloudStandIn.readBody(pExchange));
                long id = newLoad("HDL", null, body.getString("fileName"), Base64.getDecoder().decode(body.getString("content")));
                OracleCloudStandIn.send(pExchange, 200, JSON, new JSONObject().put("result",
                        new JSONObject().put("ContentId", "UCMFA" + id).put("FileName", body.getString("fileName"))).toString());
            } else if ("action".equals(path[0]) && "createFileDataSet".equals(path[1])) {
                long id = Long.parseLong(new JSONObject(OracleCloudStandIn.readBody(pExchange)).getString("contentId").substring(5));
                // The data set is fully loaded before createFileDataSet answers, so the first
                // status poll already shows ORA_SUCCESS or ORA_IN_ERROR, whereas HCM Data Loader
                // imports and loads asynchronously and passes through in-progress states while it
                // works.
                loadHcmDataSet(id);
                OracleCloudStandIn.send(pExchange, 200, JSON, new JSONObject().put("result", new JSONObject().put("RequestId", String.valueOf(id))).toString());
            } else if (path.length == 1) {
                Map<String, Object> load = load(Long.parseLong(path[0]));
                OracleCloudStandIn.send(pExchange, 200, JSON, new JSONObject(load.get("SUMMARY").toString())
                        .put("RequestId", path[0]).put("DataSetName", load.get("FILE_NAME")).put("DataSetStatusCode", load.get("STATUS")).toString());
            } else {
                JSONArray items = new JSONArray();
                for (Map<String, Object> message : mStandIn.query("select * from data_load_messages where request_id = ? "
                        + "order by dat_file_name, file_line", Long.parseLong(path[0]))) {
                    items.put(new JSONObject().put("DatFileName", message.get("DAT_FILE_NAME"))
                            .put("BusinessObjectDiscriminator", message.get("BUSINESS_OBJECT")).put("FileLine", message.get("FILE_LINE"))
                            .put("ConcatenatedUserKey", message.get("USER_KEY")).put("MessageTypeCode", message.get("MESSAGE_TYPE"))
                            .put("MessageText", message.get("MESSAGE_TEXT")));
                }
                OracleCloudStandIn.send(pExchange, 200, JSON, new JSONObject().put("items", items).put("count", items.length()).toString());
            }
        } catch (Exception e) {
            OracleCloudStandIn.send(pExchange, 500, JSON, new JSONObject().put("title", e.toString()).toString());
        }
    }

    private void loadHcmDataSet(long pId) throws Exception {
        int loaded = 0;
        int errors = 0;
        for (Map.Entry<String, byte[]> file : unzip((byte[]) load(pId).get("CONTENT")).entrySet()) {
            Map<String, List<String>> headers = new HashMap<>();
            String[] lines = new String(file.getValue(), StandardCharsets.UTF_8).split("\\r?\\n");
            for (int lineNo = 1; lineNo <= lines.length; lineNo++) {
                List<String> values = splitDatLine(lines[lineNo - 1]);
                if (values.size() < 2) {
                    continue;
                }
                String businessObject = values.get(1);
                if ("METADATA".equals(values.get(0))) {
                    headers.put(businessObject, values.subList(2, values.size()));
                    continue;
                }
                Map<String, String> row = new HashMap<>();
                List<String> header = headers.getOrDefault(businessObject, List.of());
                for (int i = 0; i < header.size() && i + 2 < values.size(); i++) {
                    row.put(header.get(i), values.get(i + 2).isEmpty() ? null : values.get(i + 2));
                }
                // Only Grade lines are loaded in this stub, and any other business object gets an
                // error message, while HCM Data Loader accepts many business objects.
                String error = "Grade".equals(businessObject) ? mergeGrade(values.get(0), row)
                        : "The business object " + businessObject + " isn't supported by this data load.";
                if (error == null) {
                    loaded++;
                } else {
                    errors++;
                    mStandIn.update("insert into data_load_messages values (?, ?, ?, ?, ?, 'ERROR', ?)", pId, file.getKey(),
                            businessObject, lineNo, row.get("GradeCode"), error);
                }
            }
        }
        JSONObject counts = new JSONObject().put("LoadSuccessCount", loaded).put("LoadErrorCount", errors);
        mStandIn.update("update data_loads set status = ?, summary = ? where request_id = ?", errors == 0 ? "ORA_SUCCESS" : "ORA_IN_ERROR",
                counts.toString(), pId);
    }

    private String mergeGrade(String pAction, Map<String, String> pRow) throws SQLException {
        // Only MERGE lines are accepted here, although HCM Data Loader also supports DELETE lines.
        if (!"MERGE".equals(pAction)) {
            return "The action " + pAction + " isn't valid. Use MERGE.";
        }
        for (String required : List.of("SetCode", "GradeCode", "GradeName", "EffectiveStartDate")) {
            if (pRow.get(required) == null) {
                return "You must provide a value for the " + required + " attribute.";
            }
        }
        LocalDate startDate;
        try {
            startDate = LocalDate.parse(pRow.get("EffectiveStartDate"), DateTimeFormatter.ofPattern("yyyy/MM/dd"));
        } catch (Exception e) {
            return "The date " + pRow.get("EffectiveStartDate") + " isn't in the format YYYY/MM/DD.";
        }
        mStandIn.update("merge into per_grades_f_vl key (set_code, grade_code) values (?, ?, ?, ?, ?)", pRow.get("SetCode"),
                pRow.get("GradeCode"), pRow.get("GradeName"), startDate, pRow.getOrDefault("ActiveStatus", "A"));
        return null;
    }

    /** Splits a pipe-delimited HCM data file line; a backslash escapes the next character. */
    private static List<String> splitDatLine(String pLine) {
        List<String> values = new ArrayList<>();
        StringBuilder value = new StringBuilder();
        for (int i = 0; i < pLine.length(); i++) {
            char c = pLine.charAt(i);
            if (c == '\\' && i + 1 < pLine.length()) {
                value.append(pLine.charAt(++i));
            } else if (c == '|') {
                values.add(value.toString());
                value.setLength(0);
            } else {
                value.append(c);
            }
        }
        values.add(value.toString());
        return values;
    }

    // ==================== Setup CSV import ====================

    void handleSetupCsv(HttpExchange pExchange) throws IOException {
        try {
            if (!mStandIn.isAuthorized(pExchange)) {
                OracleCloudStandIn.send(pExchange, 401, JSON, "{\"title\":\"Unauthorized\"}");
                return;
            }
            String[] path = pExchange.getRequestURI().getPath().substring("/fscmRestApi/resources/11.13.18.05/setupTaskCSVImports".length()).split("/");
            if ("POST".equals(pExchange.getRequestMethod())) {
                JSONObject body = new JSONObject(OracleCloudStandIn.readBody(pExchange));
                String task = body.getString("TaskCode");
                JSONObject process = body.getJSONArray("SetupTaskCSVImportProcess").getJSONObject(0);
                long id = newLoad("CSV", task, null, Base64.getDecoder().decode(process.getString("FileContent")));
                // The import runs to its end before the POST is answered, so the process is
                // already complete on the first poll, whereas in Oracle Cloud the setup CSV import
                // runs as a background process that is polled until it finishes.
                importSetupCsv(id, task);
                OracleCloudStandIn.send(pExchange, 201, JSON, new JSONObject().put("TaskCode", task).put("SetupTaskCSVImportProcess",
                        new JSONArray().put(new JSONObject().put("ProcessId", id).put("TaskCode", task))).toString());
            } else {
                Map<String, Object> load = load(Long.parseLong(path[4]));
                JSONObject reply = new JSONObject().put("ProcessId", load.get("REQUEST_ID")).put("TaskCode", load.get("TASK_CODE"));
                if ("SetupTaskCSVImportProcess".equals(path[3])) {
                    reply.put("CompletedFlag", true);
                } else {
                    reply.put("StatusCode", load.get("STATUS")).put("ProcessLog",
                            Base64.getEncoder().encodeToString(load.get("PROCESS_LOG").toString().getBytes(StandardCharsets.UTF_8)));
                }
                OracleCloudStandIn.send(pExchange, 200, JSON, reply.toString());
            }
        } catch (Exception e) {
            OracleCloudStandIn.send(pExchange, 500, JSON, new JSONObject().put("title", e.toString()).toString());
        }
    }

    private void importSetupCsv(long pId, String pTask) throws Exception {
        List<String> log = new ArrayList<>();
        int errors = 0;
        Map<String, byte[]> files = unzip((byte[]) load(pId).get("CONTENT"));
        // Only the FND_MANAGE_STANDARD_LOOKUPS task is supported here, and any other task code
        // fails with a log error, although Oracle Cloud offers CSV import for many setup tasks.
        if (!"FND_MANAGE_STANDARD_LOOKUPS".equals(pTask) || !files.containsKey("ASM_SETUP_CSV_METADATA.xml")) {
            log.add("Error: The setup task " + pTask + " or its ASM_SETUP_CSV_METADATA.xml file isn't valid for CSV import.");
            errors++;
        } else {
            NodeList objects = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(files.get("ASM_SETUP_CSV_METADATA.xml")))
                    .getElementsByTagName("MigrationProcessBusinessObjectCSVMetadataVORow");
            Map<Integer, Element> bySequence = new TreeMap<>();
            for (int i = 0; i < objects.getLength(); i++) {
                Element object = (Element) objects.item(i);
                bySequence.put(Integer.valueOf(text(object, "NodeSequence")), object);
            }
            for (Element object : bySequence.values()) {
                String name = text(object, "BusinessObjectShortName");
                List<String[]> rows = parseCsv(new String(files.getOrDefault(name + ".csv", new byte[0]), StandardCharsets.UTF_8));
                if (rows.isEmpty()) {
                    log.add("Error: No file " + name + ".csv was found in the import file.");
                    errors++;
                    continue;
                }
                List<String> header = List.of(rows.get(0));
                for (String[] values : rows.subList(1, rows.size())) {
                    Map<String, String> row = new HashMap<>();
                    for (String attribute : text(object, "XmlAttributeList").split(",")) {
                        int column = header.indexOf(attribute);
                        row.put(attribute, column >= 0 && column < values.length && !values[column].isEmpty() ? values[column] : null);
                    }
                    String error = importLookupRow(name, row);
                    log.add(error == null ? name + ": imported " + row : "Error: " + name + " " + row + ": " + error);
                    errors += error == null ? 0 : 1;
                }
            }
        }
        mStandIn.update("update data_loads set status = ?, process_log = ? where request_id = ?",
                errors == 0 ? "COMPLETED" : "COMPLETED_ERRORS", String.join("\n", log), pId);
    }

    private String importLookupRow(String pBusinessObject, Map<String, String> pRow) throws SQLException {
        if (pRow.get("LookupType") == null) {
            return "The LookupType attribute is required.";
        }
        switch (pBusinessObject) {
            case "ORA_FND_STANDARD_LOOKUP_TYPES" -> mStandIn.update("merge into fnd_lookup_types_vl key (lookup_type) values (?, ?, ?, ?, 'CSV')",
                    pRow.get("LookupType"), pRow.get("Meaning"), pRow.get("Description"), pRow.get("ModuleKey"));
            case "ORA_FND_STANDARD_LOOKUP_CODES" -> {
                if (mStandIn.query("select 1 from fnd_lookup_types_vl where lookup_type = ?", pRow.get("LookupType")).isEmpty()) {
                    return "The lookup type " + pRow.get("LookupType") + " doesn't exist.";
                }
                mStandIn.update("merge into fnd_lookup_values_vl key (lookup_type, lookup_code) values (?, ?, ?, ?, 'US')",
                        pRow.get("LookupType"), pRow.get("LookupCode"), pRow.get("Meaning"), pRow.getOrDefault("EnabledFlag", "Y"));
            }
            default -> {
                return "The business object " + pBusinessObject + " isn't part of the setup task.";
            }
        }
        return null;
    }

    /** A comma separated file as written by commons-csv's default format: quotes around values that need them. */
    private static List<String[]> parseCsv(String pText) {
        List<String[]> rows = new ArrayList<>();
        List<String> row = new ArrayList<>();
        StringBuilder value = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < pText.length(); i++) {
            char c = pText.charAt(i);
            if (quoted) {
                if (c == '"' && i + 1 < pText.length() && pText.charAt(i + 1) == '"') {
                    value.append(c);
                    i++;
                } else if (c == '"') {
                    quoted = false;
                } else {
                    value.append(c);
                }
            } else if (c == '"') {
                quoted = true;
            } else if (c == ',') {
                row.add(value.toString());
                value.setLength(0);
            } else if (c == '\n' || c == '\r') {
                if (c == '\r' && i + 1 < pText.length() && pText.charAt(i + 1) == '\n') {
                    i++;
                }
                row.add(value.toString());
                value.setLength(0);
                rows.add(row.toArray(new String[0]));
                row = new ArrayList<>();
            } else {
                value.append(c);
            }
        }
        if (value.length() > 0 || !row.isEmpty()) {
            row.add(value.toString());
            rows.add(row.toArray(new String[0]));
        }
        return rows;
    }

    // ==================== shared ====================

    private synchronized long newLoad(String pKind, String pTask, String pFileName, byte[] pContent) throws SQLException {
        mStandIn.update("insert into data_loads (kind, task_code, file_name, content, status) values (?, ?, ?, ?, 'ORA_IN_PROGRESS')",
                pKind, pTask, pFileName, pContent);
        return ((Number) mStandIn.query("select max(request_id) id from data_loads").get(0).get("ID")).longValue();
    }

    private Map<String, Object> load(long pId) throws SQLException {
        return mStandIn.query("select * from data_loads where request_id = ?", pId).get(0);
    }

    private static Map<String, byte[]> unzip(byte[] pZip) throws IOException {
        Map<String, byte[]> files = new LinkedHashMap<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(pZip))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                if (!entry.isDirectory()) {
                    files.put(entry.getName(), zip.readAllBytes());
                }
            }
        }
        return files;
    }

    private static String text(Element pParent, String pChild) {
        NodeList nodes = pParent.getElementsByTagName(pChild);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent();
    }
}
