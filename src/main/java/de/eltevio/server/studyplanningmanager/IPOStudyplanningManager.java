package de.eltevio.server.studyplanningmanager;

import de.eltevio.planout.po2.dataObject.PO2Project2;

import java.util.Set;

/**
 * Speichern von Studienplan-Projekten (Schnittstelle von {@link POStudyplanningManager}).
 */
public interface IPOStudyplanningManager {

    /**
     * Speichert die Projekte mit den User-Exits StudyplanningBeforeSave/AfterSave und auf Wunsch
     * ServerUpdateExchange/ServerDeleteExchange; liefert sie neu geladen.
     *
     * @throws Exception "Lock Already Set", wenn ein Projekt seit dem Laden geändert wurde
     */
    Set<PO2Project2> saveProjects(Set<PO2Project2> poProjects, boolean pbUpdateExchange, boolean pbDeleteExchange) throws Exception;
}
