/*
 * Builds the report data for projects and their leaf tasks, filtered by a time window, categories,
 * responsibles, status and dispatch flag. setProperties runs createData, which first queries the
 * top-level projects and then, for each project, runs a second query for its leaf tasks. Each
 * project's tasks are filtered, regrouped by parent, and stored on a per-project helper. Projects
 * left with no tasks are dropped, and the rest may be re-sorted by date. The report engine then
 * walks `data` through next/getFieldValue, and the subreport source reads the same helpers through
 * `mapping`, so setProperties must run before either is used.
 */
package reporttemplates.datasource.efs;

import de.eltevio.planout.common.DB.JPODBInterfaceZ;
import de.eltevio.planout.common.DB.JPOGetDBInterface;
import de.eltevio.planout.common.dataObject.POWorkCalendar;
import de.eltevio.planout.poServer.report.jasper.data.interfaces.POReportDataSource;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

public class POProjektstrukturmitKategorieundStatus implements POReportDataSource {

  /**
   * Formats window bounds as yyyy/MM/dd strings, which are placed inside CONVERT(DATETIME, ...)
   * literals in both queries.
   */
  private DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
  
  /**
   * Project rows in report order, indexed by `count`; after createData it holds only projects with
   * at least one remaining task.
   */
  private List<POProjektstrukturmitKategorieundStatusHelper> data = new Vector<POProjektstrukturmitKategorieundStatusHelper>();
  /**
   * Project id to the same helper objects held in `data`, read by the subreport source through
   * getHelperByProjectID.
   */
  private Map<Long, POProjektstrukturmitKategorieundStatusHelper> mapping = new HashMap<Long, POProjektstrukturmitKategorieundStatusHelper>();

  @Override
  public void setProperties(Map<String, Object> poProper) {
    // createData is the only code that fills `data` and `mapping`.
    createData(poProper);
  }

