/*
 * Supplies the task rows of one project to a subreport. The constructor casts the main data source
 * and fetches that project's helper by id. next walks the helper's task list and sets the current
 * task, and getFieldValue formats fields of that task, indenting names by grouping depth.
 * setProperties does nothing, so all input comes through the constructor.
 */
package reporttemplates.datasource.efs;

import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.dataObject.POStatusMapper;
import de.eltevio.planout.poServer.report.jasper.data.interfaces.POReportDataSource;

import java.util.Map;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

public class POProjektstrukturmitKategorieundStatusSubreport implements POReportDataSource {

  /**
   * The helper shared with the main data source; its task list is read in place.
   */
  private POProjektstrukturmitKategorieundStatus.POProjektstrukturmitKategorieundStatusHelper data = null;
  private POProjektstrukturmitKategorieundStatus.POProjektstrukturmitKategorieundStatusHelperTask currentTask = null;
 
  private int count = -1;
  /**
   * plProjectFk may be any Number, such as the BigDecimal returned for the main report's PROJECTID
   * field.
   */
  public POProjektstrukturmitKategorieundStatusSubreport(Object poMainDataSource, Object plProjectFk) {
    data = ((POProjektstrukturmitKategorieundStatus)poMainDataSource).getHelperByProjectID(((Number)plProjectFk).longValue());
  }
  
  @Override
  public void setProperties(Map<String, Object> poProper) {
  }

  @Override
  public Object getFieldValue(JRField field) throws JRException {
    
    if (field.getName().equals("ENDDATE")) {
      return currentTask.endDate;
    }
    
    if (field.getName().equals("TASKTYPE")) {
      return currentTask.taskType;
    }
    
    if (field.getName().equals("SHORTNAME")) {
      // Indents six spaces when both order and parent grouping apply, two when only one applies,
      // and none otherwise.
      if(currentTask.printOrderGrouping && currentTask.printParentGrouping)
      {
    	  return "      " + currentTask.name;
      }else if(currentTask.printOrderGrouping)
      {
    	  return "  "+ currentTask.name;
      }else if(currentTask.printParentGrouping)
      {
    	  return "  "+ currentTask.name;
      }else{ return currentTask.name;}
    }
    
    if (field.getName().equals("STATUS")) {
      POStatusMapper mapper = JPOInterface.getInstance().getAppExtension().getStatusMapping();
      // The stored status number is mapped to an internal status through the application's status
      // mapping, then to its display text.
      return mapper.getStausText(mapper.getInternalStatus(currentTask.status.longValue()));
    }
    
    if (field.getName().equals("COMPLETE")) {
      // For example, 75 is shown as "75 % ".
      return currentTask.complete+" % ";
    }
    
    if (field.getName().equals("STARTDATE")) {
      return currentTask.startDate;
    }
    if (field.getName().equals("IDNR")) {
    	return currentTask.idno;
      }
    if (field.getName().equals("DEMAND")) {
    	// Shows the truncated two-decimal value, for example "12.34".
    	return String.valueOf(currentTask.demand);
      }
    if (field.getName().equals("PARENT_NAME")) {
    	// Parent names get four spaces of indent for both groupings, one for either alone, and
    	// none otherwise, keeping them to the left of the task names.
    	if(currentTask.printOrderGrouping && currentTask.printParentGrouping)
        {
      	  return "    " + currentTask.parentName;
        }else if(currentTask.printOrderGrouping)
        {
      	  return " " + currentTask.parentName;
        }else if(currentTask.printParentGrouping)
        {
      	  return " " + currentTask.parentName;
        }else return currentTask.parentName ;
      }
    if (field.getName().equals("PARENT_GROUP_PRINT")) {
    	return currentTask.printParentGrouping;
    }
    if (field.getName().equals("PARENT_GROUP_ID")) {
    	return currentTask.parentID;
    }
    if (field.getName().equals("ORDER_NAME")) {
    	return currentTask.orderGroupName;
    }
    if (field.getName().equals("ORDER_GROUP_PRINT")) {
    	return currentTask.printOrderGrouping;
    }
    if (field.getName().equals("ORDER_GROUP_ID")) {
    	return currentTask.orderGroupid;
    }
    return "sdf";
  }

  @Override
  public boolean next() throws JRException {
    count++;
    // currentTask keeps the last task returned once the list is exhausted, and count is never
    // reset.
    if (count < data.tasks.size()) {
      currentTask = data.tasks.get(count);
      return true;
    }
    return false;
  }

}
