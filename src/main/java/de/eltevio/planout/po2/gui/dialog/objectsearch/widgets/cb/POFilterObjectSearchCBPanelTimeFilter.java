/*
 * Filters customer box search results by a time attribute, using the picker's time formatted as
 * HH:mm:ss as the filter value. A time of 00:00:00 switches the filter off, so accept then passes
 * everything. Otherwise accept keeps only a POProjectSearchShortInfo whose box has an attribute
 * with the same definition ID as attdef and a value equal to that formatted time. Every picker
 * change calls fireFilterValueChanged; setValue and resetFilter move the picker.
 */
package de.eltevio.planout.po2.gui.dialog.objectsearch.widgets.cb;

import de.eltevio.common.gui.OCTimePicker;
import de.eltevio.common.util.filter.OCAbstractGuiFilter;
import de.eltevio.planout.po2.dataObject.PO2CharacteristicAttribute;
import de.eltevio.planout.po2.dataObject.PO2CharacteristicAttributeDef;
import de.eltevio.server.search.POProjectSearchShortInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import javax.swing.JComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Klasse fuer Filter auf die Zeit-Attribute der Customer Boxen
 *
 */
public class POFilterObjectSearchCBPanelTimeFilter extends OCAbstractGuiFilter{
	private PO2CharacteristicAttributeDef attdef = null;
	private OCTimePicker picker = new OCTimePicker (0, 0, 0);
	
	public POFilterObjectSearchCBPanelTimeFilter(PO2CharacteristicAttributeDef def){
		super();
		this.attdef = def;
		this.picker.addChangeListener (loEvent -> fireFilterValueChanged ());
	}
	
	private static final Logger LOG = LoggerFactory.getLogger (POFilterObjectSearchCBPanelTimeFilter.class);
	
	@Override
	public boolean accept(Object poValue) {
		
		//prescan: Ist der Wert 0:00:00 => kein Filter gesetzt
		if(!isFilterInUse())
			return true;
		
		if(poValue instanceof POProjectSearchShortInfo){
			POProjectSearchShortInfo loInfo = (POProjectSearchShortInfo)poValue;
			// Checke, ob in der Vorgegebenen CB die Attribute vorhanden sind
			
			for( PO2CharacteristicAttribute loAtt : loInfo.getCB().getAttributes()){
				// The match needs the same definition ID and an exact string: a stored "08:30:00"
				// matches a picker time of 8:30:00, but "8:30" does not.
				if ((loAtt != null) && (loAtt.getAttDef() != null) && (this.attdef != null) && (loAtt.getValue() != null)
						&& (loAtt.getAttDef().getID() == this.attdef.getID())
						&& (loAtt.getValue().equals(new SimpleDateFormat("HH:mm:ss").format(this.picker.getTime())))) {
							return true;
						}
			}
		}
		// Values that are not POProjectSearchShortInfo, and boxes without a matching attribute,
		// are rejected.
		return false;
	}

	@Override
	public JComponent getGUIComponent() {
		return this.picker;
	}

	@Override
	public String getValue() {
		return new SimpleDateFormat("HH:mm:ss").format(this.picker.getTime());
	}

	@Override
	public void setValue(String value) {
		try {
			this.picker.setTime(new SimpleDateFormat("HH:mm:ss").parse(value));
		} catch (ParseException e) {
			// An unparsable string is only logged, and the picker keeps its previous time.
			LOG.error("Unexpected error", e);
		}
	}

	@Override
	public String getLabel() {
		if(this.attdef != null)
			return this.attdef.getShortName();
		return null;
	}

	@Override
	public void resetFilter() {
		this.picker.setTime(0, 0, 0);
	}

	@Override
	public boolean isFilterInUse() {
		// Because of this, resetFilter's 0:00:00 also switches the filter off.
		return !getValue().equals("00:00:00");
	}
}
