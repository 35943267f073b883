/*
 * Supplies rows for a JasperReports workload report: per resource, capacity, system-calendar
 * working time and booked burden over a date range, filtered by project status. setProperties must
 * run first: it reloads the resource tree, loads all burden rows into loMapping, computes leaf
 * resources day by day through extractBurden, adds leaf values into their ancestors and drops
 * resources that were not requested. next() then hands out the prepared holders one by one, and
 * getFieldValue formats the current holder in hours or percent. The query's union branches credit
 * each booking to the booked resource and to its ancestor levels, scaled by efficiency and
 * availability_for_superior.
 */
package reporttemplates.datasource.proderm;

import de.eltevio.common.util.OCTreeNode;
import de.eltevio.planout.common.DB.JPODBInterfaceZ;
import de.eltevio.planout.common.DB.JPOGetDBInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceResource;
import de.eltevio.planout.common.dataObject.POWorkCalendarDay;
import de.eltevio.planout.po2.dataObject.PO2Resource;
import de.eltevio.planout.poServer.report.jasper.data.interfaces.POReportDataSource;

import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import reporttemplates.datasource.projectstructure.POProjectStructureDataSource;

/**
 * Each instance supports one pass: next() removes holders as it returns them, so the rows built by
 * setProperties can be read only once.
 */
