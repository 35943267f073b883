package de.eltevio.planout.common.Visualisierung;

/**
 * Projekt mit Ladezustand: eine beim Laden angelegte Kopie, an der sich spätere Änderungen messen
 * lassen.
 */
public abstract class POProjectAdapter extends JPOGanttProject {

    /**
     * Kopie des Projekts, wie es geladen wurde; null, solange keine hinterlegt ist.
     */
    protected POProjectAdapter moLoadStatus = null;

    /**
     * Erzeugt über die Anwendungserweiterung ein neues Projekt (ID 0, ohne Änderungen) mit den
     * Terminen, Ressourcen und Eigenschaften dieses Projekts. Mit pbWithProcesses erhält es Kopien
     * der Vorgänge, die ihre IDs und Eltern-IDs behalten und auf die Kopie verweisen.
     */
    public POProjectAdapter copy(boolean pbWithProcesses) {
        POProjectAdapter loCopy = JPOInterface.getAppExt().factoryProject();
        copyValuesTo(loCopy);
        if (pbWithProcesses) {
            for (JPOGanttProcess loProcess : m_vProcesses) {
                JPOInterfaceProcess loProcessCopy = JPOInterface.getAppExt().factoryProcess();
                loProcess.copyValuesTo(loProcessCopy);
                loProcessCopy.setID(loProcess.getID());
                loProcessCopy.setProjectRef(loCopy);
                loCopy.m_vProcesses.add(loProcessCopy);
            }
        }
        return loCopy;
    }

    public POProjectAdapter getLoadStatus() {
        return moLoadStatus;
    }

    public void setLoadStatus(POProjectAdapter poLoadStatus) {
        moLoadStatus = poLoadStatus;
    }
}
