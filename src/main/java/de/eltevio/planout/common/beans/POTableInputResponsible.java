/*
 * Combo-box cell editor for choosing the responsible person of a process or project in a table.
 * The list of responsibles is loaded lazily from the database by checkInitialized. That happens on
 * the first call to any editing method, which also builds the combo and hooks up key handling.
 * setTableEntry remembers the diagram, data object and column being edited and preselects the
 * current responsible. writeDataToDataObject copies the selected ID back, and the key handler
 * relies on the remembered state to commit, cancel or jump to a neighbouring row.
 */
package de.eltevio.planout.common.beans;

import com.dlsc.djt.table.DjtCategoryEditor;
import com.dlsc.djt.table.DjtTableEntry;

import de.eltevio.common.util.OCComboBoxElement;
import de.eltevio.common.util.OCComboPanel;
import de.eltevio.common.util.OCListElement;
import de.eltevio.common.util.OCListElementFormatter;
import de.eltevio.planout.common.DB.JPODataInterface;
import de.eltevio.planout.common.DB.JPOGetDBInterface;
import de.eltevio.planout.common.Visualisierung.JPODjtDataDiagram;
import de.eltevio.planout.common.Visualisierung.JPODjtTable;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceProcess;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceProject;
import de.eltevio.planout.common.language.JPOMessages;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Eingabemaske für den Verantwortlichen eines Prozesses.
 * 
 * 
 */
public class POTableInputResponsible extends OCComboPanel implements IPOTableCategoryEditor, DjtCategoryEditor {

    private static final Logger LOG = LoggerFactory.getLogger(POTableInputResponsible.class);

    /**
     * Map from responsible ID to list element, filled once in checkInitialized. It is left empty
     * if the database read fails.
     */
    private Map moResponsibleList;

    /**
     * Diagram of the row currently edited, set by setTableEntry and read by the key handler.
     */
    protected JPODjtDataDiagram moDiagram;

    /**
     * Last process passed to setTableEntry; Escape restores the selection from it when the current
     * row is not a project.
     */
    protected JPOInterfaceProcess moProcess;

    /**
     * Last project passed to setTableEntry; Escape restores the selection from it when the current
     * row holds a project.
     */
    protected JPOInterfaceProject moProject;

    /**
     * Column of the edited cell, used to keep the same column when Ctrl+Up/Down moves to another
     * row.
     */
    protected int miColIndex;

    /**
     * Makes the database read and combo setup in checkInitialized happen only once per instance.
     */
    boolean mbInitialized = false;

    @Override
    public void writeDataToDataObject(JPODjtDataDiagram poDiagram, Object poValue) {
        try {
            checkInitialized();
            JPOInterfaceProcess loProc = null;
            JPOInterfaceProject loProject = null;

            int liResponsible;
            // No selection is written as responsible ID 0.
            OCComboBoxElement loElement = getSelection();
            if (loElement != null) {
                liResponsible = (int) loElement.getID();
            } else {
                liResponsible = 0;
            }

            System.out.println("class: " + poDiagram.getDataObject().getClass().getName());
            if (poDiagram.getDataObject() instanceof JPOInterfaceProcess) {
                loProc = (JPOInterfaceProcess) poDiagram.getDataObject();
                // An unchanged value returns early, so the object is not marked as changed.
                if (loProc.getVerantwortl() == liResponsible) {
                    return;
                }
                loProc.setVerantwortl(liResponsible);
                loProc.setChanged(true);
                return;
            } else if (poDiagram.getDataObject() instanceof JPOInterfaceProject) {
                loProject = (JPOInterfaceProject) poDiagram.getDataObject();
                if (loProject.getVerantwortl() == liResponsible) {
                    return;
                }
                loProject.setVerantwortl(liResponsible);
                loProject.setChanged(true);
                return;
            } else {
                LOG.info(JPOMessages.getString("i_Daten_bernahme_aus"));
                return;
            }

        }
        catch (Exception ex) {
            // Errors are logged here and not rethrown, including the missing-connection exception
            // from checkInitialized.
            LOG.error(JPOMessages.getString("w_Fehler_bei_der2"), ex);
            return;
        }
    }

    @Override
    public Object getEditorValue(Object poDataObject) {
        checkInitialized();
        int liResponsible;

        if (poDataObject instanceof JPOInterfaceProcess) {
            liResponsible = ((JPOInterfaceProcess) poDataObject).getVerantwortl();
        } else if (poDataObject instanceof JPOInterfaceProject) {
            liResponsible = ((JPOInterfaceProject) poDataObject).getVerantwortl();
        } else {
            return null;
        }
        // Lookup by boxed int key; an ID with no entry in the map gives null.
        OCListElement loTemp = (OCListElement) moResponsibleList.get(liResponsible);
        if (null != loTemp) {
            return OCListElementFormatter.getDefaultFormatter().format(loTemp);
        }
        return null;
    }

    @Override
    public boolean isEditable(Object poDataObject) {
        return true;
    }