public class POWorkLoadProdermCategory implements POReportDataSource
{
    private final static Logger LOG            = LoggerFactory.getLogger(POProjectStructureDataSource.class);
    // burden per resource, day, project status and category, also rolled up to the parent resources
    private String mstrStatement = 
                    "select      r.res_id,"+ 
                    "            to_date(to_char(b.interval_from,'DD.MM.YYY'),'DD.MM.YYY')     burdon_date,"+
                    "            t.control_status                                  project_status, "+
                    "			 t.task_type																	category," +
                    "            sum(b.burdon) burdon"+
                    " from "+
                    "       t_Burdon      b"+
                    " join "+
                    "       t_task_res    tr on b.task_res_fk = tr.task_res_id"+
                    " join "+
                    "       t_res         r  on r.res_id      = tr.res_fk"+
                    " join "+
                    "       t_task        v  on v.task_id     = tr.task_fk"+
                    " join "+
                    "       t_task        t  on t.task_id     = v.project_fk"+
                    " group by "+
                    "   r.res_id,"+
                    "            to_date(to_char(b.interval_from,'DD.MM.YYY'),'DD.MM.YYY'),"+
                    "            t.control_status, t.task_type"+
                    " union "+
                 "            select      rr.res_id,"+
                    "            to_date(to_char(b.interval_from,'DD.MM.YYY'),'DD.MM.YYY')     burdon_date,"+
                    "            t.control_status                                  project_status, "+
                    "			 t.task_type																	category," +
                    "           sum(b.burdon                  * r.efficiency"+
                    "                  * r.availability_for_superior"+
                    "                 * rr.efficiency)                              burdon"+
                    " from "+
                    "       t_Burdon      b"+
                    " join "+
                    "       t_task_res    tr on b.task_res_fk = tr.task_res_id"+
                    " join "+
                    "       t_res         r  on r.res_id      = tr.res_fk"+
                    " join "+
                    "       t_res         rr  on rr.res_id      = r.parent_fk"+
                    " join "+
                    "       t_task        v  on v.task_id     = tr.task_fk"+
                    " join "+
                    "       t_task        t  on t.task_id     = v.project_fk"+
                    " group by "+
                    "   rr.res_id,"+
                    "            to_date(to_char(b.interval_from,'DD.MM.YYY'),'DD.MM.YYY'),"+
                    "            t.control_status, t.task_type"+
                   " union"+
                   " select      rrr.res_id,"+
                    "            to_date(to_char(b.interval_from,'DD.MM.YYY'),'DD.MM.YYY')     burdon_date,"+
                    "            t.control_status                                  project_status, "+
                    "			 t.task_type																	category," +
                    "            sum(b.burdon                  * r.efficiency"+
                    "                  * r.availability_for_superior"+
                    "                 * rr.efficiency"+
                    "                 * rr.availability_for_superior"+
                    "                 * rrr.efficiency)                              burdon"+
                    " from "+
                    "       t_Burdon      b"+
                    " join "+
                    "       t_task_res    tr on b.task_res_fk = tr.task_res_id"+
                    " join "+
                    "       t_res         r  on r.res_id      = tr.res_fk"+
                    " join "+
                    "       t_res         rr  on rr.res_id      = r.parent_fk"+
                    " join "+
                    "       t_res         rrr  on rrr.res_id      = rr.parent_fk"+
                    " join "+
                    "       t_task        v  on v.task_id     = tr.task_fk"+
                    " join "+
                    "       t_task        t  on t.task_id     = v.project_fk"+
                    " group by "+
                    "   rrr.res_id,"+
                    "            to_date(to_char(b.interval_from,'DD.MM.YYY'),'DD.MM.YYY'),"+
                    "            t.control_status, t.task_type"+
                   " union"+
                   " select      rrrr.res_id,"+
                    "            to_date(to_char(b.interval_from,'DD.MM.YYY'),'DD.MM.YYY')     burdon_date,"+
                    "            t.control_status                                  project_status, "+
                    "			 t.task_type																	category," +
                    "            sum(b.burdon                  * r.efficiency"+
                    "                  * r.availability_for_superior"+
                    "                 * rr.efficiency"+
                    "                 * rr.availability_for_superior"+
                    "                 * rrr.efficiency"+
                    "                   * rrr.availability_for_superior"+
                    "                 * rrrr.efficiency)                              burdon"+
                    " from "+
                    "       t_Burdon      b"+
                    " join "+
                    "       t_task_res    tr on b.task_res_fk = tr.task_res_id"+
                    " join "+
                    "       t_res         r  on r.res_id      = tr.res_fk"+
                    " join "+
                    "       t_res         rr  on rr.res_id      = r.parent_fk"+
                    " join "+
                    "       t_res         rrr  on rrr.res_id      = rr.parent_fk"+
                    " join "+
                    "       t_res         rrrr  on rrrr.res_id      = rrr.parent_fk"+
                    " join "+
                    "       t_task        v  on v.task_id     = tr.task_fk"+
                    " join "+
                    "       t_task        t  on t.task_id     = v.project_fk"+
                    " group by "+
                    "   rrrr.res_id,"+
                    "            to_date(to_char(b.interval_from,'DD.MM.YYY'),'DD.MM.YYY'),"+
                    "            t.control_status, t.task_type"+
                   " union"+
                   " select      rrrrr.res_id,"+
                    "            to_date(to_char(b.interval_from,'DD.MM.YYY'),'DD.MM.YYY')     burdon_date,"+
                    "            t.control_status                                  project_status, "+
                    "			 t.task_type																	category," +
                    "            sum(b.burdon                  * r.efficiency"+
                    "                  * r.availability_for_superior"+
                    "                 * rr.efficiency"+
                    "                 * rr.availability_for_superior"+
                    "                 * rrr.efficiency"+
                    "                   * rrr.availability_for_superior"+
                    "                 * rrrr.efficiency"+
                    "                 * rrrr.availability_for_superior"+
                    "                 * rrrrr.efficiency)                              burdon"+
                    " from "+
                    "       t_Burdon      b" +
                    " join "+
                    "       t_task_res    tr on b.task_res_fk = tr.task_res_id"+
                    " join "+
                    "       t_res         r  on r.res_id      = tr.res_fk"+
                    " join "+
                    "       t_res         rr  on rr.res_id      = r.parent_fk"+
                    " join "+
                    "       t_res         rrr  on rrr.res_id      = rr.parent_fk"+
                    " join "+
                    "       t_res         rrrr  on rrrr.res_id      = rrr.parent_fk"+
                    " join "+
                    "       t_res         rrrrr  on rrrrr.res_id      = rrrr.parent_fk"+
                    " join "+
                    "       t_task        v  on v.task_id     = tr.task_fk"+
                    " join "+
                    "       t_task        t  on t.task_id     = v.project_fk"+
                    " group by "+
                    "   rrrrr.res_id,"+
                    "            to_date(to_char(b.interval_from,'DD.MM.YYY'),'DD.MM.YYY'),"+
                    "            t.control_status, t.task_type"+
                   " union"+
                   " select      rrrrrr.res_id,"+
                    "            to_date(to_char(b.interval_from,'DD.MM.YYY'),'DD.MM.YYY')     burdon_date,"+
                    "            t.control_status                                  project_status, "+
                    "			 t.task_type																	category," +
                    "            sum(b.burdon                  * r.efficiency"+
                    "                  * r.availability_for_superior"+
                    "                 * rr.efficiency"+
                    "                 * rr.availability_for_superior"+
                    "                 * rrr.efficiency"+
                    "                   * rrr.availability_for_superior"+
                    "                 * rrrr.efficiency"+
                    "                 * rrrr.availability_for_superior"+
                    "                 * rrrrr.efficiency"+
                    "                 * rrrrr.availability_for_superior"+
                    "                 * rrrrrr.efficiency)                              burdon"+
                    " from "+
                    "       t_Burdon      b"+
                    " join "+
                    "       t_task_res    tr on b.task_res_fk = tr.task_res_id"+
                    " join "+
                    "       t_res         r  on r.res_id      = tr.res_fk"+
                    " join "+
                    "       t_res         rr  on rr.res_id      = r.parent_fk"+
                    " join "+
                    "       t_res         rrr  on rrr.res_id      = rr.parent_fk"+
                    " join "+
                    "       t_res         rrrr  on rrrr.res_id      = rrr.parent_fk"+
                    " join "+
                    "       t_res         rrrrr  on rrrrr.res_id      = rrrr.parent_fk"+
                    " join "+
                    "       t_res         rrrrrr  on rrrrrr.res_id      = rrrrr.parent_fk"+
                    " join "+
                    "       t_task        v  on v.task_id     = tr.task_fk"+
                    " join "+
                    "       t_task        t  on t.task_id     = v.project_fk"+
                    " group by "+
                    "   rrrrrr.res_id,"+
                    "            to_date(to_char(b.interval_from,'DD.MM.YYY'),'DD.MM.YYY'),"+
                    "            t.control_status, t.task_type";
    
