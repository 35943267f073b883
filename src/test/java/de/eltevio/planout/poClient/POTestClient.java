package de.eltevio.planout.poClient;

import de.eltevio.common.util.OCApplicationType;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.po2.PO2AppExtension;

/**
 * Der Client der Tests: ein POAppClientBase (Planung), dessen Serveradresse der Test in die Ini-Map
 * schreibt; {@link #install} macht ihn zur laufenden Anwendung, {@link #uninstall()} schließt seinen
 * Client-Kontext (damit sein Herzschlag nichts mehr erreicht) und stellt die vorige wieder her.
 */
public class POTestClient extends POAppClientBase {

    private JPOInterface moPrevious;
    private OCApplicationType moPreviousType;

    public POTestClient() {
        super(new PO2AppExtension());
    }

    public static POTestClient install(String pstrHost, int piPort) {
        POTestClient loClient = new POTestClient();
        loClient.moPrevious = mJPOInterface;
        loClient.moPreviousType = mstrApplication;
        mstrApplication = OCApplicationType.PO2;
        loClient.writeIniMap("SERVER_LISTE", pstrHost);
        loClient.writeIniMap("RMIPORT", String.valueOf(piPort));
        loClient.writeIniMap("CONTEXT", "planout");
        mJPOInterface = loClient;
        return loClient;
    }

    /**
     * Die Anmeldung der Clients (Anmeldedialog), wie postInitialize sie ausführt.
     */
    public void logOnNow() {
        logOn();
    }

    public void uninstall() {
        if (null != getContext()) {
            getContext().close();
        }
        mJPOInterface = moPrevious;
        mstrApplication = moPreviousType;
    }
}
