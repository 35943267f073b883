/*
 * Supplies a read-only table column with the quantity of a task or project. getEditorValue returns
 * getQuantity for PO2Task and PO2Project objects and an empty string for anything else, including
 * null. isEditable always returns false, and writeDataToDataObject and initComponent do nothing.
 */
package de.eltevio.planout.common.beans;

import de.eltevio.planout.common.Visualisierung.JPODjtDataDiagram;
import de.eltevio.planout.po2.dataObject.PO2Project;
import de.eltevio.planout.po2.dataObject.PO2Task;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class POTableInputAmount extends PODjtTextField implements IPOTableCategoryEditor {

  private static final Logger LOG = LoggerFactory.getLogger(POTableInputAmount.class);


  /*-------------------------------------------------
   Methoden für die Kategorie-Darstellung
  ---------------------------------------------------*/

  /**
   * Liefert true zurueck, wenn die Komponente editierbar ist<br>
   * @param poDataObject Dateobjekt (IPOIdentification), um dessen Daten es geht
   */
  public boolean isEditable(Object poDataObject) {
    // Every object is read-only here, whatever the argument.
    return false;
  }

  /**
   * Aufruf mit ggf. geänderten Daten aus dem Diagramm<br>
   * @param poDiagram Das Diagramm aus dem die Komponente die Daten abholen kann.
   * @param poValue Der geänderte Inhalt entweder als String oder als long<br>
   */
  public void writeDataToDataObject(JPODjtDataDiagram poDiagram, Object poValue) {
  }

  /**
   * Liefert den anzuzeigenden Inhalt zurueck<br>
   * @param poDataObject Dateobjekt (IPOIdentification), um dessen Daten es geht
   * @return Der Inhalt als String oder als long
   */
  public Object getEditorValue(Object poDataObject) {
    if( poDataObject instanceof PO2Task ){
      PO2Task loProc = (PO2Task)poDataObject;
      // Tasks are checked before projects; the quantity is returned as is, for the table to
      // render.
      return loProc.getQuantity();
    }
    else if( poDataObject instanceof PO2Project ){
      PO2Project loProc = (PO2Project)poDataObject;
      return loProc.getQuantity();
    }

    // Null and unsupported objects fall through to an empty cell.
    return ""; //$NON-NLS-1$
  }

  /**
   * Übergibt das anzuzeigende Objekt und die Spaltendefinition<br>
   * @param poObject Dateobjekt (IPOIdentification), um dessen Daten es geht
   */
  public void initComponent(Object[] poObject) {
  }

}
