package de.eltevio.planout.common.Visualisierung.DispatchAction;

import de.eltevio.common.dispatcher.OCFailEvent;
import de.eltevio.planout.common.Visualisierung.JPOGanttProcess;
import de.eltevio.planout.common.language.JPOMessages;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Ändert Werte eines Vorgangs (oder Projekts) und ggf. aller seiner Untervorgänge, z.B. beim
 * Durchreichen eines Werts an die Untervorgänge, beim Setzen eines Status oder beim Fixieren. Die
 * Änderung läuft für jeden betroffenen Vorgang, der danach als geändert gilt. Ein
 * schreibgeschütztes Projekt wird nicht geändert (Fehlermeldung). Undo und Redo über die Sicherung
 * des ganzen Projekts.
 */
public class PODispChangeValues extends PODispDefaultUndoAction {

    private final JPOGanttProcess moRoot;

    private final boolean mbWithRoot;

    private final boolean mbWithChilds;

    private final Consumer<JPOGanttProcess> moChange;

    private final List<JPOGanttProcess> moChanged = new ArrayList<>();

    /**
     * @param pstrActionName Name für Undo/Redo
     * @param poRoot         der Vorgang bzw. das Projekt
     * @param pbWithRoot     true: auch poRoot selbst ändern, sonst nur seine Untervorgänge
     * @param poChange       die Änderung eines Vorgangs
     */
    public PODispChangeValues(String pstrActionName, JPOGanttProcess poRoot, boolean pbWithRoot, Consumer<JPOGanttProcess> poChange) {
        super(pstrActionName, poRoot.getProjectRef());
        moRoot = poRoot;
        mbWithRoot = pbWithRoot;
        mbWithChilds = true;
        moChange = poChange;
    }

    /**
     * Ändert nur poRoot selbst.
     */
    public PODispChangeValues(String pstrActionName, JPOGanttProcess poRoot, Consumer<JPOGanttProcess> poChange) {
        super(pstrActionName, poRoot.getProjectRef());
        moRoot = poRoot;
        mbWithRoot = true;
        mbWithChilds = false;
        moChange = poChange;
    }

    @Override
    public void executeAction() {
        moChanged.clear();
        if (moRoot.isReadOnly()) {
            fireFailure(new OCFailEvent(this, mstrActionName + "\n" + JPOMessages.getString("mb_projekt_read_only"), 0));
            return;
        }
        if (mbWithRoot) {
            moChanged.add(moRoot);
        }
        if (mbWithChilds) {
            moChanged.addAll(moProject.getSubProcessesRecursive(moRoot.getID()));
        }
        for (JPOGanttProcess loProcess : moChanged) {
            moChange.accept(loProcess);
            loProcess.setChanged(true);
        }
        moProject.setDirty(true);
        fireSuccess();
    }

    /** Die Vorgänge, die die letzte Ausführung geändert hat. */
    public List<JPOGanttProcess> getChangedProcesses() {
        return moChanged;
    }
}
