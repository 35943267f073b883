package de.eltevio.planout.common.Visualisierung;

import com.dlsc.djt.gantt.DjtGanttChart;
import com.dlsc.djt.gantt.DjtSheet;

import de.eltevio.planout.common.rmi.dataObject.PDProcessTypeID;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;

import groovy.lang.Closure;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Planungsfenster mit einem Gantt-Diagramm, dessen Blätter Projekte zeigen. Beim Schließen werden
 * ungespeicherte Projekte erfragt; mit dem letzten Fenster endet die Anwendung.
 */
public class JPODjtFrame extends JFrame {

    private static final long serialVersionUID = 1L;

    private static final Logger LOG = LoggerFactory.getLogger(JPODjtFrame.class);

    protected JPODjtGanttChart moGanttChart;

    private JPODjtResourceSheet moResourceSheet = null;

    private boolean mbRepaintable = true;

    /**
     * Art der Balkenbeschriftung (0 = keine, 1 = Kurzname, 2 = Langname, 3 = Nummer) und ein
     * Skript, das sie liefert (null ohne).
     */
    private short miFrameLabelType = 1;

    private Closure moFrameLabelClosure = null;

    /**
     * Fenster mit einem neuen Gantt-Diagramm.
     */
    public JPODjtFrame() {
        this(null);
    }