  private void createData(Map<String, Object> poProper) {
    // Start is moved back and end moved forward to midnight, so whole days are covered. These
    // casts, the unboxing of pTimeEnabled and pFinishedTasks, and the equals call on pDispatched
    // all run outside the try block, so a missing key throws out of setProperties.
    Date start = POWorkCalendar.setBackToMidnight((Date)poProper.get("start"));
    Date end =  POWorkCalendar.setForwardToMidnight((Date)poProper.get("end"));
    String cats = (String)poProper.get("Categories");
    boolean timeEnabled = (Boolean)poProper.get("pTimeEnabled");
    String status = (String)poProper.get("status");
    String responsibles = (String)poProper.get("Responsibles");
    boolean onlyDispatched = ((String)poProper.get("pDispatched")).equals("1");
    boolean finishedTasks = (Boolean)poProper.get("pFinishedTasks");
    
    
    
    Statement stmt = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    Statement stmtII = null;
    PreparedStatement pstmtII = null;
    ResultSet res2 = null;
    try {
      // Top-level projects are rows whose PROJECT_FK points to themselves, excluding templates;
      // the LEFT JOIN keeps projects with no responsible user, whose RESPONSIBLE is then null.
      String sql = " SELECT T.TASK_ID AS PROJECTID, T.SHORT_NAME AS PROJECTNAME, T.DATEEND_TARGET AS ENDDATE, T.DATESTART_TARGET AS STARTDATE, T.ID_NO as IDNO,  U.SHORT_NAME AS RESPONSIBLE  FROM T_TASK AS T  LEFT JOIN T_USER AS U ON (RESPONSIBLE_FK = USER_ID) WHERE T.PROJECT_FK = T.TASK_ID  AND T.TEMPLATE = 0 ";
      
      // A project is kept if its target end falls in the window, its target start falls in the
      // window, or it spans the whole window.
      if (timeEnabled) {
        sql += " AND ((t.DATEEND_TARGET BETWEEN CONVERT(DATETIME, '"+dateFormat.format(start)+"') AND CONVERT(DATETIME,'"+dateFormat.format(end)+"')) " + 
                    "    OR  (t.DATESTART_TARGET BETWEEN CONVERT(DATETIME, '"+dateFormat.format(start)+"') AND CONVERT(DATETIME,'"+dateFormat.format(end)+"')) " + 
                     "OR  (t.DATESTART_TARGET <= CONVERT(DATETIME, '"+dateFormat.format(start)+"') AND t.DATEEND_TARGET >= CONVERT(DATETIME, '"+dateFormat.format(end)+"')))";
      }
      
      
      
      if (onlyDispatched) {
        sql += " AND T.DISPATCHED = 1 ";
      }
      
      List<String> mainParams = new Vector<String>();
      // The status list is split into values, and each value is bound as its own parameter, so the
      // number of placeholders matches the number of values.
      if (status != null && status.trim().length() > 0) {
        List<String> statusValues = splitList(status);
        sql +="AND T.CONTROL_STATUS IN ("+placeholders(statusValues.size())+") ";
        mainParams.addAll(statusValues);
      }
      
      // ID_NO order is the final project order unless date sorting applies below.
      sql += " ORDER BY T.ID_NO ";
      
      
      
      stmt = ((JPODBInterfaceZ)JPOGetDBInterface.getDBInstance()).createNewStatement();
      // Parameters are bound in the order their placeholders were appended, starting at index 1.
      pstmt = stmt.getConnection().prepareStatement(sql);
      for (int i = 0; i < mainParams.size(); i++) {
        pstmt.setString(i + 1, mainParams.get(i));
      }
      rs = pstmt.executeQuery();
      
      List<POProjektstrukturmitKategorieundStatusHelper> tmp = new Vector<POProjektstrukturmitKategorieundStatus.POProjektstrukturmitKategorieundStatusHelper>(); 
      
      // Used only to reach a connection for preparing each per-project task query.
      stmtII = ((JPODBInterfaceZ)JPOGetDBInterface.getDBInstance()).createNewStatement();
      while (rs.next()) {
        String name = rs.getString("PROJECTNAME");
        rs.getString("IDNO");
        String username = rs.getString("RESPONSIBLE");
        Long projectID = rs.getLong("PROJECTID");
        Date enddate = rs.getDate("ENDDATE");
        Date startdate = rs.getDate("STARTDATE");
        
        POProjektstrukturmitKategorieundStatusHelper helper = new POProjektstrukturmitKategorieundStatusHelper();
        helper.name = name;
        helper.username = username;
        helper.projectid = projectID;
        helper.enddate = enddate;
        helper.startdate = startdate;
        tmp.add(helper);
        
        // `data` becomes the same list as `tmp`, so it ends up holding every project read here.
        data = tmp;
        
        
        // The count subquery keeps only tasks with no children. P is the task's parent and O its
        // grandparent, which act as the two grouping levels. DEMAND sums the task's
        // CAPACITY_TARGET values and divides by 1000*60*60, the number of milliseconds in an hour.
        // The project id is taken from getLong, so it is always a number.
        sql = "SELECT \tT.SHORT_NAME SHORTNAME, t.TASK_ID as TASK_ID, T.PROJECT_FK as PROJECT_FK, T.TASK_TYPE TASKTYPE, T.CONTROL_STATUS STATUS, " +
        		"T.DEGREE_OF_COMPLETION*100 COMPLETE, T.DATEEND_TARGET ENDDATE, " +
        		"T.DATESTART_TARGET STARTDATE, T.DISPATCHED DISPATCH, T.ID_NO, P.SHORT_NAME AS PARENT_NAME, P.TASK_ID as PARENT_ID, O.SHORT_NAME AS ORDER_NAME, O.TASK_ID as ORDER_ID, " +
        		"(select sum(tr.CAPACITY_TARGET) from T_TASK_RES tr where tr.TASK_FK = T.TASK_ID) / (1000 * 60 * 60) as DEMAND " +
        		"from\tT_TASK t " + 
        		"left join T_TASK P ON (T.PARENT_FK = P.TASK_ID) " +
        		"left join T_TASK O ON (P.PARENT_FK = O.TASK_ID) " +
        		"where t.project_fk = "+projectID+" and " +
        		"(select count(*) from t_task where parent_fk = T.TASK_ID) = 0 ";
        
        
  
        // The same window test as for projects, applied here to each task.
        if (timeEnabled) {
          sql += " AND ((t.DATEEND_TARGET BETWEEN CONVERT(DATETIME, '"+dateFormat.format(start)+"') AND CONVERT(DATETIME,'"+dateFormat.format(end)+"')) " + 
                      "    OR  (t.DATESTART_TARGET BETWEEN CONVERT(DATETIME, '"+dateFormat.format(start)+"') AND CONVERT(DATETIME,'"+dateFormat.format(end)+"')) " + 
                       "OR  (t.DATESTART_TARGET <= CONVERT(DATETIME, '"+dateFormat.format(start)+"') AND t.DATEEND_TARGET >= CONVERT(DATETIME, '"+dateFormat.format(end)+"')))";
        }
        
        List<String> params = new Vector<String>();
        // Unlike status, `cats` and `responsibles` are trimmed without a null check, so they must
        // be non-null; an empty string turns the filter off.
        if (cats.trim().length() > 0) {
          List<String> catValues = splitList(cats);
          sql += " and t.Task_Type in ( "+placeholders(catValues.size())+" ) ";
          params.addAll(catValues);
        }
        
       
        if (responsibles.trim().length() > 0) {
          List<String> responsibleValues = splitList(responsibles);
          sql += " and t.Responsible_FK in ( "+placeholders(responsibleValues.size())+" ) ";
          params.addAll(responsibleValues);
        }
        
        // Status filters both the project rows and their tasks.
        if (status != null && status.trim().length() > 0) {
          List<String> statusValues = splitList(status);
          sql += " and t.CONTROL_STATUS in ( "+placeholders(statusValues.size())+") ";
          params.addAll(statusValues);
        }
        
        // Tasks arrive by target end date, and the parent regrouping below keeps that order inside
        // each group.
        sql += "order by t.DATEEND_TARGET ";
        
        // The parameter order (categories, responsibles, status) matches the order in which the
        // placeholders were appended.
        pstmtII = stmtII.getConnection().prepareStatement(sql);
        for (int i = 0; i < params.size(); i++) {
          pstmtII.setString(i + 1, params.get(i));
        }
        res2 = pstmtII.executeQuery();
        
        while (res2.next()) {
          String taskShortName = res2.getString("SHORTNAME");
          String taskType = res2.getString("TASKTYPE");
          Long taskStatus = Long.valueOf(res2.getLong("STATUS"));
          Long taskComplet = Long.valueOf(res2.getLong("COMPLETE"));
          Date taskEndDate = res2.getDate("ENDDATE");
          Date taskStartDate = res2.getDate("STARTDATE");
          boolean dispatched = res2.getBoolean("DISPATCH");
          String idno = res2.getString("ID_NO");
          // Boxed from a primitive, so a SQL NULL demand becomes 0.0 rather than null.
          Float f = res2.getFloat("DEMAND");
          // These ids are read with getLong, so a left join that finds no parent or grandparent
          // gives 0.
          long parentID = res2.getLong("PARENT_ID");
          String parentName = res2.getString("PARENT_NAME");
          long projectFK = res2.getLong("PROJECT_FK");
          long orderID = res2.getLong("ORDER_ID");
          String orderName = res2.getString("ORDER_NAME");
          res2.getLong("TASK_ID");
          
          // When finished tasks are excluded, a task counts as finished at 100% completion or
          // status 4 or higher; for example, 80% with status 4 is skipped.
          if (!finishedTasks && (taskComplet.longValue() >= 100 || taskStatus.longValue() >= 4)) continue;
          // The dispatch filter must be repeated here because the project query applies it only to
          // the project row.
          if (onlyDispatched && !dispatched) continue; 
          
          
          POProjektstrukturmitKategorieundStatusHelperTask task = new POProjektstrukturmitKategorieundStatusHelperTask();
          task.name = taskShortName;
          task.taskType = taskType;
          task.status = taskStatus;
          task.complete = taskComplet;
          task.endDate = taskEndDate;
          task.startDate = taskStartDate;
          task.idno = idno;
          task.parentID = parentID;
          task.orderGroupid = orderID;
          // A task directly under the project has parentID == projectFK, so it gets no parent
          // group. An order group needs a grandparent that exists (orderID is not 0) and is not
          // the project itself.
          task.printParentGrouping = parentID != projectFK; // Läge des selben Projektpunkts Kindprojektpunkt auf oberster Hierarchie Ebene group auf sich selbst
          task.printOrderGrouping = (orderID == 0) ? false : (orderID != projectFK); // Läge des selben Projektpunkts Kindprojektpunkt auf oberster Hierarchie Ebene group auf sich selbst
          
          if (task.printParentGrouping) {
            task.name = task.name;
            task.parentName = parentName;
          }
          
          if (task.printOrderGrouping) {
            task.name = task.name;
            task.orderGroupName = orderName;
          }
          
          if (null != f) {
          // Truncates rather than rounds to two decimals: 12.3456 becomes 1234, then 12.34.
          task.demand = (int)(f * 100) / 100f;
          }
          helper.tasks.add(task);
        }
        res2.close();
        pstmtII.close();
        
        // Tasks are regrouped by parent. parentIDs keeps the order in which parents are first
        // seen, and the map collects each parent's tasks. For example, the sequence A1, B1, A2
        // becomes A1, A2, B1, so parents are ordered by their earliest-ending task.
        List<Long> parentIDs = new Vector<Long>();
        Map<Long, List<POProjektstrukturmitKategorieundStatusHelperTask>> parentIDsToTasksMap = new HashMap<Long, List<POProjektstrukturmitKategorieundStatusHelperTask>>();
        
        for (POProjektstrukturmitKategorieundStatusHelperTask hlp : helper.tasks) {
          if (!parentIDs.contains(hlp.parentID)) { 
            parentIDs.add(hlp.parentID);
            parentIDsToTasksMap.put(hlp.parentID, new Vector<POProjektstrukturmitKategorieundStatusHelperTask>());
          }
          
          List<POProjektstrukturmitKategorieundStatusHelperTask> vec = parentIDsToTasksMap.get(hlp.parentID);
          vec.add(hlp);
          
        }
        
        final List<POProjektstrukturmitKategorieundStatusHelperTask> loNewListParent = new Vector<POProjektstrukturmitKategorieundStatusHelperTask>();
        for (Long oneParentID : parentIDs) {
          loNewListParent.addAll(loNewListParent.size(), parentIDsToTasksMap.get(oneParentID));
        }
        
        helper.tasks = loNewListParent;
        
        
        // Every project is stored here, including those removed again at the loop below.
        mapping.put(helper.projectid, helper);
      }
      rs.close();
      
  
      // Projects whose tasks were all filtered out are removed from both `data` and `mapping`, so
      // neither the main report nor the subreport sees them.
      List<POProjektstrukturmitKategorieundStatusHelper> t = new Vector<POProjektstrukturmitKategorieundStatus.POProjektstrukturmitKategorieundStatusHelper>();
      for (POProjektstrukturmitKategorieundStatusHelper hlp : data) {
        if (hlp.tasks.size() == 0) {
          t.add(hlp);
        }
      }
      data.removeAll(t);
      
      for (POProjektstrukturmitKategorieundStatusHelper hlp : t) {
        mapping.remove(hlp.projectid);
      }
      
      // ORDER_TYPE must be present. With "Datum", each project is keyed by the first task, in
      // grouped order, whose taskType equals ORDER_TYPE_CATEGORY.
      if (poProper.get("ORDER_TYPE").equals("Datum")) {
        final String loSortDateValue = poProper.get("ORDER_TYPE_CATEGORY").toString();
        
        class SortHelper {
          POProjektstrukturmitKategorieundStatusHelper helper;
          POProjektstrukturmitKategorieundStatusHelperTask task;
        }
        
        List<SortHelper> sortHelperList = new Vector<SortHelper>();
        for (POProjektstrukturmitKategorieundStatusHelper help : data) {
          SortHelper sortHelper = new SortHelper();
          sortHelper.helper = help;
          for (POProjektstrukturmitKategorieundStatusHelperTask oneTask : help.tasks) {
            if (oneTask.taskType != null && oneTask.taskType.equals(loSortDateValue)) {
              sortHelper.task = oneTask;
              break;
            }
          }
          
          sortHelperList.add(sortHelper);
        }
        
        Collections.sort(sortHelperList, new Comparator<SortHelper>() {

          @Override
          public int compare(SortHelper o1, SortHelper o2) {
            // Projects with a matching task come first, ordered by that task's end date, followed
            // by projects without one, ordered by the project's end date. Collections.sort is
            // stable, so ties keep ID_NO order.
            if (o1.task != null && o2.task == null) return -1;
            if (o1.task == null && o2.task != null) return 1;
            if (o1.task == null && o2.task == null) return o1.helper.enddate.compareTo(o2.helper.enddate);
            return o1.task.endDate.compareTo(o2.task.endDate);
          }
          
        });
        
        // Only `data` is reordered; `mapping` is keyed by id and needs no change.
        data.clear();
        for (SortHelper help : sortHelperList) {
          data.add(help.helper);
        }
        
      }
      stmtII.close();
      pstmt.close();
      stmt.close();
     
    } catch (Exception ex)  {
      // Any SQL or runtime failure is printed and rethrown, so the report does not run on
      // partial data.
      ex.printStackTrace();
      throw new RuntimeException(ex);
    } finally {
      closeQuietly(res2);
      closeQuietly(pstmtII);
      closeQuietly(rs);
      closeQuietly(pstmt);
      closeQuietly(stmtII);
      closeQuietly(stmt);
    }
    
  }

