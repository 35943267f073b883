package de.eltevio.planout.common.Visualisierung.Actions;

import de.eltevio.common.JOCErrorHandler;
import de.eltevio.common.dispatcher.OCFailEvent;
import de.eltevio.common.dispatcher.OCFailListener;
import de.eltevio.planout.common.Visualisierung.JPODjtFrame;
import de.eltevio.planout.common.Visualisierung.JPOGanttProcess;
import de.eltevio.planout.common.Visualisierung.JPODjtSheet;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.POUniSheet;
import de.eltevio.planout.common.dataObject.POIdentifier;
import de.eltevio.planout.common.dispatcher.PODispAttachProjectData;
import de.eltevio.planout.common.language.JPOMessages;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

/**
 * Projektvorlage einfügen: fügt eine ausgewählte Projektvorlage als Sammelvorgang vor dem gewählten Vorgang (bzw. oben im Projekt) ein.
 * Danach zeigt das Blatt die neuen Vorgänge. Ein schreibgeschütztes Projekt wird nicht geändert (Meldung).
 */
public class POActionAttachProject extends JPODjtAction implements OCFailListener {

    private static final long serialVersionUID = 1L;

    /** true: am Ende der Ebene anhängen ({@link POActionAttachProjectAtEnd}), false: davor einfügen. */
    private final boolean mbAtEnd;

    /** Name für die Meldung bei schreibgeschütztem Projekt. */
    private final String mstrName;

    public POActionAttachProject(JPODjtFrame poFrame) {
        this("Projektvorlage einfügen", poFrame, false);
    }

    protected POActionAttachProject(String pstrName, JPODjtFrame poFrame, boolean pbAtEnd) {
        super(new POIdentifier("Projektplanung.Aktionen", pstrName), poFrame, null, pstrName);
        mbAtEnd = pbAtEnd;
        mstrName = pstrName;
    }

    @Override
    public void actionPerformed(ActionEvent poEvent) {
        super.actionPerformed(poEvent);
        JPOGanttProcess loSelection = getContextProcess(poEvent);
        if (loSelection == null) {
            return;
        }
        if (loSelection.isReadOnly()) {
            JOCErrorHandler.showMessageDialog(getFrame(), mstrName + "\n" + JPOMessages.getString("mb_projekt_read_only"),
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        PODispAttachProjectData loDisp = new PODispAttachProjectData(loSelection, mbAtEnd, true);
        loDisp.addFailListener(this);
        // die eingefügten Vorgänge haben noch keine Zeilen: das Projekt neu in das Blatt aufnehmen
        JPODjtSheet loSheet = getSheet();
        loDisp.addSuccessListener(poSuccess -> {
            if (loSheet instanceof POUniSheet) {
                ((POUniSheet) loSheet).reAddProject(loSelection.getProjectRef());
                loSheet.setChanged(true);
            }
        });
        JPOInterface.getInstance().addTodoAction(loDisp, true);
    }

    @Override
    public void fail(OCFailEvent poEvent) {
        JOCErrorHandler.displayException(poEvent);
    }
}
