package de.eltevio.planout.common.Visualisierung;

import de.eltevio.planout.common.Visualisierung.Dialog.PODialogProjekt;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Vector;

/**
 * Projekt der Planung; die Anwendungserweiterung erzeugt die konkrete Klasse (z.B. PO2Project).
 */
public abstract class JPOInterfaceProject extends POProjectAdapter {

    /**
     * Gespeicherte Vorgänge, die aus dem Projekt entfernt wurden; das Speichern löscht sie in der
     * Datenbank.
     */
    protected final Vector<JPOInterfaceProcess> m_vDeletedProcs = new Vector<>();

    /**
     * Löscht das Projekt endgültig: in der Datenbank und aus dem Puffer der Anwendung.
     */
    public abstract void deletePermanent() throws Exception;

    /**
     * Verwirft die Änderungsmerker des Projekts und seiner Vorgänge.
     */
    public void discardChanges() throws Exception {
        for (JPOGanttProcess loProcess : new ArrayList<>(m_vProcesses)) {
            loProcess.setChanged(false);
        }
        setChanged(false);
    }

    /**
     * Entfernt den Vorgang aus dem Projekt und dem Puffer der Anwendung. Ein schon gespeicherter
     * Vorgang wird für das Löschen beim Speichern vorgemerkt.
     */
    public void deleteProcessPermanent(JPOInterfaceProcess poProcess) {
        removeProcessInternal(poProcess);
        if (!poProcess.isNew()) {
            m_vDeletedProcs.add(poProcess);
        }
        JPOInterface.getInstance().removeProcessInternal(poProcess.getTypeID());
    }

    /**
     * Nimmt den Vorgang aus den Listen des Projekts (auch aus den vorgemerkten).
     */
    public void removeProcessInternal(JPOInterfaceProcess poProcess) {
        m_vProcesses.remove(poProcess);
        m_vDeletedProcs.remove(poProcess);
    }

    /**
     * Der Eigenschaften-Dialog des Projekts.
     */
    protected PODialogProjekt createOptionDialog(Frame poParent, String pstrTitle, boolean pbModal, boolean pbDisabled) {
        return new PODialogProjekt(poParent, pstrTitle, pbModal, pbDisabled);
    }

    /**
     * Die Farbe des Projekts (Eigenschaft "COLOR", eine java.awt.Color); null ohne Farbe.
     */
    public Object getColor() {
        return getPropertyObject("COLOR");
    }

    /**
     * Alle Ressourcen, die Vorgänge dieses Projekts bearbeiten.
     */
    public Set<JPOInterfaceResource> getAllResources() {
        Set<JPOInterfaceResource> loResult = new LinkedHashSet<>(moUsedResources);
        for (JPOGanttProcess loProcess : m_vProcesses) {
            loResult.addAll(loProcess.moUsedResources);
        }
        return loResult;
    }
}
