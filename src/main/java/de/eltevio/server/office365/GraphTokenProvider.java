/*
 * Caches one access token in static fields for every caller. A new one is fetched, by posting a
 * client-credentials form to the configured token URL, only when no token is held or the held one
 * has passed its cut-off time. getAccessToken and reset both synchronize on the class, so
 * concurrent callers share a single request and never see a half-updated token.
 */
package de.eltevio.server.office365;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holt das Zugriffstoken für Microsoft Graph (OAuth2 Client-Credentials am Token-Endpunkt aus
 * {@link MailProperties#getTokenUrl()}) und hält es bis kurz vor Ablauf; {@link #reset()} verwirft es.
 */
public final class GraphTokenProvider {

    private static final Logger LOG = LoggerFactory.getLogger(GraphTokenProvider.class);

    /** Berechtigungen der App für Graph (Application Permissions). */
    private static final String SCOPE = "https://graph.microsoft.com/.default";

    /** Sicherheitsabstand vor Ablauf des Tokens in ms. */
    private static final long EXPIRY_MARGIN = 60000L;

    private static final HttpClient HTTP = HttpClient.newHttpClient();
    private static final ObjectMapper JSON = new ObjectMapper();

    /**
     * There is only one cached token, whatever MailProperties are passed. A call with other
     * settings gets the earlier token until it expires or reset runs.
     */
    private static String mstrToken;
    private static long mlValidUntil;

    private GraphTokenProvider() {
    }

    public static synchronized String getAccessToken(MailProperties poProps) throws Exception {
        if (mstrToken != null && System.currentTimeMillis() < mlValidUntil) {
            return mstrToken;
        }
        String lstrForm = "client_id=" + enc(poProps.getClientId()) + "&client_secret=" + enc(poProps.getClientSecret()) + "&scope="
                + enc(SCOPE) + "&grant_type=client_credentials";
        HttpRequest loRequest = HttpRequest.newBuilder().uri(URI.create(poProps.getTokenUrl()))
                .header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(lstrForm)).build();
        HttpResponse<String> loResponse = HTTP.send(loRequest, HttpResponse.BodyHandlers.ofString());
        // Any status other than 200 throws before the cache fields are touched.
        if (loResponse.statusCode() != 200) {
            LOG.error("Token-Anfrage abgelehnt - Status: " + loResponse.statusCode() + ", Antwort: " + loResponse.body());
            throw new IllegalStateException("Token-Anfrage fehlgeschlagen mit Status " + loResponse.statusCode() + ". Antwort: " + loResponse.body());
        }
        JsonNode loJson = JSON.readTree(loResponse.body());
        mstrToken = loJson.path("access_token").asText();
        // With expires_in 3600, the token is reused for 3600 s minus the 60 s margin, i.e. 3540000
        // ms. A missing expires_in counts as 0, so the token is already past its cut-off and the
        // next call fetches again.
        mlValidUntil = System.currentTimeMillis() + loJson.path("expires_in").asLong(0) * 1000L - EXPIRY_MARGIN;
        LOG.debug("Neues Graph-Token erhalten");
        return mstrToken;
    }

    /**
     * Verwirft das gehaltene Token (z.B. nach geänderter Konfiguration).
     */
    public static synchronized void reset() {
        mstrToken = null;
        mlValidUntil = 0;
    }

    private static String enc(String pstrValue) {
        // Null becomes an empty parameter instead of throwing. UTF-8 form encoding keeps an & or =
        // inside a value from splitting the form.
        return URLEncoder.encode(pstrValue == null ? "" : pstrValue, StandardCharsets.UTF_8);
    }
}
