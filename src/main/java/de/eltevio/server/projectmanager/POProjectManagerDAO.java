/*
 * Reads and writes PO2Project2 entities through the inherited JPA entity manager. It loads
 * non-template projects, saves edited sets, answers ID, template and date-range queries, and
 * compares update stamps. Every project handed out by a load or a save passes through
 * setLoadStatus, which attaches a serialized deep copy of the project as a snapshot of its state
 * at that moment. Saving clears empty responsibles across the project's task tree and runs a
 * user-exit hook before each merge, then flushes once after the whole set. Templates are kept
 * apart: most queries filter on the template column.
 */
package de.eltevio.server.projectmanager;

import de.eltevio.common.util.ArrayToString;
import de.eltevio.planout.common.dataObject.POProjectShortInfo;
import de.eltevio.planout.po2.dataObject.PO2InterfaceProcess;
import de.eltevio.planout.po2.dataObject.PO2Project;
import de.eltevio.planout.po2.dataObject.PO2Project2;
import de.eltevio.planout.po2.dataObject.PO2Task2;
import de.eltevio.planout.python.userexit.ServerBeforeProjectmanagerSaveProject;
import de.eltevio.server.POAbstractServerDAO;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.NoResultException;

import org.hibernate.internal.util.SerializationHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public class POProjectManagerDAO extends POAbstractServerDAO implements IPOProjectManagerDAO {

  private static final Logger LOG = LoggerFactory.getLogger(POProjectManagerDAO.class);

  @Override
  @Transactional
  public Set<PO2Project2> loadAllProjects() throws Exception {
    Set<PO2Project2> loReturn = new HashSet<PO2Project2>();
    try {
      List<?> loResult =
        moEntityManager.createQuery("from " + PO2Project2.class.getSimpleName() + " where template = false").getResultList();
      for (Object loObj : loResult) {
        // The snapshot is taken from the managed instance just added, so it mirrors the state read
        // from the database.
        loReturn.add((PO2Project2) loObj);
        this.setLoadStatus((PO2Project2) loObj);
      }

    } catch (NoResultException e) {
      // empty return-set
    }
    return loReturn;
  }

  @Override
  @Transactional
  public Set<PO2Project2> saveAllProjects(Set<PO2Project2> poProjects) throws Exception {
    Set<PO2Project2> loReturn = new HashSet<PO2Project2>();
    for (PO2Project2 loOneProj : poProjects) {
      // Responsibles are cleared before the user exit runs, so the hook already sees null where 0
      // was set.
      this.checkResponsibles(loOneProj);
      try {
        // A failing hook is only logged; the project is still merged and saved.
        new ServerBeforeProjectmanagerSaveProject(loOneProj).execute();
      } catch (Exception ex) {
        LOG.error("Unexpected error", ex);
      }
      // merge returns a managed copy rather than loOneProj itself; that copy is snapshotted and
      // returned, so callers must continue with the returned set, not their inputs.
      PO2Project2 loProj = moEntityManager.merge(loOneProj);
      setLoadStatus(loProj);
      loReturn.add(loProj);
    }
    // A single flush after the loop sends all merges to the database before the method returns, so
    // constraint errors surface inside this call.
    moEntityManager.flush();
    return loReturn;
  }

  /**
   * Walks the process and, recursively, every task below it; a null task collection simply ends
   * the descent on that branch.
   */
  public void checkResponsibles(PO2InterfaceProcess poProc) {
    // a responsible of 0 is stored as no responsible
    if (null == poProc.getResponsible() || poProc.getResponsible().longValue() == 0) {
      poProc.setResponsible(null);
    }
    if (null != poProc.getTasks()) {
      for (PO2Task2 loTask : poProc.getTasks()) {
        this.checkResponsibles(loTask);
      }
    }
  }

  @Override
  @Transactional
  public Set<Long> getProjectsInRange(long plFrom, long plUntil) throws Exception {
    Set<Long> loReturn = new HashSet<Long>();
    try {
      // plFrom and plUntil are given in days
      Date loFrom = new Date((plFrom) * 86400000L);
      Date loUntil = new Date(plUntil * 86400000L);

      // A task matches when its start or its end lies inside the inclusive range, or when it starts
      // before and ends after the range. Distinct keeps each project id once.
      List<?> loResult =
        moEntityManager
          .createQuery(
          "select distinct task.projectFK from PO2Task2 as task left join task.project as proj where proj.template = false and (task.startDate between :from and :until or task.endDate between :from and :until or (task.startDate < :from and task.endDate > :until))")
          .setParameter("from", loFrom).setParameter("until", loUntil).getResultList();
      for (Object loObj : loResult) {
        // The key comes back as whatever numeric type the mapping uses, so it is read as Number
        // and widened to long.
        loReturn.add(((Number) loObj).longValue());
      }
    } catch (NoResultException e) {
      // empty return-set
    }
    return loReturn;
  }

  @Override
  @Transactional
  public Set<PO2Project2> getProjects(Collection<Number> poCol) throws Exception {
    Set<PO2Project2> loReturn = new HashSet<PO2Project2>();
    if (poCol.isEmpty()) {
      return loReturn;
    }
    System.currentTimeMillis();
    try {

      // The ids are rendered into the query text by ArrayToString instead of being bound as a
      // parameter.
      List<?> loResult =
        moEntityManager.createQuery("from PO2Project2 where ID in " + ArrayToString.get(poCol.toArray(), "(", ")", ",", ""))
          .getResultList();
      for (Object loObjectProject : loResult) {
        // Only PO2Project2 results are kept, each carrying its load-status snapshot.
        if (loObjectProject instanceof PO2Project2) {
          PO2Project2 loProj = (PO2Project2) loObjectProject;
          setLoadStatus(loProj);
          loReturn.add(loProj);
        }
      }
    } catch (NoResultException e) {
      // empty return-set
    }

    return loReturn;
  }

  /**
   * Serializes and deserializes the project into a detached deep copy, so later edits to the
   * project leave the copy unchanged; the whole object graph must be serializable.
   */
  private void setLoadStatus(PO2Project2 poProj2) throws Exception {
    PO2Project2 moLoadStatus = (PO2Project2) SerializationHelper.clone(poProj2);
    poProj2.setLoadStatus(moLoadStatus);
  }

  @Override
  public Set<PO2Project> getAllProjectsByResourceID(long plResourceFK) throws Exception {
    return null;
  }

  @Override
  @Transactional
  public Set<POProjectShortInfo> getAllProjectTemplates() throws Exception {
    Set<POProjectShortInfo> loReturn = new HashSet<POProjectShortInfo>();
    List<?> loTemplates =
      moEntityManager.createQuery("select ID, shortName from " + PO2Project2.class.getSimpleName() + " where template = true")
        .getResultList();

    for (Object loOneReslut : loTemplates) {
      // Each row is an Object[] in select order: ID at index 0, shortName at index 1.
      Object[] loValues = (Object[]) loOneReslut;
      POProjectShortInfo loInf = new POProjectShortInfo();
      loInf.setID((Long) loValues[0]);
      loInf.setShortName((String) loValues[1]);
      loReturn.add(loInf);
    }
    return loReturn;
  }

  @Override
  public Set<Long> getAllProjectIDs() throws Exception {
    List<?> loRet = moEntityManager.createQuery("select ID from " + PO2Project2.class.getSimpleName() + " where template = :temp")
      .setParameter("temp", false).getResultList();
    return new HashSet<Long>(toTypedList(loRet, Long.class));
  }

  @Override
  public Set<Long> getAllTemplateIDs() throws Exception {
    List<?> loRet = moEntityManager.createQuery("select ID from " + PO2Project2.class.getSimpleName() + " where template = :temp")
      .setParameter("temp", true).getResultList();
    return new HashSet<Long>(toTypedList(loRet, Long.class));
  }

  @Override
  public Map<String, Long> getAllTemplateNameToIDMap() throws Exception {
    Map<String, Long> loReturn = new HashMap<String, Long>();
    List<?> loRet =
      moEntityManager.createQuery(
        "select shortName, ID from " + PO2Project2.class.getSimpleName() + " where template = :temp").setParameter("temp", true)
        .getResultList();
    // If two templates share a shortName, the later row overwrites the earlier ID in the map.
    for (Object loOneRes : loRet) {
      Object[] loHmmm = (Object[]) loOneRes;
      loReturn.put((String) loHmmm[0], (Long) loHmmm[1]);
    }
    return loReturn;
  }

  @Override
  public Set<String> getAllProjectExternalIDs() throws Exception {
    moEntityManager.createQuery("from " + PO2Project2.class.getSimpleName()).getResultList();

    List<?> loRet =
      moEntityManager.createQuery("select distinct externalID from " + PO2Project2.class.getSimpleName()).getResultList();
    return toTypedSet(loRet, String.class);
  }

  @Override
  @Transactional
  public Long getProjectIDByExternalID(String externalid) {
    try {
      // No matching project throws NoResultException, which becomes null below; more than one
      // match throws NonUniqueResultException, which is not caught.
      Object o =
        moEntityManager.createQuery("select ID from " + PO2Project2.class.getSimpleName() + " where externalID = :extID")
          .setParameter("extID", externalid).getSingleResult();
      return (Long) o;
    } catch (NoResultException e) {
      return null;
    }
  }

  @Override
  public void checkOptimisticLocking(Set<PO2Project2> poProjects) {
    for (PO2Project2 loOneProj : poProjects) {
      checkOptimisitcLockingForProject(loOneProj.getID(), loOneProj.getCommonDataProps().getUpdatedOn());
    }
  }

  @Override
  public void checkOptimisitcLockingForProject(long projectId, Date lastUpdate) {
    // A missing project also makes getSingleResult throw NoResultException.
    Date lastDate =
      (Date) moEntityManager.createQuery("select p.commonDataProps.updatedOn  from PO2Project2 p where p.id = :id")
        .setParameter("id", projectId).getSingleResult();
    // Times are compared in milliseconds, so the caller's date must match the stored one exactly;
    // a difference throws NoResultException, the same exception a missing project gives.
    if (lastDate.getTime() != lastUpdate.getTime()) {
      throw new NoResultException();
    }
  }

  @Override
  public Set<PO2Project2> saveAllProjects2(Set<PO2Project2> poProjects) throws Exception {
    return null;
  }
}
