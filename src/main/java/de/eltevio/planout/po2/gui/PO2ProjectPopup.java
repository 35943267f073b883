/*
 * Extends the project context menu with three entries after a separator. Each entry is built by
 * projectItem: when chosen, it checks that the menu was opened on a diagram row whose data object
 * is a project adapter. It then asks the entry's factory for a dispatch action for that project
 * and queues it on the application instance; a factory returning null queues nothing. The frame
 * helper picks the window of the sheet the action came from, falling back to the action's own
 * frame.
 */
package de.eltevio.planout.po2.gui;

import de.eltevio.common.dispatcher.OCDispatchActionBase;
import de.eltevio.planout.common.Visualisierung.Actions.JPODjtAction;
import de.eltevio.planout.common.Visualisierung.DispatchAction.JPODispCopyProject;
import de.eltevio.planout.common.Visualisierung.JPODjtDataDiagram;
import de.eltevio.planout.common.Visualisierung.JPODjtFrame;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.POProjectAdapter;
import de.eltevio.planout.common.Visualisierung.Listeners.POProjectPopup;
import de.eltevio.planout.common.dataObject.POIdentifier;
import de.eltevio.planout.common.gui.POMenuItem;
import de.eltevio.planout.po2.dataObject.PO2Project;
import de.eltevio.planout.po2.dispatcher.PO2DispActualDateInput;
import de.eltevio.planout.po2.dispatcher.PO2DispUpdateWB;

import java.awt.event.ActionEvent;
import java.util.function.BiFunction;

/**
 * Kontextmenü eines Projekts in den PO2-Anwendungen (das der Projekte, samt User Exits), dazu:
 * Projekt kopieren, Ist-Termine erfassen und die Projektdaten per Skript aktualisieren.
 */
public class PO2ProjectPopup extends POProjectPopup {

    private static final long serialVersionUID = 1L;

    @Override
    protected void jbInit() throws Exception {
        // The inherited entries come first, so the separator and the three added entries follow
        // them.
        super.jbInit();
        addSeparator();
        // Copying needs a PO2Project; for any other project adapter the factory returns null, and
        // the click queues nothing.
        add(projectItem("Projekt kopieren", "Projekt kopieren",
                (poProject, poAction) -> poProject instanceof PO2Project ? new JPODispCopyProject(frame(poAction), (PO2Project) poProject) : null));
        add(projectItem("Ist-Termine erfassen...", "Ist-Termine erfassen", (poProject, poAction) -> {
            PO2DispActualDateInput loDisp = new PO2DispActualDateInput(poProject, frame(poAction));
            // geänderte Termine zeigt das Blatt gleich
            loDisp.addSuccessListener(poEvent -> {
                if (loDisp.hasDataChanged() && poAction.getSheet() != null) {
                    poAction.getSheet().setChanged(true);
                    poAction.getSheet().refreshAllDiagrams();
                }
            });
            return loDisp;
        }));
        add(projectItem("Projektdaten aktualisieren", "Projektdaten aktualisieren", (poProject, poAction) -> new PO2DispUpdateWB(poProject)));
    }

    /** Das Fenster des Blatts, auf dem das Kontextmenü geöffnet wurde (sonst das aktive). */
    private static JPODjtFrame frame(JPODjtAction poAction) {
        // The sheet or its frame can be null; in either case the action's own frame is used.
        return poAction.getSheet() != null && poAction.getSheet().getFrame() != null ? poAction.getSheet().getFrame() : poAction.getFrame();
    }

    /**
     * Eintrag, der die Dispatch-Aktion zum Projekt der Zeile (aus dem Kontextmenü) in die
     * Warteschlange stellt.
     */
    private static POMenuItem projectItem(String pstrName, String pstrIdentifier,
            BiFunction<POProjectAdapter, JPODjtAction, OCDispatchActionBase> poDisp) {
        return new POMenuItem(new JPODjtAction(new POIdentifier("Projektplanung.Aktionen", pstrIdentifier), null, null, pstrName) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent poEvent) {
                super.actionPerformed(poEvent);
                // When isContextAction gives no diagram, or the row's data object is not a project
                // adapter, nothing is built or queued.
                JPODjtDataDiagram loDiag = isContextAction(poEvent);
                if (loDiag != null && loDiag.getDataObject() instanceof POProjectAdapter) {
                    OCDispatchActionBase loDisp = poDisp.apply((POProjectAdapter) loDiag.getDataObject(), this);
                    if (loDisp != null) {
                        JPOInterface.getInstance().addTodoAction(loDisp, true);
                    }
                }
            }
        });
    }
}
