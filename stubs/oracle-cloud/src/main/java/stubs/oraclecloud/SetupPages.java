/*
 * Stand-in for Oracle Cloud, not the product: the sign-in page and the few setup screens the
 * plugin's browser steps drive, served as text/html with the element ids the Oracle Cloud driver
 * and the shipped metadata use. What the browser submits is saved in the stand-in's tables.
 */
package stubs.oraclecloud;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

class SetupPages {

    private static final String COOKIE = "ORA_CLOUD_SESSION";
    private static final String HEADER = "<div id=\"pt1:_UIScmil3u\">%s</div>";

    private final OracleCloudStandIn mStandIn;
    /** Session id to user name. */
    private final Map<String, String> mSessions = new ConcurrentHashMap<>();

    SetupPages(OracleCloudStandIn pStandIn) {
        mStandIn = pStandIn;
    }

    void handleLogin(HttpExchange pExchange) throws IOException {
        try {
            Map<String, String> form = parseForm(OracleCloudStandIn.readBody(pExchange));
            if (!mStandIn.isUser(form.get("username"), form.get("password"))) {
                page(pExchange, signIn(form.get("next"), "<div id=\"idcs-signin-error\">Invalid user name or password.</div>"));
                return;
            }
            String session = UUID.randomUUID().toString();
            mSessions.put(session, form.get("username"));
            pExchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + session + "; Path=/");
            redirect(pExchange, form.get("next"));
        } catch (SQLException e) {
            OracleCloudStandIn.send(pExchange, 500, "text/plain", e.getMessage());
        }
    }

    void handle(HttpExchange pExchange) throws IOException {
        String user = currentUser(pExchange);
        if (user == null) {
            page(pExchange, signIn(pExchange.getRequestURI().toString(), ""));
            return;
        }
        // Only these four screen names are served; any other setup page the real service offers
        // gets a 404 here.
        String screen = pExchange.getRequestURI().getPath().substring("/fscmUI/faces/".length());
        Map<String, String> query = parseForm(pExchange.getRequestURI().getRawQuery());
        try {
            switch (screen) {
                case "FuseTaskListManagerTop" -> page(pExchange, String.format(HEADER, user) + """
                        <table><tr><td><img id="pt1:r1:0:sdi10::icon" alt="Tasks" onclick="showTasks()"
                            style="display:inline-block;width:16px;height:16px;background:#446"></td>
                        <td id="pt1:r1:0:tasks" style="display:none"></td></tr></table>
                        <script>function showTasks() { var t = document.getElementById('pt1:r1:0:tasks'); t.style.display = '';
                        t.innerHTML = '<a id="pt1:r1:0:i3:0:cl11" title="Search" href="/fscmUI/faces/SetupSearch">Search</a>'; }</script>""");
                case "SetupSearch" -> {
                    StringBuilder results = new StringBuilder();
                    if (query.get("q") != null) {
                        for (Map<String, Object> task : mStandIn.query("select task_name, page from setup_tasks where lower(task_name) like ?",
                                "%" + query.get("q").toLowerCase() + "%")) {
                            results.append(String.format("<tr><td><a href=\"%s\">%s</a></td></tr>", task.get("PAGE"), task.get("TASK_NAME")));
                        }
                    }
                    page(pExchange, String.format(HEADER, user) + """
                            <form method="get"><input id="pt1:r1:0:srch::content" name="q">
                            <button id="pt1:r1:0:srchBtn" type="submit">Search</button></form><table>""" + results + "</table>");
                }
                case "ManagePaymentTerms" -> {
                    StringBuilder rows = new StringBuilder();
                    for (Map<String, Object> term : mStandIn.query("select name, description from ap_terms_vl order by name")) {
                        rows.append(String.format("<tr><td>%s</td><td>%s</td></tr>", escape(term.get("NAME")), escape(term.get("DESCRIPTION"))));
                    }
                    String confirm = query.get("saved") == null ? ""
                            : "<div id=\"pt1:r1:0:confirm\">Payment term " + escape(query.get("saved")) + " was saved.</div>";
                    page(pExchange, String.format(HEADER, user) + confirm
                            + "<a id=\"pt1:r1:0:create\" href=\"/fscmUI/faces/CreatePaymentTerm\">Create</a><table>" + rows + "</table>");
                }
                case "CreatePaymentTerm" -> createPaymentTerm(pExchange, user);
                default -> OracleCloudStandIn.send(pExchange, 404, "text/html", "<html><body>Not found</body></html>");
            }
        } catch (SQLException e) {
            OracleCloudStandIn.send(pExchange, 500, "text/plain", e.getMessage());
        }
    }

    private void createPaymentTerm(HttpExchange pExchange, String pUser) throws IOException, SQLException {
        String error = "";
        if ("POST".equals(pExchange.getRequestMethod())) {
            Map<String, String> form = parseForm(OracleCloudStandIn.readBody(pExchange));
            String name = form.get("name");
            if (name == null || name.isBlank()) {
                error = "<div id=\"pt1:r1:0:error\">Error: The name is required.</div>";
            } else if (!mStandIn.query("select 1 from ap_terms_vl where upper(name) = upper(?)", name).isEmpty()) {
                error = "<div id=\"pt1:r1:0:error\">Error: A payment term with the name " + escape(name) + " already exists.</div>";
            } else {
                mStandIn.update("insert into ap_terms_vl (name, description, cutoff_day, attribute_category, attribute1, attribute2, created_by) "
                                + "values (?, ?, ?, ?, ?, ?, ?)", name, form.get("description"),
                        form.get("cutoff") == null ? null : Integer.valueOf(form.get("cutoff")),
                        form.get("attribute_category"), form.get("attribute1"), form.get("attribute2"), pUser);
                redirect(pExchange, "/fscmUI/faces/ManagePaymentTerms?saved=" + java.net.URLEncoder.encode(name, StandardCharsets.UTF_8));
                return;
            }
        }
        page(pExchange, String.format(HEADER, pUser) + error + """
                <form method="post">
                <label>Name</label> <input id="pt1:r1:0:name::content" name="name">
                <label>Description</label> <input id="pt1:r1:0:desc::content" name="description">
                <label>Cutoff Day</label> <input id="pt1:r1:0:cutoff::content" name="cutoff">
                <label>Term Type</label> <select id="pt1:r1:0:dff1:FLEX_Context::content" name="attribute_category" onchange="
                    document.getElementById('ctx_DISCOUNT').style.display = this.value == 'DISCOUNT' ? '' : 'none'">
                  <option value=""></option><option value="DISCOUNT">Discount Terms</option></select>
                <label>Approval Code</label> <input id="pt1:r1:0:dff1:ApprovalCode::content" name="attribute1">
                <div id="ctx_DISCOUNT" style="display:none"><label>Discount Category</label>
                  <input id="pt1:r1:0:dff1:DiscountCategory::content" name="attribute2"></div>
                <button id="pt1:r1:0:saveClose" type="submit">Save and Close</button>
                </form>""");
    }

    private String currentUser(HttpExchange pExchange) {
        String cookies = pExchange.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) {
            for (String cookie : cookies.split(";\\s*")) {
                if (cookie.startsWith(COOKIE + "=")) {
                    return mSessions.get(cookie.substring(COOKIE.length() + 1));
                }
            }
        }
        return null;
    }

    private static String signIn(String pNext, String pError) {
        return pError + """
                <form id="signin" method="post" action="/login"><input type="hidden" name="next" value="%s">
                <input id="idcs-signin-basic-signin-form-username|input" name="username">
                <input id="idcs-signin-basic-signin-form-password|input" name="password" type="password">
                <oj-button id="idcs-signin-basic-signin-form-submit" style="display:inline-block;padding:4px;border:1px solid"
                  onclick="document.getElementById('signin').submit()">Sign In</oj-button></form>""".formatted(escape(pNext));
    }

    private static void page(HttpExchange pExchange, String pBody) throws IOException {
        OracleCloudStandIn.send(pExchange, 200, "text/html", "<!DOCTYPE html><html><head><title>Oracle Cloud stand-in</title></head><body>"
                + pBody + "</body></html>");
    }

    private static void redirect(HttpExchange pExchange, String pLocation) throws IOException {
        pExchange.getResponseHeaders().set("Location", pLocation);
        pExchange.sendResponseHeaders(303, -1);
        pExchange.close();
    }

    private static Map<String, String> parseForm(String pEncoded) {
        Map<String, String> values = new HashMap<>();
        if (pEncoded != null) {
            for (String pair : pEncoded.split("&")) {
                String[] parts = pair.split("=", 2);
                String value = parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "";
                if (!value.isEmpty()) {
                    values.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), value);
                }
            }
        }
        return values;
    }

    private static String escape(Object pValue) {
        return pValue == null ? "" : pValue.toString().replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
