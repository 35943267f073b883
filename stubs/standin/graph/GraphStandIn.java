/*
 * Stand-in for Microsoft Graph and its token endpoint (login.microsoftonline.com), which cannot be
 * reached here. A plain HTTP server (com.sun.net.httpserver) answering what the Office 365 mail code
 * calls: POST /<tenant>/oauth2/v2.0/token (client credentials -> bearer token) and
 * POST /v1.0/users/<from>/sendMail (202 for a valid token, mail kept in memory). GET /sent lists the
 * received mails as JSON. Point the settings office365.login-url = http://127.0.0.1:<port> and
 * office365.graph-url = http://127.0.0.1:<port>/v1.0 at it. Run alone: java standin.graph.GraphStandIn [port].
 */
package standin.graph;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GraphStandIn {

    private static final Pattern TOKEN_PATH = Pattern.compile("/([^/]+)/oauth2/v2\\.0/token");
    private static final Pattern SEND_PATH = Pattern.compile("/v1\\.0/users/([^/]+)/sendMail");

    /** A mail received through sendMail: the user of the path and the JSON body. */
    public static class SentMail {
        public final String user;
        public final JsonNode body;

        SentMail(String pstrUser, JsonNode poBody) {
            user = pstrUser;
            body = poBody;
        }
    }

    private final ObjectMapper moJson = new ObjectMapper();
    private final HttpServer moServer;
    private final Set<String> moTokens = ConcurrentHashMap.newKeySet();
    private final List<SentMail> moSent = new CopyOnWriteArrayList<>();

    /** Binds 127.0.0.1:plPort (0 = any free port). */
    public GraphStandIn(int piPort) throws IOException {
        moServer = HttpServer.create(new InetSocketAddress("127.0.0.1", piPort), 0);
        moServer.createContext("/", this::handle);
    }

    public GraphStandIn start() {
        moServer.start();
        return this;
    }

    public void stop() {
        moServer.stop(0);
    }

    /** http://127.0.0.1:port, the value for office365.login-url; Graph lies under /v1.0. */
    public String getUrl() {
        return "http://127.0.0.1:" + moServer.getAddress().getPort();
    }

    public List<SentMail> getSent() {
        return moSent;
    }

    private void handle(HttpExchange poEx) throws IOException {
        try (poEx) {
            String lstrPath = poEx.getRequestURI().getPath();
            String lstrMethod = poEx.getRequestMethod();
            byte[] lbBody = poEx.getRequestBody().readAllBytes();
            Matcher loToken = TOKEN_PATH.matcher(lstrPath);
            Matcher loSend = SEND_PATH.matcher(lstrPath);
            if ("POST".equals(lstrMethod) && loToken.matches()) {
                Map<String, String> loForm = form(new String(lbBody, StandardCharsets.UTF_8));
                // Any non-empty client_id and client_secret pass and a scope field is ignored,
                // whereas the Microsoft identity platform token endpoint checks the credentials
                // against the app registered in the tenant.
                if (!"client_credentials".equals(loForm.get("grant_type")) || isEmpty(loForm.get("client_id"))
                        || isEmpty(loForm.get("client_secret"))) {
                    answer(poEx, 400, "{\"error\":\"invalid_request\"}");
                    return;
                }
                // The token is an opaque string kept in moTokens until the server stops, and
                // expires_in is only reported, so unlike a real access token it never lapses.
                String lstrToken = "standin-" + loToken.group(1) + "-" + System.nanoTime();
                moTokens.add(lstrToken);
                ObjectNode loAnswer = moJson.createObjectNode();
                loAnswer.put("token_type", "Bearer");
                loAnswer.put("expires_in", 3600);
                loAnswer.put("access_token", lstrToken);
                answer(poEx, 200, loAnswer.toString());
            } else if ("POST".equals(lstrMethod) && loSend.matches()) {
                String lstrAuth = poEx.getRequestHeaders().getFirst("Authorization");
                if (lstrAuth == null || !lstrAuth.startsWith("Bearer ") || !moTokens.contains(lstrAuth.substring(7))) {
                    answer(poEx, 401, "{\"error\":{\"code\":\"InvalidAuthenticationToken\"}}");
                    return;
                }
                JsonNode loMail;
                try {
                    loMail = moJson.readTree(lbBody);
                } catch (IOException ex) {
                    loMail = null;
                }
                // Only checks that message is a JSON object, whereas Graph also validates the
                // message fields and delivers the mail; here the mail is only stored for getSent
                // and GET /sent.
                if (loMail == null || !loMail.path("message").isObject()) {
                    answer(poEx, 400, "{\"error\":{\"code\":\"ErrorInvalidRequest\"}}");
                    return;
                }
                String lstrUser = URLDecoder.decode(loSend.group(1), StandardCharsets.UTF_8);
                moSent.add(new SentMail(lstrUser, loMail));
                System.out.println("[GraphStandIn] sendMail from " + lstrUser + ": " + loMail.path("message").path("subject").asText());
                answer(poEx, 202, "");
            } else if ("GET".equals(lstrMethod) && "/sent".equals(lstrPath)) {
                ArrayNode loList = moJson.createArrayNode();
                for (SentMail loMail : moSent) {
                    loList.addObject().put("user", loMail.user).set("mail", loMail.body);
                }
                answer(poEx, 200, loList.toString());
            } else {
                answer(poEx, 404, "{\"error\":\"not found\"}");
            }
        }
    }

    private static boolean isEmpty(String pstrValue) {
        return pstrValue == null || pstrValue.isEmpty();
    }

    private static Map<String, String> form(String pstrBody) {
        Map<String, String> loForm = new HashMap<>();
        for (String lstrPair : pstrBody.split("&")) {
            int liEq = lstrPair.indexOf('=');
            if (liEq > 0) {
                loForm.put(URLDecoder.decode(lstrPair.substring(0, liEq), StandardCharsets.UTF_8),
                        URLDecoder.decode(lstrPair.substring(liEq + 1), StandardCharsets.UTF_8));
            }
        }
        return loForm;
    }

    private static void answer(HttpExchange poEx, int piStatus, String pstrBody) throws IOException {
        byte[] lbBody = pstrBody.getBytes(StandardCharsets.UTF_8);
        poEx.getResponseHeaders().set("Content-Type", "application/json");
        poEx.sendResponseHeaders(piStatus, lbBody.length == 0 ? -1 : lbBody.length);
        if (lbBody.length > 0) {
            try (OutputStream loOut = poEx.getResponseBody()) {
                loOut.write(lbBody);
            }
        }
    }

    public static void main(String[] pstrArgs) throws IOException {
        GraphStandIn loStandIn = new GraphStandIn(pstrArgs.length > 0 ? Integer.parseInt(pstrArgs[0]) : 8089).start();
        System.out.println("[GraphStandIn] listening on " + loStandIn.getUrl() + " (graph-url " + loStandIn.getUrl() + "/v1.0)");
    }
}
