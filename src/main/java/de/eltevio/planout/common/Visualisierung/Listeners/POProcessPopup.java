/*
 * Builds the context menu of a task row as a fixed set of items, each wrapping an action created
 * without a frame or sheet. The constructor adds them in three groups. When the menu is bound to a
 * row, the inherited init hands the row's sheet to every JPODjtAction item, and only then does the
 * user exit see the menu. The periodic-copy item is defined inline. Its click path goes: context
 * row, dialog, a dispatch action queued on the application, and a success listener that refreshes
 * a universal sheet.
 */
package de.eltevio.planout.common.Visualisierung.Listeners;

import com.dlsc.djt.gantt.DjtDiagram;

import de.eltevio.planout.common.Visualisierung.Actions.JPODjtAction;
import de.eltevio.planout.common.Visualisierung.Actions.POActionChangeResources;
import de.eltevio.planout.common.Visualisierung.Actions.POActionCreateRelation;
import de.eltevio.planout.common.Visualisierung.Actions.POActionCutClipboard;
import de.eltevio.planout.common.Visualisierung.Actions.POActionDeleteElement;
import de.eltevio.planout.common.Visualisierung.Actions.POActionEditUsercomment;
import de.eltevio.planout.common.Visualisierung.Actions.POActionShowPredSuccRelations;
import de.eltevio.planout.common.Visualisierung.Actions.POActionShowProperties;
import de.eltevio.planout.common.Visualisierung.Actions.POActionSplitProcess;
import de.eltevio.planout.common.Visualisierung.Actions.POActionTermSubProject;
import de.eltevio.planout.common.Visualisierung.DispatchAction.JPODispCopyTaskPeriodically;
import de.eltevio.planout.common.Visualisierung.JPODjtDataDiagram;
import de.eltevio.planout.common.Visualisierung.JPODjtFrame;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.POUniSheet;
import de.eltevio.planout.common.dataObject.POIdentifier;
import de.eltevio.planout.common.gui.POMenuItem;
import de.eltevio.planout.po2.dataObject.PO2Task;
import de.eltevio.planout.po2.gui.dialog.PO2DialogCopyTaskPeriodically;
import de.eltevio.planout.python.userexit.TaskInitPopupMenu;

import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Kontext-Menu eines Vorgangs: Eigenschaften und Bemerkung; splitten, ausschneiden, löschen,
 * periodisch kopieren; Teilprojekt terminieren, Verbindungen und Ressourcen. Bei jedem Öffnen
 * läuft der User Exit TaskInitPopupMenu.
 */
public class POProcessPopup extends POTableEntryPopup {

    private static final long serialVersionUID = 1L;

    private static final Logger LOG = LoggerFactory.getLogger(POProcessPopup.class);

    /**
     * The actions here get a null frame or context at construction. Any of them that is a
     * JPODjtAction receives the row's sheet later, through POTableEntryPopup.init and initMenu.
     */
    protected JMenuItem moMenuProperties = new POMenuItem(new POActionShowProperties((JPODjtFrame) null));
    protected JMenuItem moUserComment = new POMenuItem(new POActionEditUsercomment(null));
    protected JMenuItem moMenuSplit = new POMenuItem(new POActionSplitProcess(null));
    protected JMenuItem moMenuCut = new POMenuItem(new POActionCutClipboard(null));
    /**
     * Unlike the frame menu's delete, this action carries its own identifier ("Vorgang löschen"
     * under "Projektplanung.Aktionen").
     */
    protected JMenuItem moMenuDelete = new POMenuItem(new POActionDeleteElement(new POIdentifier("Projektplanung.Aktionen",
            "Vorgang löschen"), null));
    /**
     * This anonymous JPODjtAction uses the identifier "Vorgang periodisch kopieren", has no frame,
     * and shows the text "Periodisch kopieren...".
     */
    protected JMenuItem moMenuCopyPeriodically = new POMenuItem(new JPODjtAction(new POIdentifier("Projektplanung.Aktionen",
            "Vorgang periodisch kopieren"), null, null, "Periodisch kopieren...") {
        private static final long serialVersionUID = 1L;

        @Override
        public void actionPerformed(ActionEvent poEvent) {
            super.actionPerformed(poEvent);
            // isContextAction yields the row the menu was opened on, or null. Only a row holding a
            // PO2Task goes on, so project rows or an unbound menu make the click do nothing.
            JPODjtDataDiagram loDiag = isContextAction(poEvent);
            if (loDiag == null || !(loDiag.getDataObject() instanceof PO2Task)) {
                return;
            }
            PO2Task loTask = (PO2Task) loDiag.getDataObject();
            PO2DialogCopyTaskPeriodically loDialog = new PO2DialogCopyTaskPeriodically(loDiag.getSheet().getFrame(), loTask);
            loDialog.setVisible(true);
            // The result is read right after setVisible. Cancelling the dialog, or closing it
            // without OK, ends here with nothing queued.
            if (!loDialog.isOK()) {
                return;
            }
            // The start date, end date and copy type all come from the dialog. loTask is the task
            // the copies are made from.
            JPODispCopyTaskPeriodically loDisp = new JPODispCopyTaskPeriodically(loTask, loDialog.getStartDate(),
                    loDialog.getEndDate(), loDialog.getCopyType());
            // die Kopien erscheinen erst, wenn das Projekt neu in das Blatt aufgenommen ist
            loDisp.addSuccessListener(poSuccess -> {
                // Only a POUniSheet re-adds the project and is marked changed. On any other sheet
                // type the listener does nothing.
                if (loDiag.getSheet() instanceof POUniSheet) {
                    ((POUniSheet) loDiag.getSheet()).reAddProject(loTask.getProjectRef());
                    // The sheet is flagged as changed so that the new copies count as unsaved
                    // changes of the view.
                    loDiag.getSheet().setChanged(true);
                }
            });
            JPOInterface.getInstance().addTodoAction(loDisp, true);
        }
    });
    protected JMenuItem moMenuTermSubProject = new POMenuItem(new POActionTermSubProject());
    protected JMenuItem moMenuCreateRelation = new POMenuItem(new POActionCreateRelation(null));
    protected JMenuItem moMenuPredSucc = new POMenuItem(new POActionShowPredSuccRelations(null));
    protected JMenuItem moChangeResource = new POMenuItem(new POActionChangeResources(null));

    /**
     * The order of the add calls is the order shown in the menu. Separators split it into an info
     * group, an edit group and a structure group.
     */
    public POProcessPopup() {
        super();
        add(moMenuProperties);
        add(moUserComment);
        addSeparator();
        add(moMenuSplit);
        add(moMenuCut);
        add(moMenuDelete);
        add(moMenuCopyPeriodically);
        addSeparator();
        add(moMenuTermSubProject);
        add(moMenuCreateRelation);
        add(moMenuPredSucc);
        add(moChangeResource);
    }

    @Override
    public void init(DjtDiagram poDiagram) {
        // super.init runs first, so every item is already bound to the row's sheet when the user
        // exit inspects or changes the menu.
        super.init(poDiagram);
        // The user exit runs only for rows that are JPODjtDataDiagram. Any exception from it is
        // logged, and init still returns normally with the menu as built so far.
        if (poDiagram instanceof JPODjtDataDiagram) {
            try {
                new TaskInitPopupMenu().execute((JPODjtDataDiagram) poDiagram, this);
            } catch (Exception ex) {
                LOG.error("User Exit TaskInitPopupMenu fehlgeschlagen", ex);
            }
        }
    }
}
