package de.eltevio.planout.po2.dataObject;

import de.eltevio.planout.common.Visualisierung.JPODjtDataDiagram;
import de.eltevio.planout.common.Visualisierung.JPODjtFrame;
import de.eltevio.planout.common.Visualisierung.JPODjtSheet;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceProcess;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceResource;
import de.eltevio.planout.common.Visualisierung.POTemplateSheet;
import de.eltevio.planout.common.Visualisierung.Listeners.POProcessPopup;
import de.eltevio.planout.common.util.PODegreeOfCompletionType;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Vorgang (Aufgabe) der PO2-Anwendungen.
 *
 * @see de.eltevio.planout.po2.PO2AppExtension
 */
public class PO2Task extends JPOInterfaceProcess {

    /**
     * Woher der Fortschritt kommt; nur MANUAL ist in der Tabelle bearbeitbar.
     */
    protected PODegreeOfCompletionType moDegreeOfCompletionType = PODegreeOfCompletionType.MANUAL;

    /**
     * Die Zeile eines Vorgangs erhält das Kontextmenü der Vorgänge (nicht auf dem Vorlagenblatt).
     */
    @Override
    public JPODjtDataDiagram createDiagAndEntry(JPODjtSheet poSheet) {
        JPODjtDataDiagram loDiag = super.createDiagAndEntry(poSheet);
        if (!(poSheet instanceof POTemplateSheet)) {
            loDiag.setPopupMenu(POProcessPopup.class);
        }
        return loDiag;
    }

    public PODegreeOfCompletionType getDegreeOfCompletionType() {
        return moDegreeOfCompletionType;
    }

    public void setDegreeOfCompletionType(PODegreeOfCompletionType poType) {
        moDegreeOfCompletionType = poType;
    }

    /**
     * Der interne Status (z.B. 300 = erledigt) zum gespeicherten externen über die Statuszuordnung
     * der Anwendung; 0, wenn er nicht zugeordnet ist.
     */
    public long getStatus() {
        Long loInternal = JPOInterface.getAppExt().getStatusMapping().getInternalStatus(getControlStatus());
        return loInternal == null ? 0L : loInternal.longValue();
    }

    /**
     * Beschriftung des Balkens nach der Einstellung des Fensters: das Skript (Closure) des
     * Fensters, sonst nach Beschriftungsart 0 = keine, 2 = Langname, 3 = Nummer, sonst Kurzname.
     */
    public String getEntryLable(JPODjtFrame poFrame) {
        if (poFrame.getFrameLabelClosure() != null) {
            Object loLabel = poFrame.getFrameLabelClosure().call(this);
            return loLabel == null ? null : String.valueOf(loLabel);
        }
        switch (poFrame.getFrameLabelType()) {
            case 0:
                return null;
            case 2:
                return getLongName();
            case 3:
                return getIDNo();
            default:
                return getShortName();
        }
    }

    /**
     * Die Ressourcen, die den Vorgang bearbeiten, nach ihrer ID.
     */
    public Map<Long, JPOInterfaceResource> getProcessResources() {
        Map<Long, JPOInterfaceResource> loResult = new LinkedHashMap<>();
        for (JPOInterfaceResource loRes : moUsedResources) {
            loResult.put(Long.valueOf(loRes.getID()), loRes);
        }
        return loResult;
    }
}
