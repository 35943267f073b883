/*
 * Supplies a read-only table column with the quantity dimension of a task. getEditorValue returns
 * getQuantityDimension for PO2Task objects and an empty string for anything else. isEditable
 * always returns false, and writeDataToDataObject and initComponent do nothing.
 */
package de.eltevio.planout.common.beans;

import de.eltevio.planout.common.Visualisierung.JPODjtDataDiagram;
import de.eltevio.planout.po2.dataObject.PO2Task;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class POTableInputAmountUnit extends PODjtTextField implements IPOTableCategoryEditor {

  private static final Logger LOG = LoggerFactory.getLogger(POTableInputAmountUnit.class);

  /**
   * Liefert true zurueck, wenn die Komponente editierbar ist<br>
   * @param poDataObject Dateobjekt (IPOIdentification), um dessen Daten es geht
   */
  public boolean isEditable(Object poDataObject) {
    // No object is editable in this column.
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
      return loProc.getQuantityDimension();
    }

    // Unlike POTableInputAmount, projects get an empty cell here too, as do null and other
    // objects.
    return ""; //$NON-NLS-1$
  }

  /**
   * Übergibt das anzuzeigende Objekt und die Spaltendefinition<br>
   * @param poObject Dateobjekt (IPOIdentification), um dessen Daten es geht
   */
  public void initComponent(Object[] poObject) {
  }


}
