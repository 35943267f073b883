package de.eltevio.planout.common.Visualisierung.DispatchAction;

import de.eltevio.common.JOCErrorHandler;
import de.eltevio.common.dispatcher.OCFailEvent;
import de.eltevio.planout.common.Visualisierung.JPODjtDataDiagram;
import de.eltevio.planout.common.Visualisierung.JPOGanttProject;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceObject;
import de.eltevio.planout.common.Visualisierung.POProcessAdapter;
import de.eltevio.planout.common.Visualisierung.POProjectAdapter;
import de.eltevio.planout.common.dataObject.POScheduleParameter;
import de.eltevio.planout.common.exception.POException;
import de.eltevio.planout.common.language.JPOMessages;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Terminiert das Teilprojekt unter dem Vorgang des Diagramms vorwärts ab seinem Beginn: seine
 * Vorgänge rücken so früh, wie die Beziehungen zwischen ihnen es erlauben; der Rest des Projekts
 * bleibt. Ist das Diagramm ein Projekt, wird wie gewohnt das ganze Projekt terminiert (Dialog).
 * Ein Terminkonflikt geht als Quelle des Fehlerereignisses an die Listener.
 */
public class PODispTermSubProject extends JPODispTermProject {

    private static final Logger LOG = LoggerFactory.getLogger(PODispTermSubProject.class);

    private final JPODjtDataDiagram moDiag;

    public PODispTermSubProject(JPODjtDataDiagram poDiag) {
        moDiag = poDiag;
    }

    @Override
    public void executeAction() {
        JPOInterfaceObject loObject = moDiag.getDataObject();
        if (loObject instanceof POProjectAdapter) {
            if (performScheduling((POProjectAdapter) loObject)) {
                fireSuccess();
            }
            return;
        }
        POProcessAdapter loProc = (POProcessAdapter) loObject;
        JPOGanttProject loProject = loProc.getProjectRef();
        if (loProject.isReadOnly()) {
            String lstrTemp = JPOMessages.getString("mb_projekt_terminierung_verboten") + "\n" + JPOMessages.getString("mb_projekt_read_only");
            LOG.error(lstrTemp);
            JOCErrorHandler.showMessageDialog(JOptionPane.getRootFrame(), lstrTemp, JOCErrorHandler.INFORMATION_MESSAGE);
            return;
        }
        moSchedParams = new POScheduleParameter(true, true, false, true);
        try {
            loProject.schedule(loProc, loProc.getStartDateS(), moSchedParams);
            loProject.setChanged(true);
        } catch (POException ex) {
            LOG.error("Unexpected error", ex);
            fireFailure(new OCFailEvent(ex, "", 75));
            return;
        }
        if (moSchedParams.errorOccurred()) {
            fireFailure(new OCFailEvent(moSchedParams.getErrorList().get(0), POException.getErrorMessageList(moSchedParams.getErrorList()), 93));
            return;
        }
        fireSuccess();
    }
}