    /**
     * Report rows in output order (each sorted root followed by its descendants); next() removes
     * from the head, so the list empties as the report is filled.
     */
    List<DataHolder>                          moDataHoderList   = new Vector<DataHolder>();
    /**
     * Holder of the row last handed out by next(); getFieldValue reads it for every per-resource
     * field, so next() must have returned true first.
     */
    DataHolder                                moCurrentRes   = null;
    /**
     * Formats Startdatum and Enddatum as day.month.year text.
     */
    SimpleDateFormat                          moFormate       = new SimpleDateFormat("dd.MM.yyyy");
    /**
     * Inclusive day range taken from the startDate and endDate parameters; setProperties visits
     * every day from moStart through moEnd.
     */
    Date                                      moStart;
    Date                                      moEnd;
    /**
     * Heading for the Status field; stays empty when statustype is none of all, allWithout or
     * onlyWith.
     */
    String                                    mstrStatusText  = "";
    /**
     * Raw Categories parameter in the quoted form 'a','b','c', plus the split list that
     * extractBurden builds from it; getFieldValue compares an entry's category against that list.
     */
    String mstrSelCategoryText = "";List<String>loVecSelectedCategories;
    /**
     * Burden lookup filled once per setProperties: resource ID to (day start in epoch milliseconds
     * to all status/category rows of that day). A resource has a key only if the query returned a
     * row for it.
     */
    HashMap<Long,HashMap<Long,List<StatusMapper>>>  loMapping = new HashMap<Long,HashMap<Long,List<StatusMapper>>>();
    /**
     * Report-wide totals read by the Sum* fields of getFieldValue.
     */
    long                                      llAllCap = 0;
    long                                      llAllBud = 0;
    long                                      llAllCapCal = 0;  	
    
