package de.eltevio.server.projectmanager;

import de.eltevio.planout.common.dataObject.POProjectShortInfo;
import de.eltevio.planout.po2.dataObject.PO2Project2;

import java.util.Collection;
import java.util.Set;

/**
 * Projektmanager des Servers (Schnittstelle von {@link POProjectManager}): Projekte laden und
 * speichern. Jedes geladene oder gespeicherte Projekt trägt seinen Ladestand
 * ({@link PO2Project2#getLoadStatus()}), gegen den das Speichern die Änderungszeit (UPDATEDON)
 * prüft.
 */
public interface IPOProjectManager {

    /** Sperrart eines Projekts im Lockmanager. */
    short LOCK_TYPE_PROJECT = 10;

    /**
     * Das Projekt (oder die Vorlage) zur ID, null wenn es keins gibt.
     */
    PO2Project2 getProject(long plProjectID) throws Exception;

    /**
     * Die Projekte (und Vorlagen) zu den IDs.
     */
    Set<PO2Project2> getProjects(Collection<Number> poProjectIDs) throws Exception;

    /**
     * Alle Projekte außer den Vorlagen.
     */
    Set<PO2Project2> loadAllProjects() throws Exception;

    /**
     * IDs der Projekte mit einem Vorgang, der im Bereich beginnt, endet oder ihn überspannt; plFrom
     * und plUntil in Tagen seit dem 1.1.1970.
     */
    Set<Long> getProjectsInRange(long plFrom, long plUntil) throws Exception;

    /**
     * ID und Kurzname aller Vorlagen.
     */
    Set<POProjectShortInfo> getAllProjectTemplates() throws Exception;

    /**
     * ID des Projekts mit der externen ID, null wenn keins.
     */
    Long getProjectIDByExternalID(String pstrExternalID) throws Exception;

    /**
     * Speichert das Projekt für den Server selbst (z.B. nach dem Speichern durch den Client, der
     * es gesperrt hält): ohne Sperrprüfung, mit Prüfung der Änderungszeit.
     */
    PO2Project2 saveProject(PO2Project2 poProject) throws Exception;

    /**
     * Speichert die Projekte für den aufrufenden Client, siehe {@link #saveProjects(long, Set)}.
     */
    Set<PO2Project2> saveProjects(Set<PO2Project2> poProjects) throws Exception;

    /**
     * Speichert die Projekte und liefert die gespeicherten Stände; mit diesen arbeitet der
     * Aufrufer weiter.
     *
     * @throws de.eltevio.server.lockmanager.POLockAlreadySetException wenn ein anderer Client
     *         ein Projekt gesperrt hat
     * @throws javax.persistence.NoResultException wenn ein Projekt seit seinem Laden geändert
     *         (oder gelöscht) wurde
     */
    Set<PO2Project2> saveProjects(long plClientID, Set<PO2Project2> poProjects) throws Exception;
}
