package de.eltevio.server.projectmanager;

import de.eltevio.planout.common.dataObject.POProjectShortInfo;
import de.eltevio.planout.po2.dataObject.PO2Project;
import de.eltevio.planout.po2.dataObject.PO2Project2;

import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.Set;

/**
 * Datenbankzugriff des Projektmanagers (Schnittstelle von {@link POProjectManagerDAO}).
 */
public interface IPOProjectManagerDAO {

    /** Alle Projekte außer den Vorlagen. */
    Set<PO2Project2> loadAllProjects() throws Exception;

    /** Speichert die Projekte (mit dem User-Exit davor) und liefert die gespeicherten Stände. */
    Set<PO2Project2> saveAllProjects(Set<PO2Project2> poProjects) throws Exception;

    Set<PO2Project2> saveAllProjects2(Set<PO2Project2> poProjects) throws Exception;

    /** IDs der Projekte mit einem Vorgang, der den Bereich berührt (Tage seit 1970). */
    Set<Long> getProjectsInRange(long plFrom, long plUntil) throws Exception;

    /** Die Projekte (und Vorlagen) zu den IDs. */
    Set<PO2Project2> getProjects(Collection<Number> poCol) throws Exception;

    Set<PO2Project> getAllProjectsByResourceID(long plResourceFK) throws Exception;

    /** ID und Kurzname aller Vorlagen. */
    Set<POProjectShortInfo> getAllProjectTemplates() throws Exception;

    Set<Long> getAllProjectIDs() throws Exception;

    Set<Long> getAllTemplateIDs() throws Exception;

    Map<String, Long> getAllTemplateNameToIDMap() throws Exception;

    Set<String> getAllProjectExternalIDs() throws Exception;

    /** ID des Projekts mit der externen ID, null wenn keins. */
    Long getProjectIDByExternalID(String pstrExternalID);

    void checkOptimisticLocking(Set<PO2Project2> poProjects);

    /**
     * Wirft {@link javax.persistence.NoResultException}, wenn das Projekt fehlt oder seit
     * poLastUpdate (UPDATEDON) geändert wurde.
     */
    void checkOptimisitcLockingForProject(long plProjectID, Date poLastUpdate);

    /** Das Objekt der Klasse zur ID, null wenn keins. */
    Object findObject(Class<?> poClass, long plID);
}