    /**
     * Every failure in here is logged and swallowed: a query error leaves loMapping empty so all
     * burden is 0, and a parameter error may leave moDataHoderList partly built and unfiltered.
     */
    @Override
    public void setProperties(Map<String, Object> poProper)
    {
        
        // reload the complete resource tree
        try{
        	// The reload has to come before getResourceList and the capacity lookups below, which
        	// read the in-memory resource tree; a failure is only logged and processing continues
        	// with whatever tree is loaded.
        	JPOInterface.getInstance().getBeanAccess().getResourceDelegate().reloadAllResources();
        	JPOInterface.getInstance().readAllResources();
        }catch (Exception e){
        	LOG.error("Unexpected error", e);
        }
        
        // read all burdon in a structure for fast access
        Statement loStmt = null;
        try
        {
            loStmt = ((JPODBInterfaceZ)JPOGetDBInterface.getDBInstance()).createNewStatement();
            // The whole burden table is read once here rather than per resource and day, so
            // extractBurden only has to do map lookups.
            ResultSet loRes = loStmt.executeQuery(mstrStatement);
            while (loRes.next())
                {
                    // Columns are read by their SQL aliases; RES_ID is the resource a union branch
                    // credits, which is either the booked resource or one of its ancestors.
                    Long llResID = loRes.getLong("RES_ID");                    
                    // The local date taken as UTC midnight in milliseconds becomes the inner map
                    // key, which extractBurden looks up as a day number times 86400000.
                    Date llBurdonDate = loRes.getDate("BURDON_DATE");
                    long llDayKey = llBurdonDate.getTime() + TimeZone.getDefault().getOffset(llBurdonDate.getTime());
                    Long llProjectStatus = loRes.getLong("PROJECT_STATUS");
                    // The report later treats burden values as minutes, through roundToH.
                    Long llBurdon= loRes.getLong("BURDON");
                    String llCategory= loRes.getString("CATEGORY");
                    // Both map levels are created on first use; several rows for the same resource
                    // and day (different status or category) end up in one list.
                    if(!loMapping.containsKey(llResID))
                    {
                        loMapping.put(llResID,new HashMap<Long, List<StatusMapper>>());
                    }
                    HashMap<Long, List<StatusMapper>> loMappingResToDate = loMapping.get(llResID);
                    if(!loMappingResToDate.containsKey(llDayKey))
                    {
                        loMappingResToDate.put(llDayKey,new Vector<StatusMapper>());
                    }
                    List<StatusMapper> loStatList = loMappingResToDate.get(llDayKey);
                    // Each row becomes its own StatusMapper; rows are never merged, so one day can
                    // hold several entries with the same status.
                    StatusMapper loStatMap = new StatusMapper();
                    loStatMap.mlBurden = llBurdon;
                    loStatMap.mlStatus = llProjectStatus;
                    loStatMap.mlCategory = llCategory;
                    loStatList.add(loStatMap);
                }
            loRes.close();
        }
        catch (Exception e){
            LOG.error("unexpected error",e);
        }
        finally
        {
            if(loStmt!=null)
            {
                try{
                    loStmt.close();
                }catch (Exception e){
                    LOG.error("unexpected error",e);
                }
            }
        }
        try{
            
            // A missing parameter throws here and ends processing before any holder is built.
            String lstrResIDs = poProper.get("resourceIDs").toString();
            moStart = (Date)poProper.get("startDate");
            moEnd   = (Date)poProper.get("endDate");
            // Expected as a quoted, comma-separated list such as 'a','b'; see
            // concatCategoryString.
            mstrSelCategoryText  = poProper.get("Categories").toString();
            long llStatus = Long.parseLong(poProper.get("status").toString());
            String lstrStatusName = JPOInterface.getAppExt().getStatusMapping().getStatusElement(llStatus).getName();
            // The display name is looked up with the value as passed in; from here on llStatus
            // holds the external value that extractBurden compares with each row's project status.
            llStatus = JPOInterface.getAppExt().getStatusMapping().getExternalStatus(llStatus);
            String lstrStatusType = poProper.get("statustype").toString();
            // allWithout and onlyWith put the status name into the heading; any other statustype
            // leaves the heading empty and makes extractBurden count no burden at all.
            if(lstrStatusType.equals("all"))
                mstrStatusText = "Alle Projekte";
            else if(lstrStatusType.equals("allWithout"))
                mstrStatusText = "Alle Projekte ohne Status "+lstrStatusName;
            else if(lstrStatusType.equals("onlyWith"))
                mstrStatusText = "Alle Projekte mit Status "+lstrStatusName;                      
            
            
            // alle ressourcen laden
                List<JPOInterfaceResource> loAllResList = getResourceList(); 
            	// Every resource gets a holder, in getResourceList order, before filtering,
            	// because holders of unrequested resources still feed the sums of requested
            	// parents.
            	for (JPOInterfaceResource loOneRes : loAllResList)
                {
                    // A resource for which getChildsReverseOrder returns nothing is treated as a
                    // leaf; only leaves are computed from calendar and burden data.
                    int childcount=JPOInterface.getInstance().getResourceTree().getChildsReverseOrder(loOneRes).size();
                    
                    DataHolder loHold = new DataHolder();
                    moDataHoderList.add(loHold);
                    loHold.moRes = loOneRes;
                    // Non-leaf holders keep their zero defaults here and get their values solely
                    // from the leaf sums further down.
                    if(childcount==0)
                    {
                        // da nur ressourcen ohne kinder aufaddiert werden dürfen
                    // find all valid days
                   long llStart = (moStart.getTime()+TimeZone.getDefault().getOffset(moStart.getTime()))/86400000L;
                    // After adding the local time zone offset, integer division turns both dates
                    // into whole days since the epoch, e.g.
                    // getTime() 200000000 gives day 2; the loop covers start through end inclusive
                    // and passes the same day number to getCapacity and extractBurden.
                    long llEnd   = (moEnd.getTime()+TimeZone.getDefault().getOffset(moEnd.getTime()))/86400000L;
                                        
                    // All three totals are treated as minutes when getFieldValue formats them with
                    // roundToH.
                    long llCapacity=0;
                    long llBurden=0;
                    long llTimeInWork=0;
                    for(;llStart<=llEnd;llStart++)
                    {
                        
                        // The day number is turned back into epoch milliseconds (day 2 gives
                        // 172800000) to look up the system work calendar.
                        POWorkCalendarDay loDay = JPOInterface.getAppExt().getWorkCalendar().getDayObject(new Date(llStart*86400000L));
                        // Only working days with both interval bounds add calendar time; capacity
                        // and burden are still summed for every day of the range.
                        if(loDay.getWorkingDay() && loDay.getIntervalFrom()!= null && loDay.getIntervalTo() != null)
                        {
                            // Divided by 60*1000 below, so the span is treated as milliseconds and
                            // accumulated as minutes.
                            long llTimeInDay = loDay.getTimeBetween (loDay.getIntervalFrom().getTime(), loDay.getIntervalTo().getTime() );
                           // Calendar time counts only on days the resource has positive capacity,
                           // so the resource's own days off do not add system-calendar time.
                           if(loOneRes.getCapacity(llStart)>0)
                            llTimeInWork+=llTimeInDay/(60*1000);
                        }
                        // The capacity is cast to long per day, so any fractional part is dropped
                        // before summing.
                        llCapacity +=(long)loOneRes.getCapacity(llStart);
                        // Burden for this resource and day after the status filter; see
                        // extractBurden.
                        llBurden += extractBurden(loOneRes.getID(),llStart,llStatus,lstrStatusType,loMapping,mstrSelCategoryText);                            
                    }
                    loHold.mlRealCap = llCapacity;
                    loHold.mlBurden = llBurden;               
                    // Calendar time is capped at the resource's own capacity, e.g. three
                    // 480-minute working days give 1440, but with capacity 1200 the stored value
                    // is 1200.
                    loHold.llTimeOfWorkCalendar = Math.min(llTimeInWork,llCapacity);                
                }
                   
            }
            
            // summe ermitteln
            Map<Long,DataHolder> loHolderMap = new HashMap<Long, DataHolder>();
            // Indexes holders by resource ID so the roll-up can find each descendant's holder.
            for (DataHolder loHold : moDataHoderList)
            {
                loHolderMap.put(loHold.moRes.getID(),loHold);
            }
            for (DataHolder loHold : moDataHoderList)
            {
                // A leaf's own entry list is empty, so leaf holders are never changed here; only
                // their values, finished in the loop above, are read, which keeps the totals
                // independent of this loop's order.
                Vector loVec = JPOInterface.getInstance().getResourceTree().getChildsReverseOrder(loHold.moRes);
                if(loVec.size()>0)                
                    for (Object loObj : loVec)
                    {
                        // Checking the child count again keeps non-leaf entries out; their holders
                        // may still be half-way through this roll-up.
                        int childcount=JPOInterface.getInstance().getResourceTree().getChildsReverseOrder(loObj).size();
                        if(childcount==0){ // ensure only leaf nodes are added
                        // All three values are summed, so a parent's llTimeOfWorkCalendar is a sum
                        // of capped leaf values and is not capped again against the parent's
                        // capacity.
                        loHold.mlRealCap+=loHolderMap.get(((JPOInterfaceResource)loObj).getID()).mlRealCap;
                        loHold.mlBurden+=loHolderMap.get(((JPOInterfaceResource)loObj).getID()).mlBurden;
                        loHold.llTimeOfWorkCalendar+=loHolderMap.get(((JPOInterfaceResource)loObj).getID()).llTimeOfWorkCalendar;
                    }
                    }
            }
            
            // alle ressourcen filtern
            Set<Long> loAllRequestedIDs = new HashSet<Long>();
                    
            // Splits resourceIDs on commas and skips empty pieces, e.g. "12,,15," yields 12 and
            // 15; a non-numeric piece throws and ends processing with the list unfiltered.
            for(String lstrOneID:lstrResIDs.split(","))
            {
            if(lstrOneID.length()>0){
                Long llOneResID = Long.parseLong(lstrOneID);
                loAllRequestedIDs.add(llOneResID);
            }
            }
            
            // Holders to drop are collected first because moDataHoderList must not be modified
            // while the for-each loop iterates it.
            Set<DataHolder> loToRemove = new HashSet<DataHolder>();
            for (DataHolder loHold : moDataHoderList)
            {
                if(!loAllRequestedIDs.contains(loHold.moRes.getID()))
                    loToRemove.add(loHold);                
            }
            
            // Filtering comes after the roll-up, so requested parents still include leaves that
            // were not requested; removeAll keeps the remaining holders in their original order.
            moDataHoderList.removeAll(loToRemove);
            
            
            
           }catch(Exception ex)
                {
                    LOG.error("Unexpected error",ex);
                }                                
            // Totals add up the leaf rows shown, since parent rows already contain their leaves.
            for (DataHolder loHold : moDataHoderList)
            {
                if(JPOInterface.getInstance().getResourceTree().getChildsReverseOrder(loHold.moRes).size()==0)
                {
                    llAllCap+=loHold.mlRealCap;
                    llAllBud+=loHold.mlBurden;
                    llAllCapCal+=loHold.llTimeOfWorkCalendar;
                }
            }
        }
    
    
    /**
     * Liefert alle Ressourcen in der richtigen Reihenfolge zurueck, also
     * Auf Root-Ebene auf gleicher Stufe alphabetisch und bei den Kinder das genauso
     */
    private List<JPOInterfaceResource> getResourceList(  )
    {
        // Top-level entries are the children of null in the resource tree; only OCTreeNode entries
        // whose data is a JPOInterfaceResource are kept.
        Collection loCol = JPOInterface.getInstance().getResourceTree().getChildren(null);
        List<JPOInterfaceResource> loRes = new Vector<JPOInterfaceResource>();
        for (Object loObj : loCol)
        {
            if(loObj instanceof OCTreeNode)
            {
                Object loDataObj = ((OCTreeNode)loObj).getData();
                if(loDataObj instanceof JPOInterfaceResource)
                {
                    loRes.add((JPOInterfaceResource)loDataObj);
                }
            }
        }
       // Roots are sorted by the resources' natural ordering, which Collections.sort requires them
       // to provide.
       Collections.sort(loRes);
       List<JPOInterfaceResource> loReturn = new Vector<JPOInterfaceResource>();
       for (JPOInterfaceResource loOneRes : loRes)
       {
           loReturn.add(loOneRes);
           // Each root is followed directly by the descendants getChildrenRecursiv collects, in
           // that method's order; roots that are not PO2Resource contribute only themselves.
           if(loOneRes instanceof PO2Resource)
           {
               List<PO2Resource> loChildList = new Vector<PO2Resource>();
               ((PO2Resource)loOneRes).getChildrenRecursiv(loChildList);
               for (Object loO : loChildList)
               {
                   if(loO instanceof JPOInterfaceResource)
                   {
                       loReturn.add((JPOInterfaceResource)loO);
                   }
               }
           }
       }
       
       return loReturn;
    }

