/*
 * Stands in for the server's main interface in the client tests. It records each registration,
 * logout and heartbeat in lists that the test reads. It answers registerClient either from a
 * supplier the test sets or with a freshly generated valid client record. Heartbeats can be made
 * to report an unknown client a set number of times, and readIniValue accepts only one fixed
 * login. The remaining interface methods throw UnsupportedOperationException.
 */
package de.eltevio.planout.poClient;

import de.eltevio.common.util.OCSWVersion;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.dataObject.PODBUser;
import de.eltevio.planout.common.dataObject.POSingleUser;
import de.eltevio.planout.common.exception.POExpectedException;
import de.eltevio.planout.license.POClientData;
import de.eltevio.planout.license.POLicenseData;
import de.eltevio.planout.po2.dataObject.PO2Element;
import de.eltevio.server.main.IPOServerMainInterfaceLegacy;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

/**
 * Die Server-Hauptschnittstelle der Client-Tests: registerClient liefert die Client-Daten, die der
 * Test vorgibt ({@link #moNextClientData}, sonst eine gültige Anmeldung mit fortlaufender ID), und
 * merkt sich Anmeldungen, Abmeldungen und Herzschläge.
 */
public class POTestServerMain implements IPOServerMainInterfaceLegacy {

    /**
     * When this is set, registerClient returns whatever the supplier yields instead of
     * validClientData, so a test can hand out its own client data. It is volatile because the test
     * thread writes it while request threads read it.
     */
    public volatile Supplier<POClientData> moNextClientData = null;
    /**
     * Copied into every record built by validClientData; while it stays null, those records carry
     * null context properties.
     */
    public volatile Properties moContextProperties = null;
    /**
     * Holds one entry per registerClient call, in call order, formed as application + "/" + user
     * name. The copy-on-write lists let requests append while a test reads them.
     */
    public final List<String> moRegistrations = new CopyOnWriteArrayList<>();
    public final List<Long> moLogouts = new CopyOnWriteArrayList<>();
    public final List<Long> moHeartBeats = new CopyOnWriteArrayList<>();
    /** so viele Herzschläge beantwortet der Server mit "unbekannter Client" */
    public volatile int miUnknownBeats = 0;
    /**
     * The first generated client ID. Each validClientData call uses it and then increments it, so
     * successive default registrations get 7, 8, 9 and so on.
     */
    private long mlNextID = 7;

    /**
     * Eine gültige Anmeldung: Versionen wie die des Clients, Lizenz der Firma "Testfirma".
     */
    public POClientData validClientData() {
        POClientData loData = new POClientData();
        loData.setClientID(mlNextID++);
        Properties loLicense = new Properties();
        loLicense.setProperty("Firma", "Testfirma");
        loData.setLicenseData(new POLicenseData(loLicense));
        // Server and database versions are both parsed from the client's own VERSION_APP, so both
        // match the client.
        loData.setServerVersion(OCSWVersion.parse(JPOInterface.VERSION_APP));
        loData.setDBVersion(OCSWVersion.parse(JPOInterface.VERSION_APP));
        loData.moContextProperties = moContextProperties;
        return loData;
    }

    @Override
    public POClientData registerClient(String pstrApplication, String pstrUserName, String pstrClientHostName,
            String pstrClientIPnPort) {
        moRegistrations.add(pstrApplication + "/" + pstrUserName);
        // A supplier set by the test takes precedence. Without one, each call uses up a new client
        // ID.
        return null == moNextClientData ? validClientData() : moNextClientData.get();
    }

    @Override
    public Date echo() {
        return new Date();
    }

    @Override
    public void logoutClient(long plClientID) {
        moLogouts.add(plClientID);
    }

    @Override
    public boolean clientHeartBeat(long plClientID) {
        moHeartBeats.add(plClientID);
        // The counter is decremented after the comparison. With miUnknownBeats = 2, the first beat
        // compares 2 and returns false, the second compares 1 and returns false, and the third
        // compares 0 and returns true. Later beats push the counter below zero and keep returning
        // true. Every beat is recorded either way.
        return miUnknownBeats-- <= 0;
    }

    @Override
    public void RunServerScript(HashMap<String, String> poParameters) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void callAfterProjectSaveTrigger(long plProjectId, long plClientId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void callBeforeProjectDeleteTrigger(long plProjectID) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Set<PO2Element> getAllElemetns() {
        throw new UnsupportedOperationException();
    }

    /**
     * Benutzer "admin" mit Passwort "geheim", sonst Fehler 67 wie der Server.
     */
    @Override
    public PODBUser readIniValue(PODBUser poDBUser) throws Exception {
        // Name and password must both match exactly. A mismatch in either, or a null in either,
        // raises error 67.
        if (!"admin".equals(poDBUser.mstrUser) || !"geheim".equals(poDBUser.mstrPwd)) {
            throw new POExpectedException(67, "Ungültiger Benutzer oder falsches Passwort");
        }
        POSingleUser loUser = new POSingleUser();
        loUser.setID(1);
        loUser.setPTSLoginName("admin");
        // The same PODBUser is filled in and returned: a current user with ID 1, and an ini map
        // whose "settings" section holds set_last_tree = Projekte.
        poDBUser.moActUser = loUser;
        Hashtable<String, String> loSettings = new Hashtable<>();
        loSettings.put("set_last_tree", "Projekte");
        // Map.of yields an immutable map, so its content is copied into the Hashtable the field
        // expects.
        poDBUser.mIniMap = new Hashtable<>(Map.of("settings", loSettings));
        return poDBUser;
    }

    @Override
    public Object runServerScript2(String pstrMethod, Map<String, Serializable> poParameters) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void sendMail(String pstrSubject, String pstrMessage, String pstrReceiver) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String writeIniValue(PODBUser poDBUser) {
        throw new UnsupportedOperationException();
    }
}
