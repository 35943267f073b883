package de.eltevio.server.licensemanager;

import de.eltevio.common.util.OCCrypto;
import de.eltevio.planout.common.exception.POExpectedException;
import de.eltevio.planout.license.POLicenseData;
import de.eltevio.planout.poServer.dataObject.POActiveClient;
import de.eltevio.server.config.POLicenseFileLocation;
import de.eltevio.server.config.POLicenseStartupLog;

import flex.messaging.FlexContext;
import flex.messaging.client.FlexClient;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Lizenzverwaltung des Servers. Liest die Lizenzdatei (lizenz.txt, sonst lizenzd.txt) aus dem
 * Verzeichnis, das {@link POLicenseFileLocation} nennt, und vergibt Client-Lizenzen je Anwendung
 * bis zu der Anzahl, die die Lizenz für diese Anwendung nennt. Ohne (gültige) Lizenz wird keine
 * Lizenz vergeben.
 */
@Service("POLicensemanager")
public class POLicensemanager implements IPOLicenseManager {

    private static final Logger LOG = LoggerFactory.getLogger(POLicensemanager.class);

    /** Fehlernummer, wenn keine Lizenz vergeben werden kann */
    private static final long ERRNO_NO_LICENSE = 200L;

    /**
     * Lokale ID eines Clients, der eine Lizenz erhalten hat.
     */
    public static class LocalClientID implements Serializable {

        private static final long serialVersionUID = 1L;

        private final long mlClientID;

        public LocalClientID(long plClientID) {
            mlClientID = plClientID;
        }

        public long getClientID() {
            return mlClientID;
        }
    }

    /** Datei der vier Namenslisten im Lizenzverzeichnis */
    static final String LISTFILE = "lizenzlisten.properties";
    private static final String KEY_FULL_COMPUTER = "FullComputerLicense";
    private static final String KEY_FULL_USER = "FullUserLicense";
    private static final String KEY_VIEWER_COMPUTER = "ViewerComputerLicense";
    private static final String KEY_VIEWER_USER = "ViewerUserLicense";

    /**
     * Die zuletzt von getLInfo angenommenen Lizenzen (Daten → unveränderte Dateibytes); nur aus
     * ihnen schreibt setL eine Lizenzdatei.
     */
    private static final Map<Properties, byte[]> moVerified = new LinkedHashMap<Properties, byte[]>() {
        private static final long serialVersionUID = 1L;

        @Override
        protected boolean removeEldestEntry(Map.Entry<Properties, byte[]> poEldest) {
            return size() > 8;
        }
    };

    /** null, solange keine Lizenz geladen ist */
    private volatile POLicenseData moLicenseData = null;
    /** Herkunft der Lizenz wie im Startprotokoll: lizenz.txt, lizenzd.txt (existing), none, load-error */
    private volatile String mstrSource = "none";
    private volatile String[] mstrFullComputerLicense = new String[0];
    private volatile String[] mstrFullUserLicense = new String[0];
    private volatile String[] mstrViewerComputerLicense = new String[0];
    private volatile String[] mstrViewerUserLicense = new String[0];
    private final Map<Long, POActiveClient> moActiveClients = new ConcurrentHashMap<>();
    private final AtomicLong mlNextClientID = new AtomicLong(1);

    /**
     * Liest die Lizenzdaten aus der Datei.
     *
     * @throws IOException wenn die Datei fehlt, nicht lesbar ist oder keine Daten enthält
     */
    public static Properties getLInfo(String pstrPath) throws IOException {
        File loFile = new File(pstrPath);
        if (!loFile.isFile()) {
            throw new IOException("Lizenzdatei nicht gefunden: " + loFile.getAbsolutePath());
        }
        // Die Lizenzdatei ist mit OCCrypto verschlüsselt; was sich nicht entschlüsseln lässt, ist
        // keine Lizenz.
        byte[] lbFile = Files.readAllBytes(loFile.toPath());
        byte[] lbPlain = OCCrypto.getInstance().decrypt(lbFile, OCCrypto.getInstance().getKey());
        if (lbPlain == null) {
            throw new IOException("Lizenzdatei nicht lesbar: " + loFile.getAbsolutePath());
        }
        Properties loProps = new Properties();
        try (InputStream loIn = new ByteArrayInputStream(lbPlain)) {
            loProps.load(new InputStreamReader(loIn, StandardCharsets.UTF_8));
        }
        if (loProps.isEmpty()) {
            throw new IOException("Lizenzdatei enthält keine Daten: " + loFile.getAbsolutePath());
        }
        synchronized (moVerified) {
            moVerified.put((Properties) loProps.clone(), lbFile);
        }
        return loProps;
    }

