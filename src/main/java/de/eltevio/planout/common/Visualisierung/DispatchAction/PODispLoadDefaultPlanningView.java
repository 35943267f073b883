package de.eltevio.planout.common.Visualisierung.DispatchAction;

import de.eltevio.planout.common.Visualisierung.JPODjtFrame;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.POUniSheet;
import de.eltevio.planout.common.dataObject.POEnumViewClass;
import de.eltevio.planout.common.dataObject.POViewShortInfo;

/**
 * Stellt im Planungsfenster die Standard-Planungsansicht her: ein universelles Blatt als
 * Mehrprojektansicht; nennt die Einstellung {@link #INI_DEFAULT_VIEW} des Benutzers eine
 * gespeicherte Ansicht, wird sie geladen.
 */
public class PODispLoadDefaultPlanningView extends JPODispLoadMP {

    /**
     * Schlüssel der Ini-Map mit der ID der Standardansicht des Benutzers.
     */
    public static final String INI_DEFAULT_VIEW = "default_view";

    public PODispLoadDefaultPlanningView(JPODjtFrame poFrame) {
        super(poFrame);
    }

    @Override
    protected POViewShortInfo getView() {
        String lstrView = JPOInterface.getInstance().readIniMap(INI_DEFAULT_VIEW);
        if (lstrView == null || lstrView.trim().isEmpty()) {
            return null;
        }
        POViewShortInfo loView = new POViewShortInfo();
        loView.mIdentifier = lstrView.trim();
        loView.mUser_id = JPOInterface.getInstance().getActUserID();
        return loView;
    }

    @Override
    public void executeAction() {
        if (null == m_pFrame) {
            return;
        }
        if (!(m_pFrame.getGanttChart().getSheet() instanceof POUniSheet)) {
            m_pFrame.createNewUniSheet("");
        }
        ((POUniSheet) m_pFrame.getGanttChart().getSheet()).changeViewClass(POEnumViewClass.MULTI_PROJECT);
        if (getView() != null) {
            super.executeAction();
        } else {
            fireSuccess();
        }
    }
}