    @Override
    public void setTableEntry(DjtTableEntry poEntry, int column, Object value) {
        checkInitialized();
        JPOInterfaceProcess loProc = null;
        JPOInterfaceProject loProj = null;
        try {
            // Both branches store the diagram and column. The data object goes into moProcess or
            // moProject so that Escape can restore its value.
            if ((poEntry instanceof JPODjtDataDiagram)
                    && ((JPODjtDataDiagram) poEntry).getDataObject() instanceof JPOInterfaceProcess) {
                moDiagram = (JPODjtDataDiagram) poEntry;
                loProc = (JPOInterfaceProcess) moDiagram.getDataObject();
                moProcess = (JPOInterfaceProcess) moDiagram.getDataObject();
                miColIndex = column;
                setSelectedID(loProc.getVerantwortl());
                return;
            } else if ((poEntry instanceof JPODjtDataDiagram)
                    && ((JPODjtDataDiagram) poEntry).getDataObject() instanceof JPOInterfaceProject) {
                moDiagram = (JPODjtDataDiagram) poEntry;
                loProj = (JPOInterfaceProject) moDiagram.getDataObject();
                moProject = (JPOInterfaceProject) moDiagram.getDataObject();
                miColIndex = column;
                setSelectedID(loProj.getVerantwortl());
                return;
            } else {
                LOG.info(JPOMessages.getString("i_Daten_bernahme_aus"));
                return;
            }
        }
        catch (Exception ex) {
            LOG.error(JPOMessages.getString("w_Fehler_bei_der3"), ex);
            return;
        }
    }

    /**
     * Eventbehandler für den Umgang mit der Tastatur.
     * 
     * @param e
     *            KeyEvent
     */
    void this_keyReleased(KeyEvent e) {
        JPODjtDataDiagram loNextDiagram;
        JPODjtTable loTable;
        boolean lbMoveUp = true;
        int lnNewIndex;

        switch (e.getKeyCode()) {
        case KeyEvent.VK_DOWN:
            lbMoveUp = false;
        case KeyEvent.VK_UP:
            // Down falls through into this case with lbMoveUp cleared, so both keys share this
            // handling. It applies only when Ctrl is the sole modifier.
            if (e.getModifiers() == KeyEvent.CTRL_MASK) {
                loTable = (JPODjtTable) moDiagram.getTable();
                if (lbMoveUp) {
                    // For a row whose index is 5, Ctrl+Up gives 4 and checks getDiagramAt(3),
                    // while Ctrl+Down gives 6 and checks getDiagramAt(5). The focus call then uses
                    // the new index and miColIndex + 1.
                    lnNewIndex = moDiagram.getIndex() - 1;
                } else {
                    lnNewIndex = moDiagram.getIndex() + 1;
                }

                // Nur zum benachbarten Diagramm wechseln, wenn es editierbar ist
                loNextDiagram = (JPODjtDataDiagram) moDiagram.getSheet().getDiagramAt(lnNewIndex - 1);
                if (null != loNextDiagram && loNextDiagram.isTableEditable()) {
                    // The current selection is committed before leaving the row. If the neighbour
                    // is missing or not editable, the event is not consumed and the editor stays
                    // open.
                    writeDataToDataObject(moDiagram, null);
                    loTable.hideCategoryEditors();
                    loTable.focusValueEditor(lnNewIndex, miColIndex + 1);
                } else {
                    break;
                }
                e.consume();
            }
            break;
        case KeyEvent.VK_ENTER:
            // Enter commits the selection, closes the editors and returns focus to the table.
            writeDataToDataObject(moDiagram, null);
            moDiagram.getTable().hideCategoryEditors();
            moDiagram.getTable().requestFocus();
            e.consume();
            break;
        case KeyEvent.VK_ESCAPE:
            // Escape discards the combo choice by reselecting the stored responsible, and writes
            // nothing.
            if (moDiagram.getDataObject() instanceof JPOInterfaceProject) {
                setSelectedID(moProject.getVerantwortl());
            } else {
                setSelectedID(moProcess.getVerantwortl());
            }
            moDiagram.getTable().hideCategoryEditors();
            moDiagram.getTable().requestFocus();
            e.consume();
            break;
        default:
            break;
        }
    }

    /**
     * With no database connection this throws and leaves mbInitialized false, so the next call
     * tries again. A failed read instead falls back to an empty map and still counts as
     * initialized.
     */
    private void checkInitialized() {
        if (!mbInitialized) {
            if (!JPOGetDBInterface.isConnected()) {
                throw new RuntimeException(JPOMessages.getString("p_com_TIR_errorTEDBverbindung"));
            }
            try {
                JPODataInterface db = JPOGetDBInterface.getDBInstance();
                moResponsibleList = db.readResponsibleMap();
            }
            catch (Exception ex) {
                LOG.error(JPOMessages.getString("e_DB_Instanz_nicht_vorhanden"), ex);
                moResponsibleList = new HashMap();
            }

            // The combo is filled with the map's values, so its entries match what getEditorValue
            // can look up.
            super.init(new Vector(moResponsibleList.values()), 1, 2, 1,
                    JPOMessages.getString("l_Verantwortlich"));
            setInfoButtonVisible(false);
            // Key releases in the combo's editor component are routed to this_keyReleased. The
            // mbInitialized guard means the listener is added only once.
            moCombo.getEditor().getEditorComponent().addKeyListener(new KeyAdapter() {

                @Override
                public void keyReleased(KeyEvent e) {
                    this_keyReleased(e);
                }
            });
            mbInitialized = true;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void initComponent(Object[] poObject) {
        // Not needed
    }
}
