package de.eltevio.planout.common.Visualisierung.DispatchAction;

import de.eltevio.planout.common.Visualisierung.JPODjtDataDiagram;
import de.eltevio.planout.common.Visualisierung.JPODjtGanttSheet;
import de.eltevio.planout.common.Visualisierung.JPOGanttProject;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceObject;
import de.eltevio.planout.common.Visualisierung.POProcessAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Schneidet die Objekte der Diagramme aus (für das Einfügen an anderer Stelle): sie kommen in die
 * Zwischenablage der Planung; ein Vorgang wird mit seinen Untervorgängen aus dem Projekt genommen
 * (wie beim Löschen), ein Projekt nur aus der Ansicht. Undo legt alles zurück, die Zwischenablage
 * wird dabei geleert.
 */
public class PODispCutClipboard extends JPODispDelProc {

    /** Die zuletzt ausgeschnittenen Objekte. */
    private static final List<JPOInterfaceObject> moClipboard = new ArrayList<>();

    private final Vector<?> moCutDiags;

    /** Die aus einer Ansicht genommenen Projekte und ihr Blatt. */
    private final Map<JPOGanttProject, JPODjtGanttSheet> moCutProjects = new LinkedHashMap<>();

    public PODispCutClipboard(Vector<?> poDiags) {
        super(poDiags);
        moCutDiags = poDiags;
    }

    /** Der Inhalt der Zwischenablage (nur lesend). */
    public static synchronized List<JPOInterfaceObject> getClipboardContent() {
        return Collections.unmodifiableList(new ArrayList<>(moClipboard));
    }

    @Override
    public void executeAction() {
        List<JPOInterfaceObject> loCut = new ArrayList<>();
        moCutProjects.clear();
        for (Object loObj : moCutDiags) {
            if (loObj instanceof JPODjtDataDiagram) {
                JPOInterfaceObject loData = ((JPODjtDataDiagram) loObj).getDataObject();
                loCut.add(loData);
                if (loData instanceof JPOGanttProject && ((JPODjtDataDiagram) loObj).getSheet() instanceof JPODjtGanttSheet) {
                    moCutProjects.put((JPOGanttProject) loData, (JPODjtGanttSheet) ((JPODjtDataDiagram) loObj).getSheet());
                }
            }
        }
        if (loCut.stream().anyMatch(poData -> poData instanceof POProcessAdapter) && !deleteProcesses()) {
            return;
        }
        for (Map.Entry<JPOGanttProject, JPODjtGanttSheet> loEntry : moCutProjects.entrySet()) {
            loEntry.getValue().removeProject(loEntry.getKey());
        }
        synchronized (PODispCutClipboard.class) {
            moClipboard.clear();
            moClipboard.addAll(loCut);
        }
        fireSuccess();
    }

    @Override
    public void executeUndo() {
        super.executeUndo();
        for (Map.Entry<JPOGanttProject, JPODjtGanttSheet> loEntry : moCutProjects.entrySet()) {
            loEntry.getValue().addProject(loEntry.getKey());
        }
        synchronized (PODispCutClipboard.class) {
            moClipboard.clear();
        }
    }

    @Override
    public String getActionName() {
        return "Ausschneiden";
    }
}