    /**
     * Fuegt alle Kinder der Ressourcen die alphabetische Liste hinzu
     */
    private void extractChilds(  Collection poCol,List<JPOInterfaceResource> loReturn)
    {
        for (Object loObj : poCol)
        {
            if(loObj instanceof OCTreeNode)
            {
                Object loDataObj = ((OCTreeNode)loObj).getData();
                if(loDataObj instanceof JPOInterfaceResource)
                {
                    loReturn.add((JPOInterfaceResource)loDataObj);
                }
                extractChilds(((OCTreeNode)loObj).getChildren(),loReturn);
            }
        }
        
    }
    
    /**
     * Sums one resource's burden on one day from poMapping; plDay is a day number turned into the
     * map's millisecond key, and a missing resource or day yields 0.
     */
    private long extractBurden( long plRes, long plDay, long plStatus, String pstrType, HashMap<Long,HashMap<Long,List<StatusMapper>>> poMapping, String pstrCategories)
    {
    	// The category text is parsed again on every call and stored in loVecSelectedCategories
    	// for getFieldValue; only entries of the selected categories count towards the sum.
    	String[] loSelectedCategories=	concatCategoryString(pstrCategories);
    	loVecSelectedCategories =Arrays.asList(loSelectedCategories);
    	JPOInterface.getInstance().getResource(plRes);
    	
        long  llReturn = 0;
        if(poMapping.containsKey(plRes))
        {
            HashMap<Long,List<StatusMapper>> loMap = poMapping.get(plRes);
            if(loMap.containsKey(plDay*86400000L))
            {
            List<StatusMapper> loList = loMap.get(plDay*86400000L);
            for (StatusMapper loMapper : loList)
            {
                if(!loVecSelectedCategories.contains(loMapper.mlCategory))
                    continue;
                // all counts every entry, allWithout those whose status differs from plStatus,
                // onlyWith only matching ones; e.g. entries (status 3, 120) and (status 5, 60)
                // with plStatus 3 give 180, 60 and 120.
                if (pstrType.equals("all"))
                {
                	llReturn += loMapper.mlBurden;
                }                
                else if(pstrType.equals("allWithout"))
                {
                     if(loMapper.mlStatus!=plStatus)
                        llReturn += loMapper.mlBurden;                
                }                
                else if(pstrType.equals("onlyWith"))
                {
                    if(loMapper.mlStatus==plStatus)
                        llReturn += loMapper.mlBurden;                
                }                
            	}            	
           }
        } 
        return llReturn;
    }
    
    
    // splits a list like 'a','b','c' into its entries
    private String[] concatCategoryString(String pstrCategories) {
    	// Drops the first and last character (the outer quotes) and splits on the
    	// quote-comma-quote separator, e.g. 'a','b','c' gives a, b and c, and 'a' alone gives a.
    	if(pstrCategories.length()<2)
    		return new String[0];
    	String[] catList=pstrCategories.substring(1,pstrCategories.length()-1).split("','");
	return catList;
	}
    
