package de.eltevio.planout.common.Visualisierung.DispatchAction;

import de.eltevio.planout.common.Visualisierung.Dialog.JPODialogTableSelectDetails;
import de.eltevio.planout.common.Visualisierung.JPODjtFrame;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceObject;
import de.eltevio.planout.common.gui.dialog.POPanelSearchProject;

import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lädt ein Projekt, das der Benutzer im Auswahldialog wählt, in das Planungsfenster.
 */
public class JPODispLoadProject extends JPODispatchAction {

    private static final Logger LOG = LoggerFactory.getLogger(JPODispLoadProject.class);

    /**
     * false: executeAction tut nichts.
     */
    protected boolean m_executeAction = true;

    public JPODispLoadProject() {
        super();
    }

    public JPODispLoadProject(JPODjtFrame poFrame) {
        super();
        m_pFrame = poFrame;
    }

    @Override
    public void executeAction() {
        if (!m_executeAction || null == m_pFrame) {
            return;
        }
        Object loSelection = selectProject(false, 0);
        if (loSelection instanceof Number && m_pFrame.visualizeProject(((Number) loSelection).intValue()) != null) {
            fireSuccess();
        }
    }

    /**
     * Auswahldialog der Projekte mit der Projektsuche ({@link POPanelSearchProject}): piType 0 =
     * Projekte, 1 = Vorlagen, 2 = beide. Der Dialog zeigt zu Beginn die Treffer der Vorgaben.
     *
     * @param pbMultiSelect true: mehrere wählbar (Ergebnis: Vector der IDs als Long)
     * @return die ID (Long) des gewählten Projekts bzw. der Vector; null bei Abbruch oder ohne
     *         Auswahl
     */
    public static Object selectProject(boolean pbMultiSelect, int piType) {
        POPanelSearchProject loPanel = new POPanelSearchProject();
        loPanel.setSelectType(piType);
        JPODialogTableSelectDetails loDialog = new JPODialogTableSelectDetails(JPOInterface.getInstance().getActiveFrame(),
                piType == 1 ? "Vorlage öffnen" : "Projekt öffnen", loPanel);
        loPanel.reloadTable();
        Vector loSelected = loDialog.showIt();
        loDialog.dispose();
        if (loSelected == null || loSelected.isEmpty()) {
            return null;
        }
        Vector<Long> loIDs = new Vector<>();
        for (Object loInfo : loSelected) {
            loIDs.add(Long.valueOf(((JPOInterfaceObject) loInfo).getID()));
        }
        return pbMultiSelect ? loIDs : loIDs.get(0);
    }
}
