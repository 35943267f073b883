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

    /** Die zum Löschen beim Speichern vorgemerkten Vorgänge (die Liste selbst). */
    public abstract java.util.Vector<JPOInterfaceProcess> getvDeletedProcesses();

    /**
     * Ordnet die Vorgänge nach einer Änderung der Liste wieder ihren Eltern zu: Vorgänge, deren
     * übergeordneter Vorgang nicht (mehr) im Projekt ist, hängen danach am Projekt.
     */
    public void refreshHierarchyMap() {
        for (JPOGanttProcess loProcess : m_vProcesses) {
            if (loProcess.getParentProcess() == null) {
                loProcess.setParentProcessID(getID());
            }
        }
    }

    /**
     * Nimmt den Vorgang in das Projekt auf (einmal) und merkt das Projekt als geändert.
     */
    public void addProcess(POProcessAdapter poProcess) {
        poProcess.setProjectRef(this);
        if (!m_vProcesses.contains(poProcess)) {
            m_vProcesses.add(poProcess);
        }
        mbDirty = true;
        if (JPOInterface.getInstance() != null) {
            JPOInterface.getInstance().addProject(this);
        }
    }

    public POProjectAdapter getLoadStatus() {
        return moLoadStatus;
    }

    public void setLoadStatus(POProjectAdapter poLoadStatus) {
        moLoadStatus = poLoadStatus;
    }

    /** Beginn und Ende vor der letzten Terminierung (ms; 0 ohne Sicherung). */
    protected long mlBackupStart = 0L;
    protected long mlBackupEnd = 0L;

    /**
     * Merkt Beginn und Ende des Projekts, bevor eine Terminierung sie ändert (der alte Zeitraum,
     * in dem Belastungen neu zu rechnen sind).
     */
    public void backupTimeRange() {
        mlBackupStart = getStartDateS();
        mlBackupEnd = getEndDateS();
    }

    public long getBackupStartDate() {
        return mlBackupStart;
    }

    public long getBackupEndDate() {
        return mlBackupEnd;
    }
}
