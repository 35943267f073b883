/*
 * Passes changes to users, user groups, resources, resource companies, calendars and projects to a
 * server export script. Each export first asks a new ServerExportHandler whether its type is
 * exported, and only if so has the universal interface build a DOM Document for the given IDs and
 * hands that document to another new handler's execute. Single-ID overloads wrap the ID in a
 * one-element list and delegate to the list version, which then makes the check. All export
 * methods except exportProject are synchronized on this instance, so those exports run one after
 * another.
 */
package de.eltevio.server.universalinterface;

import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.planout.python.userexit.ServerExportHandler;

import java.util.List;
import java.util.Vector;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.w3c.dom.Document;

@Service
public class POUniversalInterfaceExporter implements IPOUniversalInterfaceExporter {

  private static final Logger       LOG             =
                                                        LoggerFactory.getLogger(POUniversalInterfaceExporter.class);

  /**
   * These type texts are the values passed to exportType; the handler decides for each text
   * whether that kind of object is exported.
   */
  private static final String       TYPE_USER       = "USER";                                                  //$NON-NLS-1$

  private static final String       TYPE_USER_GROUP = "USER_GROUP";                                            //$NON-NLS-1$

  private static final String       TYPE_RESOURCE   = "RESOURCE";

  private static final String TYPE_RESOURCE_COMPANY = "RESOURCE_COMPANY";
  
  private static final String       TYPE_CALENDAR   = "CALENDAR";                                              //$NON-NLS-1$

  private static final String       TYPE_PROJECT    = "PROJECT";

  @Autowired
  private IPOUniversalInterface     moUniversalInterface;

  @PostConstruct
  public void initService() {
    LOG.debug(JPOMessages.getString("POUniversalInterfaceExporter.PO_UI_exporter_erz")); //$NON-NLS-1$
  }

  @PreDestroy
  public void destroy() {
    LOG.debug(JPOMessages.getString("POUniversalInterfaceExporter.PO_UI_exporter_beendet")); //$NON-NLS-1$
  }

  /**
   * Holt die ServerExport Instanz und prüft ob ein Export durchgeführt werden muss.
   * 
   * @param pstrType Exporttyp der geprüft werden soll (syncronisiert)
   * @return true wenn ein export ausgeführt werden muss
   */
  private synchronized boolean checkExportNeeded(String pstrType) {
    // A new handler for each call; nothing carries over from this check to the later execute call.
    ServerExportHandler loScript = new ServerExportHandler();
    return loScript.exportType(pstrType);
  }

  /**
   * Holt die ServerExport Instanz und übergibt das Exportdokument zur Bearbeitung.
   * 
   * @param poDocument Exportdokument, das ausgeführt werden soll
   */
  private synchronized void executeScript(Document poDocument) {
    ServerExportHandler loScript = new ServerExportHandler();
    loScript.execute(poDocument);
  }

  /**
   * Exportiert einen Arbeitskalender an das Python-Skript
   */
  @Override
  public synchronized void exportWorkcalendar(long plInternalID) throws Exception {
    // The Document is built only when the check passes, so a type that is not exported costs no
    // export work.
    if (checkExportNeeded(TYPE_CALENDAR)) {
      Document loDoc = moUniversalInterface.exportWorkcalendar(plInternalID);
      executeScript(loDoc);
    }
  }

  /**
   * Exportiert einen einzelnen Benutzer an das Python-Skript, falls ein Export nötig ist.
   * 
   * @param plSingleUserID interne ID des Benutzers
   */
  @Override
  public synchronized void exportSingleUser(long plSingleUserID) throws Exception {
    if (checkExportNeeded(TYPE_USER)) {
      // A one-element list lets the list-based exportUsers serve a single user.
      List<Long> loList = new Vector<Long>();
      loList.add(plSingleUserID);
      Document loDoc = moUniversalInterface.exportUsers(loList);
      executeScript(loDoc);
    }
  }

  /**
   * Delegates to the list overload, which makes the TYPE_USER_GROUP check; that nested
   * synchronized call re-enters the lock this thread already holds.
   */
  @Override
  public synchronized void exportGroupUser(long plGroupUserID) throws Exception {
    List<Long> loList = new Vector<Long>();
    loList.add(plGroupUserID);
    exportGroupUser(loList);
  }
  
  @Override
  public synchronized void exportResourceCompany(long plCompany) throws Exception {
    List<Long> loList = new Vector<Long>();
    loList.add(plCompany);
    exportResourceCompany(loList);
  }

  @Override
  public synchronized void exportSingleUser(List<Long> poUsers) throws Exception {
    if (checkExportNeeded(TYPE_USER)) {
      Document loDoc = moUniversalInterface.exportUsers(poUsers);
      executeScript(loDoc);
    }
  }

  @Override
  public synchronized void exportResourceCompany(List<Long> poCompanies) throws Exception {
    if (checkExportNeeded(TYPE_RESOURCE_COMPANY)) {
      Document loDoc = moUniversalInterface.exportResourceCompanies(poCompanies);
      executeScript(loDoc);
    }
  }

  @Override
  public synchronized void exportResource(long plResource) throws Exception {
    List<Long> loList = new Vector<Long>();
    loList.add(plResource);
    exportResource(loList);
  }
  
  @Override
  public synchronized void exportResource(List<Long> poResource) throws Exception {
    if (checkExportNeeded(TYPE_RESOURCE)) {
      Document loDoc = moUniversalInterface.exportResources(poResource);
      executeScript(loDoc);
    }
  }

  @Override
  public synchronized void exportGroupUser(List<Long> poUsers) throws Exception {
    if (checkExportNeeded(TYPE_USER_GROUP)) {
      Document loDoc = moUniversalInterface.exportUserGroups(poUsers);
      executeScript(loDoc);
    }

  }

  /**
   * Not synchronized, unlike the other exports. checkExportNeeded and executeScript each still
   * lock this instance, but another export can run between those two calls.
   */
  @Override
  public void exportProject(List<Long> poProjects) throws Exception {
    if (checkExportNeeded(TYPE_PROJECT)) {
      Document loDoc = moUniversalInterface.exportProjects(poProjects);
      executeScript(loDoc);
    }

  }
}