    /**
     * Fenster mit dem gegebenen Gantt-Diagramm (null oder ein fremdes: ein neues).
     */
    public JPODjtFrame(DjtGanttChart poGanttChart) {
        moGanttChart = poGanttChart instanceof JPODjtGanttChart ? (JPODjtGanttChart) poGanttChart : new JPODjtGanttChart();
        moGanttChart.setFrame(this);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(moGanttChart, BorderLayout.CENTER);
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent poEvent) {
                closeFrame();
            }
        });
    }

    public JPODjtGanttChart getGanttChart() {
        return moGanttChart;
    }

    /**
     * Die laufende Anwendung.
     */
    public JPOInterface getInterface() {
        return JPOInterface.getInstance();
    }

    /**
     * Das Ressourcenblatt unter dem Gantt-Diagramm; null, solange das Fenster keines zeigt.
     */
    public JPODjtResourceSheet getResourceSheet() {
        return moResourceSheet;
    }

    /**
     * Teilt das Fenster: unter dem Gantt-Diagramm das Ressourcenblatt mit den Ressourcen der
     * gezeigten Projekte (einmal; danach liefert es das vorhandene).
     */
    public JPODjtResourceSheet createResourceSheet() {
        if (moResourceSheet == null) {
            moResourceSheet = new JPODjtResourceSheet("Ressourcen");
            moResourceSheet.setFrame(this);
            moResourceSheet.getTable().setWidthSource(() -> moGanttChart.getSheet() == null ? null : moGanttChart.getSheet().getTable());
            getContentPane().remove(moGanttChart);
            JSplitPane loSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, moGanttChart, moResourceSheet);
            loSplit.setResizeWeight(0.75);
            loSplit.setOneTouchExpandable(true);
            getContentPane().add(loSplit, BorderLayout.CENTER);
            validate();
        }
        return moResourceSheet;
    }

    /**
     * false: das Fenster wird während längerer Umbauten nicht neu gezeichnet; true zeichnet es neu.
     */
    public void setRepaintable(boolean pbRepaintable) {
        mbRepaintable = pbRepaintable;
        if (pbRepaintable) {
            validate();
            repaint();
        }
    }

    public boolean isRepaintable() {
        return mbRepaintable;
    }

    public short getFrameLabelType() {
        return miFrameLabelType;
    }

    public void setFrameLabelType(short piType) {
        miFrameLabelType = piType;
    }

    public Closure getFrameLabelClosure() {
        return moFrameLabelClosure;
    }

    public void setFrameLabelClosure(Closure poClosure) {
        moFrameLabelClosure = poClosure;
    }

    /**
     * Zeigt ein neues, leeres universelles Blatt mit dem Namen.
     */
    public POUniSheet createNewUniSheet(String pstrName) {
        POUniSheet loSheet = new POUniSheet(pstrName);
        loSheet.setFrame(this);
        moGanttChart.addSheet(loSheet);
        return loSheet;
    }

    /**
     * Zeigt ein neues, leeres Matrixblatt mit dem Namen.
     */
    public de.eltevio.planout.common.Visualisierung.djt.POMatrixSheet createNewMatrixSheet(String pstrName) {
        de.eltevio.planout.common.Visualisierung.djt.POMatrixSheet loSheet = new de.eltevio.planout.common.Visualisierung.djt.POMatrixSheet(pstrName);
        loSheet.setFrame(this);
        moGanttChart.addSheet(loSheet);
        return loSheet;
    }

    /**
     * Zeigt das Projekt zusätzlich auf dem Blatt (Mehrprojektansicht).
     */
    public void addProjectToMultiSheet(JPOGanttProject poProject, DjtSheet poSheet) {
        if (poProject != null && poSheet instanceof JPODjtGanttSheet) {
            ((JPODjtGanttSheet) poSheet).addProject(poProject);
            nameTab(poSheet, poProject.getShortName());
        }
    }

    /**
     * Gibt dem Reiter des Blatts den Namen, solange er keinen hat.
     */
    private void nameTab(DjtSheet poSheet, String pstrName) {
        int liTab = moGanttChart.getTabbedPane().indexOfComponent(poSheet);
        if (liTab >= 0 && moGanttChart.getTabbedPane().getTitleAt(liTab).isEmpty() && pstrName != null) {
            moGanttChart.getTabbedPane().setTitleAt(liTab, pstrName);
        }
    }

    /**
     * Zeigt das (geladene) Projekt mit der ID auf dem gezeigten Blatt.
     *
     * @return das Blatt; null, wenn es kein Gantt-Blatt ist oder das Projekt nicht geladen werden
     *         kann
     */
    public JPODjtSheet visualizeProject(int piProjectID) {
        JPODjtSheet loSheet = moGanttChart.getSheet();
        JPOGanttProject loProject = getInterface().getProject(new PDProcessTypeID(piProjectID, JPOGanttProcess.PROCESS_TYPE_PROJECT));
        if (!(loSheet instanceof JPODjtGanttSheet) || loProject == null) {
            return null;
        }
        ((JPODjtGanttSheet) loSheet).addProject(loProject);
        nameTab(loSheet, loProject.getShortName());
        return loSheet;
    }

    /**
     * Leert das gezeigte Blatt. Zeigt es geänderte Projekte, wird gefragt, ob sie gespeichert
     * werden sollen (Ja: speichern, Nein: Änderungen verwerfen).
     *
     * @return false, wenn der Benutzer abbricht oder das Speichern fehlschlägt (dann bleibt alles,
     *         wie es ist)
     */
    public boolean closeSheetsWithUI() {
        JPODjtSheet loSheet = moGanttChart.getSheet();
        if (!(loSheet instanceof JPODjtGanttSheet)) {
            return true;
        }
        JPODjtGanttSheet loGantt = (JPODjtGanttSheet) loSheet;
        boolean lbChanged = loGantt.isChanged();
        for (JPOGanttProject loProject : loGantt.getProjects()) {
            lbChanged |= loProject.isDirty();
        }
        if (lbChanged) {
            int liAnswer = JOptionPane.showConfirmDialog(this, "Die Ansicht enthält ungespeicherte Änderungen. Speichern?",
                    getTitle(), JOptionPane.YES_NO_CANCEL_OPTION);
            if (liAnswer != JOptionPane.YES_OPTION && liAnswer != JOptionPane.NO_OPTION) {
                return false;
            }
            for (JPOGanttProject loProject : loGantt.getProjects()) {
                try {
                    if (loProject instanceof JPOInterfaceProject && loProject.isDirty()) {
                        if (liAnswer == JOptionPane.YES_OPTION) {
                            ((JPOInterfaceProject) loProject).writeDataToDB_WCommit();
                        } else {
                            ((JPOInterfaceProject) loProject).discardChanges();
                            getInterface().removeProject(loProject.getTypeID(), true);
                        }
                    }
                } catch (Exception ex) {
                    LOG.error("Projekt " + loProject.getID() + " nicht gespeichert", ex);
                    JOptionPane.showMessageDialog(this, ex.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }
        }
        for (JPOGanttProject loProject : loGantt.getProjects()) {
            loGantt.removeProject(loProject);
        }
        loGantt.removeAllDiagrams();
        loGantt.setChanged(false);
        return true;
    }

    /**
     * Schließt das Fenster (nach Rückfrage zu ungespeicherten Änderungen); war es das letzte
     * Planungsfenster, endet die Anwendung.
     */
    public void closeFrame() {
        if (!closeSheetsWithUI()) {
            return;
        }
        getInterface().removeFrame(this);
        if (moResourceSheet != null) {
            moResourceSheet.shutdown();
        }
        dispose();
        if (getInterface().getFrameList().isEmpty()) {
            getInterface().exitApp();
        }
    }
}
