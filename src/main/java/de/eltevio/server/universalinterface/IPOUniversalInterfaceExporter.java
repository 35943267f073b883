package de.eltevio.server.universalinterface;

import java.util.List;

/**
 * Übergibt geänderte Objekte (per interner ID) an das Export-Skript der Universalschnittstelle,
 * sofern der Export für ihren Typ eingeschaltet ist.
 */
public interface IPOUniversalInterfaceExporter {

    void exportWorkcalendar(long plInternalID) throws Exception;

    void exportSingleUser(long plSingleUserID) throws Exception;

    void exportSingleUser(List<Long> poUsers) throws Exception;

    void exportGroupUser(long plGroupUserID) throws Exception;

    void exportGroupUser(List<Long> poUsers) throws Exception;

    void exportResourceCompany(long plCompany) throws Exception;

    void exportResourceCompany(List<Long> poCompanies) throws Exception;

    void exportResource(long plResource) throws Exception;

    void exportResource(List<Long> poResource) throws Exception;

    void exportProject(List<Long> poProjects) throws Exception;
}
