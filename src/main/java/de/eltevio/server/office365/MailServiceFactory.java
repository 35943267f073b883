package de.eltevio.server.office365;

import de.eltevio.server.config.ServerConfigManager;

import java.nio.file.Path;

import javax.servlet.ServletContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory/Loader für {@link MailService} auf Basis der Serverkonfiguration
 * ({@link ServerConfigManager}).
 *
 * Erwartete Keys:
 *   office365.from
 *   office365.client-id
 *   office365.client-secret
 *   office365.tenant-id
 *   optional office365.graph-url, office365.login-url (Adressen von Graph und Anmeldung,
 *   ohne Eintrag die von Microsoft, siehe MailProperties)
 *
 * Verwendung:
 *  - Beim Start:
 *      MailServiceFactory.initWithServerConfig(servletContext);
 *  - In Servlets/Controllern:
 *      MailService svc = MailServiceFactory.getInstance();
 */
public final class MailServiceFactory {
	
    private static final Logger LOG = LoggerFactory.getLogger(MailServiceFactory.class);


   
    private static volatile MailService instance;
    private static volatile MailProperties cachedProps;
    private static volatile boolean initialized;

    private MailServiceFactory() {}

    /**
     * Initialisiert die Factory mit den aktuellen Serverparametern.
     * MUSS beim Anwendungsstart einmal aufgerufen werden.
     *
     * @param ctx ServletContext (für ServerConfigManager)
     */
    public static synchronized void initWithServerConfig(ServletContext ctx) {
        LOG.info("[MailServiceFactory] Initialisiere aus planout-server.properties…");
        cachedProps = loadPropsFromServerConfig(ctx);
        instance = new MailService(cachedProps);
        initialized = true;
        LOG.info("[MailServiceFactory] Initialisiert. From=" + safe(cachedProps.getFrom()) +
                ", Tenant=" + safe(cachedProps.getTenantId()));
    }

    /**
     * Liefert eine fertige {@link MailService}-Instanz.
     * Falls noch nicht initialisiert, wird eine IllegalStateException geworfen,
     * um nicht still mit Default/Leer-Konfig zu starten.
     */
    public static MailService getInstance() {
        if (instance == null) {
            synchronized (MailServiceFactory.class) {
                if (instance == null) {
                    if (!initialized) {
                        throw new IllegalStateException("MailServiceFactory nicht initialisiert – initWithServerConfig(ctx) zuerst aufrufen.");
                    }
                    LOG.debug("[MailServiceFactory] Erzeuge MailService (lazy)…");
                    instance = new MailService(cachedProps);
                }
            }
        }
        return instance;
    }

    /**
     * Lädt die Konfiguration zur Laufzeit neu.
     * Lädt Props neu, setzt den Token-Provider zurück und baut die Instanz neu auf.
     */
    public static synchronized void reload(ServletContext ctx) {
        LOG.info("[MailServiceFactory] Reload angefordert – lade Konfiguration neu…");
        cachedProps = loadPropsFromServerConfig(ctx);
        GraphTokenProvider.reset();               // sorgt für neues Token bei nächstem Versand
        instance = new MailService(cachedProps);  // neue Service-Instanz mit frischer Config
        LOG.info("[MailServiceFactory] Reload abgeschlossen. From=" + safe(cachedProps.getFrom()));
    }

    /** Liefert die aktuell verwendeten Properties (Read-only-Semantik). */
    public static MailProperties currentConfig() {
        if (!initialized) {
            throw new IllegalStateException("MailServiceFactory nicht initialisiert");
        }
        return cachedProps;
    }

    // --------- intern ---------

    private static MailProperties loadPropsFromServerConfig(ServletContext ctx) {
        try {
            ServerConfigManager scm = ServerConfigManager.getInstance(ctx);

            MailProperties p = new MailProperties();
            p.setFrom(reqd(scm.getValue("office365", "from"), "office365.from"));
            p.setClientId(reqd(scm.getValue("office365", "client-id"), "office365.client-id"));
            p.setClientSecret(reqd(scm.getValue("office365", "client-secret"), "office365.client-secret"));
            p.setTenantId(reqd(scm.getValue("office365", "tenant-id"), "office365.tenant-id"));
            p.setGraphUrl(scm.getValue("office365", "graph-url"));
            p.setLoginUrl(scm.getValue("office365", "login-url"));

            return p;
        } catch (Exception e) {
        	LOG.error("[MailServiceFactory] Fehler beim Laden der Office365-Konfiguration: " + e.getMessage(), e);
            throw new IllegalStateException("Office365-Konfiguration unvollständig/fehlerhaft: " + e.getMessage(), e);
        }
    }

    private static String reqd(String v, String key) {
        if (v == null || v.trim().isEmpty()) {
            throw new IllegalStateException("Pflichtwert fehlt: " + key);
        }
        return v.trim();
    }

    private static String safe(String s) {
        if (s == null) return "<null>";
        if (s.length() <= 4) return "***";
        return s.substring(0, 2) + "***" + s.substring(s.length() - 2);
    }

    // Kompatibilitäts-Einstieg: der Pfad wird ignoriert, die Instanz wird
    // aus den zwischengespeicherten Properties erzeugt.
    public static synchronized void initFromIniPath(Path iniFile) {
        instance = new MailService(cachedProps);
        initialized = true;
    }
}
