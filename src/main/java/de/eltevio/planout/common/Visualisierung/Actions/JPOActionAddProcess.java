package de.eltevio.planout.common.Visualisierung.Actions;

import de.eltevio.common.JOCErrorHandler;
import de.eltevio.planout.common.Visualisierung.DispatchAction.JPODispCreateProc;
import de.eltevio.planout.common.Visualisierung.JPODjtFrame;
import de.eltevio.planout.common.Visualisierung.JPOGanttProject;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.dataObject.POIdentifier;
import de.eltevio.planout.common.language.JPOMessages;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

/**
 * Vorgang anfügen: legt im Blatt einen neuen Vorgang am Ende an (rückgängig machbar). Ein
 * schreibgeschütztes Projekt wird nicht geändert (Meldung).
 */
public class JPOActionAddProcess extends JPODjtAction {

    private static final long serialVersionUID = 1L;

    /** Name für die Meldung bei schreibgeschütztem Projekt. */
    private final String mstrName;

    /** true: am Ende anlegen, false: an der gewählten Stelle ({@link JPOActionInsertProcess}). */
    private final boolean mbAtEnd;

    public JPOActionAddProcess(JPODjtFrame poFrame) {
        this("Vorgang anfügen", poFrame, true);
    }

    protected JPOActionAddProcess(String pstrName, JPODjtFrame poFrame, boolean pbAtEnd) {
        super(new POIdentifier("Projektplanung.Aktionen", pstrName), poFrame, null, pstrName);
        mstrName = pstrName;
        mbAtEnd = pbAtEnd;
    }

    @Override
    public void actionPerformed(ActionEvent poEvent) {
        super.actionPerformed(poEvent);
        JPOGanttProject loProject = getContextProject(poEvent);
        if (loProject != null && loProject.isReadOnly()) {
            JOCErrorHandler.showMessageDialog(getFrame(), mstrName + "\n" + JPOMessages.getString("mb_projekt_read_only"),
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        if (getSheet() != null) {
            JPOInterface.getInstance().addTodoAction(new JPODispCreateProc(getSheet(), mbAtEnd), true);
        }
    }
}
