package de.eltevio.planout.visualizer;

import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceResource;
import de.eltevio.planout.visualizer.gui.PO2VisualizerFrame;

import java.awt.Font;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Was der Visualizer zeigt: eine Meldung (Eigenschaften TEXT, FONTSIZE) oder die Ressourcen des
 * Servers, im {@link PO2VisualizerFrame} auf dem Bildschirm miScreen. Mit der Auffrischart
 * {@link #REFRESH_INTERVAL} wird die Anzeige alle REFRESHVALUE Sekunden neu aufgebaut (die Daten
 * neu gelesen), mit {@link #REFRESH_NONE} nur beim Konfigurieren.
 */
public class POVisualizer {

    private static final Logger LOG = LoggerFactory.getLogger(POVisualizer.class);

    public static final String APP_MESSAGE = "Meldung";
    public static final String APP_RESOURCES = "Ressourcen";

    public static final String REFRESH_NONE = "NONE";
    public static final String REFRESH_INTERVAL = "INTERVAL";

    private final int miScreen;
    private final long mlClientID;
    private String mstrRefreshType = REFRESH_NONE;
    private long mlRefreshValue = 0;
    private String mstrAppName = null;
    private Properties moConfig = new Properties();
    private final ScheduledExecutorService moRefresher = Executors.newSingleThreadScheduledExecutor(loRun -> {
        Thread loThread = new Thread(loRun, "POVisualizer-Refresh");
        loThread.setDaemon(true);
        return loThread;
    });
    private ScheduledFuture<?> moRefresh = null;

    /**
     * @param piScreen   Nummer des Bildschirms, auf dem gezeigt wird
     * @param plClientID Client-ID des Visualizers beim Server
     */
    public POVisualizer(int piScreen, long plClientID) {
        miScreen = piScreen;
        mlClientID = plClientID;
    }

    /**
     * Die Anwendungen, die der Visualizer zeigen kann.
     */
    public List<String> list() {
        return new Vector<>(Arrays.asList(APP_MESSAGE, APP_RESOURCES));
    }

    /**
     * Auffrischart ({@link #REFRESH_NONE} oder {@link #REFRESH_INTERVAL}) und Intervall in Sekunden.
     */
    public synchronized void setRefreshType(String pstrType, long plValue) {
        if (!REFRESH_NONE.equals(pstrType) && !(REFRESH_INTERVAL.equals(pstrType) && plValue > 0)) {
            throw new IllegalArgumentException("Auffrischart " + pstrType + "/" + plValue);
        }
        mstrRefreshType = pstrType;
        mlRefreshValue = plValue;
    }

    /**
     * Übernimmt die Einstellungen für die Anwendung.
     */
    public synchronized void configure(String pstrAppName, Properties poConfig) {
        if (!list().contains(pstrAppName)) {
            throw new IllegalArgumentException("Unbekannte Anwendung " + pstrAppName);
        }
        mstrAppName = pstrAppName;
        moConfig = poConfig;
    }

    /**
     * Zeigt die konfigurierte Anwendung und frischt sie nach der Auffrischart auf.
     */
    public synchronized void visualize(String pstrAppName) {
        if (!pstrAppName.equals(mstrAppName)) {
            throw new IllegalStateException(pstrAppName + " ist nicht konfiguriert");
        }
        cancelRefresh();
        show();
        if (REFRESH_INTERVAL.equals(mstrRefreshType)) {
            moRefresh = moRefresher.scheduleAtFixedRate(this::refresh, mlRefreshValue, mlRefreshValue, TimeUnit.SECONDS);
        }
    }

    /**
     * Hält an: keine Auffrischung mehr, der Rahmen zeigt nichts.
     */
    public synchronized void stop() {
        if (null != mstrAppName) {
            LOG.info("Visualizer {} hält an ({})", mlClientID, mstrAppName);
            cancelRefresh();
            mstrAppName = null;
            PO2VisualizerFrame.getInstance().showContent(null, null, miScreen);
        }
    }

    private void cancelRefresh() {
        if (null != moRefresh) {
            moRefresh.cancel(false);
            moRefresh = null;
        }
    }

    private synchronized void refresh() {
        try {
            if (null != mstrAppName) {
                show();
            }
        } catch (RuntimeException ex) {
            LOG.error("Auffrischen fehlgeschlagen", ex);
        }
    }

    private void show() {
        JComponent loContent;
        if (APP_MESSAGE.equals(mstrAppName)) {
            JLabel loLabel = new JLabel(moConfig.getProperty("TEXT", ""), SwingConstants.CENTER);
            loLabel.setFont(loLabel.getFont().deriveFont(Float.parseFloat(moConfig.getProperty("FONTSIZE", "48"))));
            loContent = loLabel;
        } else {
            Vector<String> loLines = new Vector<>();
            for (JPOInterfaceResource loRes : JPOInterface.getInstance().getResourceList()) {
                loLines.add(loRes.getShortName() + (null == loRes.getLongName() ? "" : " - " + loRes.getLongName()));
            }
            JList<String> loList = new JList<>(loLines);
            loList.setFont(loList.getFont().deriveFont(Font.PLAIN, 24f));
            loContent = new JScrollPane(loList);
        }
        PO2VisualizerFrame.getInstance().showContent(mstrAppName, loContent, miScreen);
    }
}