  private static void closeQuietly(ResultSet rs) {
    if (rs != null) {
      try { rs.close(); } catch (Exception e) { e.printStackTrace(); }
    }
  }

  private static void closeQuietly(Statement st) {
    if (st != null) {
      try { st.close(); } catch (Exception e) { e.printStackTrace(); }
    }
  }

  /**
   * Splits on commas, trims each value, removes one enclosing pair of single quotes and turns
   * doubled quotes into one. For example, " 'O''Brien' , 5" gives [O'Brien, 5]. A comma inside
   * quotes still splits the value.
   */
  private static List<String> splitList(String list) {
    List<String> values = new Vector<String>();
    for (String item : list.split(",")) {
      String value = item.trim();
      if (value.length() >= 2 && value.startsWith("'") && value.endsWith("'")) {
        value = value.substring(1, value.length() - 1).replace("''", "'");
      }
      values.add(value);
    }
    return values;
  }

  /**
   * Produces the IN-list markers: 3 gives "?,?,?" and 0 gives an empty string.
   */
  private static String placeholders(int count) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < count; i++) {
      if (i > 0) sb.append(',');
      sb.append('?');
    }
    return sb.toString();
  }

  
  /**
   * Returns null for an unknown project id or one removed because it had no tasks.
   */
  public POProjektstrukturmitKategorieundStatusHelper getHelperByProjectID(long projectid) {
    return mapping.get(projectid);
  }
  @Override
  public Object getFieldValue(JRField field) throws JRException {
    
    // Reads the row chosen by the last next call, so it is only valid after next has returned
    // true.
    POProjektstrukturmitKategorieundStatusHelper loHelper = data.get(count);
    
    if (field.getName().equals("ENDDATUM")) {
      return loHelper.enddate;
    }
    
    if (field.getName().equals("PROJECTNAME")) {
      return loHelper.name;
    }
    
    
    if (field.getName().equals("PROJECTID")) {
      // Returned as BigDecimal; the subreport constructor accepts any Number for this id.
      return new BigDecimal(loHelper.projectid.longValue());
    }
    
    if (field.getName().equals("Respons")) {
      return loHelper.username;
    }
    
    if (field.getName().equals("STARTDATUM")) {
      return loHelper.startdate;
    }
    
    return "BLA";
  }

  /**
   * Starts at -1 so the first next moves to row 0. It is never reset, so the rows can be walked
   * only once.
   */
  int count = -1;
  @Override
  public boolean next() throws JRException {
    count ++;
    if (count < data.size()) {
      return true;
    } 
    return false;
  }

  public static class POProjektstrukturmitKategorieundStatusHelper {
    public Date enddate;
    public Date startdate;
    public Long projectid;
    public String name = null;
    public String username = null;
    public List<POProjektstrukturmitKategorieundStatusHelperTask> tasks =  new Vector<POProjektstrukturmitKategorieundStatusHelperTask>();
  }
  
  public static class POProjektstrukturmitKategorieundStatusHelperTask {
    public String orderGroupName;
    public boolean printOrderGrouping;
    public Long parentID;
    public boolean printParentGrouping;
    public Float demand;
    public Date endDate;
    public Date startDate;
    public Long complete;
    public Long status;
    public String taskType;
    public String name;
    public Object idno;
    public Object parentName;
    public Long orderGroupid;
  }
  
}
