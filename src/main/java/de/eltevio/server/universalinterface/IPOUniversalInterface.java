package de.eltevio.server.universalinterface;

import java.util.Collection;
import java.util.List;

import org.w3c.dom.Document;

/**
 * Die Universalschnittstelle: baut aus den Daten des Servers XML-Dokumente (Wurzel PLANOUT, Namen
 * aus {@link POUniversalInterfaceConstants}) und liest solche Dokumente wieder ein. Was exportiert
 * wird, steuert {@link POUniversalInterfaceConfig}. Unbekannte IDs lehnt ein Export ab.
 */
public interface IPOUniversalInterface {

    /** PLANOUT/USERS mit den Benutzern. */
    Document exportUsers(List<Long> poUserIDs) throws Exception;

    /** PLANOUT/GROUPS mit den Benutzergruppen und ihren Mitgliedern. */
    Document exportUserGroups(List<Long> poGroupIDs) throws Exception;

    /** PLANOUT/RESOURCES mit den Ressourcen und Ressourcenrollen. */
    Document exportResources(List<Long> poResourceIDs) throws Exception;

    /** PLANOUT/RESOURCE_COMPANIES mit den Unternehmen. */
    Document exportResourceCompanies(List<Long> poCompanyIDs) throws Exception;

    /** PLANOUT/CALENDARS mit dem Arbeitskalender und seinen Tagen. */
    Document exportWorkcalendar(long plCalendarID) throws Exception;

    /** PLANOUT/PROJECTS mit den Projekten, ihren Vorgängen und ihren Ressourcen. */
    Document exportProjects(List<Long> poProjectIDs) throws Exception;

    /**
     * PLANOUT/PROJECTS mit den Projekten.
     *
     * @param pbExportTasks mit den Vorgängen (samt Ressourcen-Zuordnungen und Verknüpfungen)
     * @param pbExportResources dazu PLANOUT/RESOURCES mit den Ressourcen, die die Vorgänge nutzen
     */
    Document exportProjects(List<Long> poProjectIDs, boolean pbExportTasks, boolean pbExportResources) throws Exception;

    /** Wie {@link #exportProjects(List)}, die Projekte über ihre externen IDs bestimmt. */
    Document exportProjects(Collection<String> poExternalIDs) throws Exception;

    /** PLANOUT/CB_DEFS mit den Merkmalsbalken-Definitionen. */
    Document exportCBDefs(List<Long> poCBDefIDs) throws Exception;

    /** PLANOUT/VIEWS mit den gespeicherten Ansichten. */
    Document exportViews(List<Long> poViewIDs) throws Exception;

    /**
     * Liest ein Dokument ein: Unternehmen, Kalender, Benutzer, Gruppen, Ressourcen und Projekte,
     * neu oder (über interne ID oder Schlüssel gefunden) geändert.
     */
    void importDocument(Document poDocument) throws Exception;

    /** Das Dokument als eingerückter XML-Text. */
    String prettyPrint(Document poDocument) throws Exception;
}