    // true when any entry of the resource has one of the selected categories
    private boolean hasSelectedCategory(HashMap<Long, List<StatusMapper>> poMap)
    {
        for (List<StatusMapper> loList : poMap.values())
            for (StatusMapper loMapper : loList)
                if(loVecSelectedCategories.contains(loMapper.mlCategory))
                    return true;
        return false;
    }
    
	private long countRootResources(JPOInterfaceResource poRes)
    {
        Collection loCol = JPOInterface.getInstance().getResourceTree().getChildsReverseOrder(poRes);
        int liCount=0;
        for(Object loObj:loCol) {
        	if(JPOInterface.getInstance().getResourceTree().getChildren(loObj).size()==0) 
        		liCount++;        		
        	}
        
        return liCount;
    }
    
    /**
     * Truncates toward zero to one decimal rather than rounding, e.g. 12.37 becomes 123.7, then
     * 123, then "12.3", and 12.39 also gives "12.3".
     */
    private String round(float plFloat)
    {
        return "" + ((int)(plFloat * 10))/10F;
    }
    
    /**
     * Converts minutes to hours with one truncated decimal, e.g. 95 minutes gives 1.583 and then
     * "1.5".
     */
    private String roundToH( long plMinutes )
    {
        return round(plMinutes/60F);
    }
    
