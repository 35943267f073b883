/*
 * Database side of the TI manager, working through the EntityManager it inherits. It finds the
 * non-template projects that run on a given calendar day. It bulk-deletes actual-data rows by
 * their IDs. It reports whether any project changed since loading by comparing the project's
 * updatedOn with the stored one. Each method runs in its own transaction, which is read-only
 * except for the delete.
 */
package de.eltevio.server.timanager;

import de.eltevio.planout.common.dataObject.POTIData2;
import de.eltevio.planout.po2.dataObject.PO2Project2;
import de.eltevio.server.POAbstractServerDAO;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Liest und löscht für den TI-Manager über den EntityManager.
 */
@Repository
public class POTIManagerDAO extends POAbstractServerDAO implements IPOTIManagerDAO {

    /**
     * Ein Projekt läuft am Tag, wenn es selbst oder einer seiner Vorgänge vor dem Ende des Tages
     * beginnt und nicht vor seinem Anfang endet.
     */
    @Override
    @Transactional(readOnly = true)
    public Set<PO2Project2> loadProjectsAtDate(Date poDate) {
        // The date is truncated to midnight in the JVM's default time zone, which gives the
        // half-open window [dayStart, dayEnd). For example, 14:30 on a day yields dayStart at
        // 00:00 that day and dayEnd at 00:00 the next day.
        Calendar loCal = Calendar.getInstance();
        loCal.setTime(poDate);
        loCal.set(Calendar.HOUR_OF_DAY, 0);
        loCal.set(Calendar.MINUTE, 0);
        loCal.set(Calendar.SECOND, 0);
        loCal.set(Calendar.MILLISECOND, 0);
        Date loDayStart = loCal.getTime();
        // One calendar day is added instead of 24 hours, so the window stays correct on
        // daylight-saving days, which have 23 or 25 hours.
        loCal.add(Calendar.DAY_OF_MONTH, 1);
        Date loDayEnd = loCal.getTime();
        // An item counts when it starts before dayEnd and ends at or after dayStart; so a project
        // that ends exactly at midnight at the start of the day still matches. The exists subquery
        // also catches projects whose own dates miss the day but one of whose tasks overlaps it.
        List<PO2Project2> loResult = moEntityManager
            .createQuery("from PO2Project2 p where p.template = false and ((p.startDate < :dayEnd and p.endDate >= :dayStart)"
                + " or exists (select t.ID from PO2Task2 t where t.projectFK = p.ID and t.startDate < :dayEnd and t.endDate >= :dayStart))",
                PO2Project2.class)
            .setParameter("dayStart", loDayStart).setParameter("dayEnd", loDayEnd).getResultList();
        return new HashSet<PO2Project2>(loResult);
    }

    @Override
    @Transactional
    public void deleteTIData(Set<POTIData2> poData) {
        Set<Long> loIDs = new HashSet<Long>();
        for (POTIData2 loData : poData) {
            loIDs.add(loData.getID());
        }
        // An empty IN list is not valid in JPQL, so no statement is sent when poData is empty. The
        // bulk delete goes straight to the database and does not touch entities already loaded
        // into the persistence context.
        if (!loIDs.isEmpty()) {
            moEntityManager.createQuery("delete from POTIData2 where ID in (:ids)").setParameter("ids", loIDs).executeUpdate();
        }
    }

    @Override
    @Transactional(readOnly = true)
    public boolean checkForUpdates(Set<PO2Project2> poProjects) {
        for (PO2Project2 loProj : poProjects) {
            // This runs one query per project and stops at the first difference, so it returns
            // true as soon as one project has changed.
            List<Date> loStored = moEntityManager
                .createQuery("select p.commonDataProps.updatedOn from PO2Project2 p where p.ID = :id", Date.class)
                .setParameter("id", loProj.getID()).getResultList();
            // A project that is no longer in the database counts as changed.
            if (loStored.isEmpty()) {
                return true;
            }
            Date loOwn = (null != loProj.getCommonDataProps()) ? loProj.getCommonDataProps().getUpdatedOn() : null;
            Date loDB = loStored.get(0);
            // Two nulls count as unchanged, and exactly one null counts as changed. Otherwise the
            // milliseconds are compared instead of using equals, because a java.sql.Timestamp from
            // the database and a java.util.Date do not compare equal symmetrically. Example: 1000
            // ms on both sides means unchanged.
            if (null == loOwn ? null != loDB : (null == loDB || loOwn.getTime() != loDB.getTime())) {
                return true;
            }
        }
        return false;
    }
}
