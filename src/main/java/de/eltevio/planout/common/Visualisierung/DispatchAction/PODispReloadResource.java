package de.eltevio.planout.common.Visualisierung.DispatchAction;

import de.eltevio.common.dispatcher.OCDispatchActionBase;
import de.eltevio.planout.common.Visualisierung.JPOGanttProcess;
import de.eltevio.planout.common.Visualisierung.JPOGanttProject;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.dataObject.POWorkCalendar;

import java.util.Collection;

/**
 * Baut die Belastungen der Ressourcen aus den Vorgängen der Projekte neu auf (nach dem Verwerfen
 * der Belastungsstruktur): jeder Vorgang, der Kapazität nutzt, belastet seine Ressourcen wieder.
 */
public class PODispReloadResource extends OCDispatchActionBase {

    private final Collection<JPOGanttProject> moProjects;

    public PODispReloadResource(Collection<JPOGanttProject> poProjects) {
        moProjects = poProjects;
    }

    @Override
    public void executeAction() {
        POWorkCalendar loCal = JPOInterface.getAppExt().getWorkCalendar();
        for (JPOGanttProject loProject : moProjects) {
            for (JPOGanttProcess loProc : loProject.getvProcesses()) {
                loProc.deaktivateAllBurdons(loProc.getStartDateS() / 86400000L, loProc.getEndDateS() / 86400000L);
                loProc.dispatchBurdons(loCal);
            }
        }
        fireSuccess();
    }
}