    /**
     * Header fields (Startdatum, Enddatum, Status, Categories) are answered without a current
     * holder; all other fields read moCurrentRes and loMapping.
     */
    public Object getFieldValue( JRField poField ) throws JRException
    {
        // Categories strips every single quote, so 'a','b' is shown as a,b.
        if(poField.getName().equals("Startdatum"))
            return moFormate.format(moStart);
        else if(poField.getName().equals("Enddatum"))
            return moFormate.format(moEnd);
        else if(poField.getName().equals("Status"))
            return mstrStatusText;else if(poField.getName().equals("Categories"))
                return mstrSelCategoryText.replace("'","");
        if(poField.getName().equals("Shortname"))
        {
            String lstr = "";
            // Indents the short name by three spaces per parent, e.g. a resource with two parents
            // gets six leading spaces.
            for(int i=0;i<moCurrentRes.moRes.getAllParentResources().size();i++)
                lstr +="   ";
            return lstr+moCurrentRes.moRes.getShortName();
        }
        else if(poField.getName().equals("Longname"))
            return null!=moCurrentRes.moRes.getLongName()?moCurrentRes.moRes.getLongName():"";
        // Numeric per-resource fields are only answered when loMapping has at least one row for
        // the current resource; otherwise the method falls through to the empty string.
        HashMap<Long, List<StatusMapper>> loListm = loMapping.get(moCurrentRes.moRes.getID());
        if(loListm!=null){
        	Collection<List<StatusMapper>> loColStatusMappers= loListm.values();

        	// Every known field returns below, so for it the loop body runs at most once.
        	for(Iterator e=loColStatusMappers.iterator();e.hasNext();){
        		List<StatusMapper> loListStatusMapper = (List<StatusMapper>) e.next();
        		for(Iterator o =loListStatusMapper.iterator();o.hasNext();){
        			o.next();

            {
                // Numeric fields show "-" when none of the resource's entries has a category in
                // the list extractBurden built from the Categories parameter.
                if(!hasSelectedCategory(loListm))
                    return "-";
                else if(poField.getName().equals("ByResCal"))
                    return String.valueOf(roundToH(moCurrentRes.mlRealCap));
                else if(poField.getName().equals("BySysCal"))
                    return roundToH(moCurrentRes.llTimeOfWorkCalendar);
                else if(poField.getName().equals("PercentBurden"))
                {
                    // Burden as a percent of summed capacity, e.g. 1800 of 2400 minutes gives
                    // 75.0; zero capacity shows "-" instead of dividing.
                    if(moCurrentRes.mlRealCap==0)
                        return "-";
                    else
                        return round(100.0f/moCurrentRes.mlRealCap*moCurrentRes.mlBurden);
                }
                else if(poField.getName().equals("RealBurden"))
                    return roundToH(moCurrentRes.mlBurden);
                else if(poField.getName().equals("CoreBurden"))
                {
                    // Same percentage, taken against the capped system-calendar time.
                    if(moCurrentRes.llTimeOfWorkCalendar==0)
                        return "-";
                    else
                        return round(100.0f/moCurrentRes.llTimeOfWorkCalendar*moCurrentRes.mlBurden);
                }
                else if(poField.getName().equals("SumResCal"))
                    return roundToH(llAllCap);
                else if(poField.getName().equals("SumSysCal"))
                    return roundToH(llAllCapCal);
                else if(poField.getName().equals("SumRealBurden"))
                    return roundToH(llAllBud);
                else if(poField.getName().equals("SumPercentBurden"))
                {
                    // The totals are guarded the same way: a total that is not positive shows "-".
                    if(llAllCap>0)
                        return round(100.0f/llAllCap*llAllBud);
                    else
                        return "-";
                }
                else if(poField.getName().equals("SumCoreBurden"))
                {
                    if(llAllCapCal>0)
                        return round(100.0f/llAllCapCal*llAllBud);
                    else
                        return "-";                            
                }
                   
            }
           
        		}
        	}
        }
	     // Reached for unknown field names and for resources without any loMapping entry.
	     return "";
    }
    
    /**
     * Takes the head holder and removes it from the list, so rows come out in getResourceList
     * order and the list is empty afterwards.
     */
    public boolean next() throws JRException
    {
        boolean lbHasNext = moDataHoderList.size()>0;
        if(lbHasNext)
        {
            moCurrentRes = moDataHoderList.get(0);
            moDataHoderList.remove(0);
            return true;
        }
        else
        {
            return false;
        }
    }
}