    /**
     * Legt die Lizenz mit diesen Daten unter dem Pfad ab. Nur Daten, die getLInfo aus einer
     * Lizenzdatei gelesen hat, werden angenommen: geschrieben werden die unveränderten Bytes dieser
     * Datei.
     *
     * @throws IOException wenn die Daten aus keiner geprüften Lizenzdatei stammen oder das Schreiben
     *             fehlschlägt
     */
    public static void setL(Properties poProps, String pstrPath) throws IOException {
        byte[] lbFile;
        synchronized (moVerified) {
            lbFile = (null == poProps) ? null : moVerified.get(poProps);
        }
        if (null == lbFile) {
            throw new IOException("Lizenzdaten nicht verifiziert");
        }
        Files.write(Paths.get(pstrPath), lbFile);
        LOG.info("Lizenzdatei abgelegt: {}", pstrPath);
    }

    /**
     * Lädt die Lizenz (neu) und schreibt ihre Zusammenfassung ins Log. Vergebene Lizenzen
     * bleiben bestehen.
     */
    @PostConstruct
    public void initService() {
        File loReal = POLicenseFileLocation.resolveLicenseFile().toFile();
        File loDemo = POLicenseFileLocation.resolveDemoLicenseFile().toFile();
        POLicenseData loData = null;
        String lstrSource = "none";
        try {
            if (loReal.isFile()) {
                lstrSource = "lizenz.txt";
                loData = new POLicenseData(getLInfo(loReal.getAbsolutePath()));
            } else if (loDemo.isFile()) {
                lstrSource = "lizenzd.txt (existing)";
                loData = new POLicenseData(getLInfo(loDemo.getAbsolutePath()));
            }
        } catch (Exception ex) {
            LOG.error("Lizenz konnte nicht gelesen werden: {}", lstrSource, ex);
            lstrSource = "load-error";
            loData = null;
        }
        moLicenseData = loData;
        mstrSource = lstrSource;
        POLicenseStartupLog.logSnapshot(loData, lstrSource, loReal, loDemo);
        readLists();
    }

    /**
     * Setzt die Lizenz ohne Lizenzdatei; nur für Tests.
     */
    void setLicenseData(POLicenseData poData, String pstrSource) {
        moLicenseData = poData;
        mstrSource = pstrSource;
    }

    /**
     * Vergibt eine Lizenz, wenn eine Lizenz geladen und nicht abgelaufen ist und für die
     * Anwendung noch nicht so viele Clients angemeldet sind, wie die Lizenz erlaubt.
     */
    @Override
    public synchronized LocalClientID grantLicence(String pstrClientHostName, String pstrUserName,
            String pstrClientIPnPort, String pstrApplication) throws POExpectedException {
        POLicenseData loData = moLicenseData;
        if (null == loData) {
            throw new POExpectedException(ERRNO_NO_LICENSE, "Keine Lizenz vorhanden.");
        }
        try {
            long llExpiry = loData.getAblauf();
            if (llExpiry > 0 && System.currentTimeMillis() > llExpiry) {
                throw new POExpectedException(ERRNO_NO_LICENSE, "Die Lizenz ist abgelaufen.");
            }
            int liAllowed = loData.getLizenzAnzahl(pstrApplication);
            long llUsed = moActiveClients.values().stream()
                    .filter(loClient -> pstrApplication.equals(loClient.mstrApplication)).count();
            if (llUsed >= liAllowed) {
                throw new POExpectedException(ERRNO_NO_LICENSE,
                        "Keine freie Lizenz für " + pstrApplication + " (" + llUsed + " von " + liAllowed + " vergeben).");
            }
        } catch (POExpectedException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new POExpectedException(ERRNO_NO_LICENSE, "Die Lizenz ist nicht lesbar.", ex);
        }
        long llID = mlNextClientID.getAndIncrement();
        // Kommt die Anmeldung vom Flex-Frontend (BlazeDS), merkt sich der Client dessen ID für searchForFlexClientsID
        FlexClient loFlexClient = FlexContext.getFlexClient();
        moActiveClients.put(llID, new POActiveClient(pstrClientHostName, pstrUserName, String.valueOf(llID),
                pstrClientIPnPort, pstrApplication, null == loFlexClient ? "" : loFlexClient.getId()));
        LOG.info("Lizenz vergeben: Client {} ({}, {}, {})", llID, pstrUserName, pstrClientHostName, pstrApplication);
        return new LocalClientID(llID);
    }

    @Override
    public void releaseLicence(long plClientID) {
        if (null != moActiveClients.remove(plClientID)) {
            LOG.info("Lizenz freigegeben: Client {}", plClientID);
        }
    }

    /**
     * Die geladene Lizenz; ohne Lizenz eine leere.
     */
    @Override
    public POLicenseData getLicenseData() {
        POLicenseData loData = moLicenseData;
        return (null == loData) ? new POLicenseData(new Properties()) : loData;
    }

