package de.eltevio.planout.common.Visualisierung.DispatchAction;

import de.eltevio.planout.common.DB.JPOGetDBInterface;
import de.eltevio.planout.common.Visualisierung.JPODjtFrame;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.dataObject.JPOProjectShortInfo;

import java.awt.Component;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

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
     * Auswahldialog der Projekte: piType 0 = Projekte, 1 = Vorlagen, 2 = beide.
     *
     * @param pbMultiSelect true: mehrere wählbar (Ergebnis: Vector der IDs als Long)
     * @return die ID (Long) des gewählten Projekts bzw. der Vector; null bei Abbruch, ohne Auswahl
     *         oder wenn die Liste nicht gelesen werden kann
     */
    public static Object selectProject(boolean pbMultiSelect, int piType) {
        Vector<JPOProjectShortInfo> loProjects;
        try {
            loProjects = JPOGetDBInterface.getDBInstance().getProjectList(null, piType);
        } catch (Exception ex) {
            LOG.error("Projektliste nicht lesbar", ex);
            return null;
        }
        JList<JPOProjectShortInfo> loList = new JList<>(loProjects);
        loList.setName("projectList");
        loList.setSelectionMode(pbMultiSelect ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
        loList.setVisibleRowCount(15);
        loList.setCellRenderer(new DefaultListCellRenderer() {
            private static final long serialVersionUID = 1L;

            @Override
            public Component getListCellRendererComponent(JList<?> poList, Object poValue, int piIndex, boolean pbSelected, boolean pbFocus) {
                JPOProjectShortInfo loInfo = (JPOProjectShortInfo) poValue;
                String lstrText = (loInfo.mstrShortName == null ? "" : loInfo.mstrShortName) + " (" + loInfo.getID() + ")";
                return super.getListCellRendererComponent(poList, lstrText, piIndex, pbSelected, pbFocus);
            }
        });
        int liAnswer = JOptionPane.showConfirmDialog(JPOInterface.getInstance().getActiveFrame(), new JScrollPane(loList),
                piType == 1 ? "Vorlage öffnen" : "Projekt öffnen", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        if (liAnswer != JOptionPane.OK_OPTION || loList.isSelectionEmpty()) {
            return null;
        }
        if (pbMultiSelect) {
            Vector<Long> loIDs = new Vector<>();
            for (JPOProjectShortInfo loInfo : loList.getSelectedValuesList()) {
                loIDs.add(loInfo.getID());
            }
            return loIDs;
        }
        return Long.valueOf(loList.getSelectedValue().getID());
    }
}
