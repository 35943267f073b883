package de.eltevio.planout.common.Visualisierung;

import de.eltevio.planout.common.dataObject.POWorkCalendar;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.Map;

import javax.swing.JProgressBar;

/**
 * Ressourcenblatt der Planung: je Ressource eine Zeile mit ihrer Auslastung je Tag (Belastung zu
 * Kapazität) im gezeigten Zeitraum; unten ein Fortschrittsbalken für längere Ladevorgänge.
 */
public class JPODjtResourceSheet extends JPODjtSheet {

    private static final long serialVersionUID = 1L;

    private static final long DAY = 24L * 60 * 60 * 1000;

    private final JProgressBar moProgress = new JProgressBar();

    private final JPODjtCapacityEntryPool moPool = new JPODjtCapacityEntryPool();

    /** Klasse des Kontextmenüs der Ressourcenzeilen (die Anwendung setzt sie), null: keines */
    private Class<? extends javax.swing.JPopupMenu> moResourcePopupClass = null;

    public void setResourcePopupClass(Class<? extends javax.swing.JPopupMenu> poClass) {
        moResourcePopupClass = poClass;
    }

    public JPODjtResourceSheet() {
        this(null);
    }

    public JPODjtResourceSheet(String pstrName) {
        super(pstrName);
        moProgress.setVisible(false);
        add(moProgress, BorderLayout.SOUTH);
    }

    /**
     * Zeigt die Ressource (eine Zeile), wenn das Blatt sie noch nicht zeigt, mit ihrer Auslastung.
     */
    public JPODjtResourceDiagram addResource(JPOInterfaceResource poResource) {
        JPODjtDataDiagram loDiag = getDiagram(poResource);
        if (loDiag instanceof JPODjtResourceDiagram) {
            return (JPODjtResourceDiagram) loDiag;
        }
        JPODjtResourceDiagram loNew = new JPODjtResourceDiagram(poResource, this);
        loNew.setPopupMenu(moResourcePopupClass);
        addDiagram(loNew);
        refreshResourceDiagram(loNew);
        return loNew;
    }

    /**
     * Zeigt die Ressourcen, die den Vorgang bearbeiten.
     */
    public void addResources(POProcessAdapter poProcess) {
        for (JPOInterfaceResource loRes : poProcess.getUsedResources(false)) {
            addResource(loRes);
        }
    }

    /**
     * Füllt poResult mit den gezeigten Ressourcen (ID → Ressource); poFilter und pbRecursive
     * schränken (noch) nicht ein.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public void getAllResources(Object poFilter, Map poResult, boolean pbRecursive) {
        for (JPODjtDataDiagram loDiag : getDiagrams()) {
            if (loDiag instanceof JPODjtResourceDiagram) {
                JPOInterfaceResource loRes = ((JPODjtResourceDiagram) loDiag).getResource();
                poResult.put(Long.valueOf(loRes.getID()), loRes);
            }
        }
    }

    /**
     * Berechnet die Auslastungsbalken aller Zeilen (poResource: nur dieser Ressource) neu.
     */
    public void refreshResourceDiagrams(Object poResource) {
        for (JPODjtDataDiagram loDiag : getDiagrams()) {
            if (loDiag instanceof JPODjtResourceDiagram && (poResource == null || loDiag.getDataObject() == poResource)) {
                refreshResourceDiagram((JPODjtResourceDiagram) loDiag);
            }
        }
    }

    /**
     * Ein Auslastungsbalken je Tag des gezeigten Zeitraums: Kapazität und Belastung (Minuten) der
     * Ressource an dem Tag.
     */
    protected void refreshResourceDiagram(JPODjtResourceDiagram poDiag) {
        poDiag.removeAllEntries();
        JPOInterfaceResource loRes = poDiag.getResource();
        long llFirst = Math.floorDiv(getTimeLine().getFirstTime().getTimeInMillis(), DAY);
        long llLast = Math.floorDiv(getTimeLine().getLastTime().getTimeInMillis() + DAY - 1, DAY);
        for (long llDay = llFirst; llDay < llLast; llDay++) {
            long llCapacity = loRes.getCapacity(llDay);
            JPOBurdonDay loBurdon = loRes.getBurdons(llDay, false);
            long llLoad = loBurdon == null ? 0L : loBurdon.getBurdon();
            if (llCapacity == 0 && llLoad == 0) {
                continue;
            }
            Calendar loStart = POWorkCalendar.toCalendar(llDay * DAY);
            Calendar loEnd = POWorkCalendar.toCalendar((llDay + 1) * DAY);
            poDiag.addEntry(moPool.getCapacityEntry(loRes, loStart, loEnd, llCapacity, llCapacity - llLoad));
        }
    }

    /**
     * Hält die Vorratsfäden der Auslastungsbalken an (beim Schließen des Fensters).
     */
    public void shutdown() {
        moPool.shutdown();
    }

    public void progressInitBar(int piSteps) {
        moProgress.setMinimum(0);
        moProgress.setMaximum(Math.max(1, piSteps));
        moProgress.setValue(0);
        moProgress.setVisible(true);
        revalidate();
    }

    public void progressElementEnd() {
        moProgress.setValue(moProgress.getValue() + 1);
    }

    public void progressClear() {
        moProgress.setValue(0);
        moProgress.setVisible(false);
        revalidate();
    }
}