    /**
     * Liefert die Client-ID zur ID eines Flex-Clients oder -1, wenn keiner sie hat.
     */
    @Override
    public long searchForFlexClientsID(String pstrFlexClientID) {
        for (Map.Entry<Long, POActiveClient> loEntry : moActiveClients.entrySet()) {
            if (null != pstrFlexClientID && pstrFlexClientID.equals(loEntry.getValue().mstrFlexClientID)) {
                return loEntry.getKey();
            }
        }
        return -1;
    }

    @Override
    public POActiveClient getActiveClient(long plClientID) {
        return moActiveClients.get(plClientID);
    }

    @Override
    public boolean clientHeartBeat(long plClientID) {
        return moActiveClients.containsKey(plClientID);
    }

    @Override
    public POLicenseinformations getLicensInformations() {
        POLicenseinformations loInfos = new POLicenseinformations();
        loInfos.setSource(mstrSource);
        loInfos.setLicenseLoaded(null != moLicenseData);
        loInfos.setActiveClients(moActiveClients.size());
        loInfos.setFullComputerLicense(getFullComputerLicense());
        loInfos.setFullUserLicense(getFullUserLicense());
        loInfos.setViewerComputerLicense(getViewerComputerLicense());
        loInfos.setViewerUserLicense(getViewerUserLicense());
        return loInfos;
    }

    /**
     * Übernimmt die vier Namenslisten und schreibt sie in die Datei {@value #LISTFILE} des
     * Lizenzverzeichnisses.
     */
    @Override
    public synchronized void setLicensInformations(POLicenseinformations poInfos) throws IOException {
        setFullComputerLicense(poInfos.getFullComputerLicense());
        setFullUserLicense(poInfos.getFullUserLicense());
        setViewerComputerLicense(poInfos.getViewerComputerLicense());
        setViewerUserLicense(poInfos.getViewerUserLicense());

        Properties loProps = new Properties();
        loProps.setProperty(KEY_FULL_COMPUTER, String.join("\n", mstrFullComputerLicense));
        loProps.setProperty(KEY_FULL_USER, String.join("\n", mstrFullUserLicense));
        loProps.setProperty(KEY_VIEWER_COMPUTER, String.join("\n", mstrViewerComputerLicense));
        loProps.setProperty(KEY_VIEWER_USER, String.join("\n", mstrViewerUserLicense));
        Path loFile = POLicenseFileLocation.ensureLicenseDir().resolve(LISTFILE);
        try (Writer loOut = Files.newBufferedWriter(loFile, StandardCharsets.UTF_8)) {
            loProps.store(loOut, "Lizenz-Namenslisten");
        }
        LOG.info("Lizenz-Namenslisten gespeichert: {}", loFile);
    }

    /**
     * Liest die vier Namenslisten aus dem Lizenzverzeichnis; ohne Datei bleiben sie, wie sie sind.
     */
    private synchronized void readLists() {
        Path loFile = POLicenseFileLocation.resolveLicenseDir().resolve(LISTFILE);
        if (!Files.isRegularFile(loFile)) {
            return;
        }
        Properties loProps = new Properties();
        try (Reader loIn = Files.newBufferedReader(loFile, StandardCharsets.UTF_8)) {
            loProps.load(loIn);
        } catch (IOException ex) {
            LOG.error("Lizenz-Namenslisten nicht lesbar: {}", loFile, ex);
            return;
        }
        mstrFullComputerLicense = toList(loProps.getProperty(KEY_FULL_COMPUTER));
        mstrFullUserLicense = toList(loProps.getProperty(KEY_FULL_USER));
        mstrViewerComputerLicense = toList(loProps.getProperty(KEY_VIEWER_COMPUTER));
        mstrViewerUserLicense = toList(loProps.getProperty(KEY_VIEWER_USER));
    }

    private static String[] toList(String pstrLines) {
        if (null == pstrLines) {
            return new String[0];
        }
        return Arrays.stream(pstrLines.split("\n")).map(String::trim).filter(lstrLine -> !lstrLine.isEmpty()).toArray(String[]::new);
    }

    private static String[] copy(String[] pstrList) {
        return (null == pstrList) ? new String[0] : pstrList.clone();
    }

    @Override
    public String[] getFullComputerLicense() {
        return copy(mstrFullComputerLicense);
    }

    @Override
    public void setFullComputerLicense(String[] pstrList) {
        mstrFullComputerLicense = copy(pstrList);
    }

    @Override
    public String[] getFullUserLicense() {
        return copy(mstrFullUserLicense);
    }

    @Override
    public void setFullUserLicense(String[] pstrList) {
        mstrFullUserLicense = copy(pstrList);
    }

    @Override
    public String[] getViewerComputerLicense() {
        return copy(mstrViewerComputerLicense);
    }

    @Override
    public void setViewerComputerLicense(String[] pstrList) {
        mstrViewerComputerLicense = copy(pstrList);
    }

    @Override
    public String[] getViewerUserLicense() {
        return copy(mstrViewerUserLicense);
    }

    @Override
    public void setViewerUserLicense(String[] pstrList) {
        mstrViewerUserLicense = copy(pstrList);
    }
}
