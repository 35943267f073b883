/*
 * Keeps a single shared table of characteristic bar definitions, read from the database interface,
 * and routes every change through it. getInstance creates the object and loads the table, and
 * setFrame must then attach the frame before any change method is called. Each change method first
 * writes the bar through JPODataInterface. On failure it logs, shows a dialog and returns without
 * touching the table or the frame. On success it updates the table where needed and asks the frame
 * to refresh either the whole list or the one bar's attributes.
 */
package de.eltevio.planout.cbManager;

import de.eltevio.common.JOCErrorHandler;
import de.eltevio.planout.cbManager.gui.POCBManagerFrame;
import de.eltevio.planout.common.DB.JPODataInterface;
import de.eltevio.planout.common.DB.JPOGetDBInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.dataObject.POCharacteristicBar;
import de.eltevio.planout.common.language.JPOMessages;

import java.util.Hashtable;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class POCBManager {
	private static final Logger LOG =
			LoggerFactory.getLogger(POCBManager.class);

	/**
	 * This is created lazily. It holds null until a load succeeds.
	 */
	private static POCBManager moInstance = null;
	protected Hashtable mCBDefs = null;
	protected POCBManagerFrame mCBFrame = null;

	private POCBManager() {			

	}

	public static POCBManager getInstance() {
		if (moInstance==null) {
			POCBManager loInstance = new POCBManager();
			// If the first read fails, the error is shown and null is returned,
			// so callers must check for null. The next call tries again.
			try {
				loInstance.readAllData();
				moInstance = loInstance;
			} catch (Exception e) {
				LOG.error("Unexpected error",e);
				JOCErrorHandler.showMessageDialog(null, e.getLocalizedMessage(),
				       JPOMessages.getString("l_Fehler"), JOptionPane.ERROR_MESSAGE);
			}
		}
		return moInstance;
	}

	public void setFrame(POCBManagerFrame poFrame) {
		mCBFrame = poFrame;
	}

	/**
	 * This replaces the whole table with what the database returns. Local entries are not merged
	 * in.
	 */
	public void readAllData() throws Exception {
		JPODataInterface loDB = JPOGetDBInterface.getDBInstance();
		mCBDefs = loDB.readCharacteristicBarDef();
	}

	public Hashtable getCBDefs() {
		return mCBDefs;
	}

	/**
	 * The bar is saved before it enters the table, so a failed write leaves the cache exactly as
	 * the database has it.
	 */
	public void newCB(POCharacteristicBar poCB) {
		try {
			JPODataInterface loDB = JPOGetDBInterface.getDBInstance();
			loDB.writeCharacteristicBarDef(poCB);
		} catch (Exception e) {
			String lstrTemp;
			lstrTemp = JPOMessages.getString("p_cbman_cbman_writeerror")+e.getLocalizedMessage();
			LOG.error(lstrTemp);
			JOCErrorHandler.showMessageDialog(JPOInterface.getInstance().getActiveFrame(),lstrTemp,JOptionPane.ERROR_MESSAGE);
			return;
		}
		mCBDefs.put(poCB.getCBDefID(), poCB);
		// mCBFrame must already have been set through setFrame.
		mCBFrame.refreshCBData(mCBDefs);
	}

	public void deleteCB(POCharacteristicBar poCB) {
		try {
			JPODataInterface loDB = JPOGetDBInterface.getDBInstance();
			loDB.deleteCharacteristicBarDef(poCB);
		} catch (Exception e) {
			String lstrTemp;
			lstrTemp = JPOMessages.getString("p_cbman_cbman_writeerror")+e.getLocalizedMessage();
			LOG.error(lstrTemp);
			JOCErrorHandler.showMessageDialog(JPOInterface.getInstance().getActiveFrame(),lstrTemp,JOptionPane.ERROR_MESSAGE);
			return;
		}
		// The removal key is a Long, so entries are matched only if they were stored under Long
		// keys.
		mCBDefs.remove(Long.valueOf(poCB.getCBDefID()));
		mCBFrame.refreshCBData(mCBDefs);
	}

	/**
	 * Only the database is written here. The table is passed on unchanged, so the frame sees what
	 * the entry for this ID already holds.
	 */
	public void changeCB(POCharacteristicBar poCB) {
		try {
			JPODataInterface loDB = JPOGetDBInterface.getDBInstance();
			loDB.writeCharacteristicBarDef(poCB);
		} catch (Exception e) {
			String lstrTemp;
			lstrTemp = JPOMessages.getString("p_cbman_cbman_writeerror")+e.getLocalizedMessage();
			LOG.error(lstrTemp);
			JOCErrorHandler.showMessageDialog(JPOInterface.getInstance().getActiveFrame(),lstrTemp,JOptionPane.ERROR_MESSAGE);
			return;
		}
		mCBFrame.refreshCBData(mCBDefs);
	}

	/**
	 * The attribute methods all persist the whole bar definition and then refresh only that bar's
	 * attribute view, not the list.
	 */
	public void addCBAtt(POCharacteristicBar poCB) {
		try {
			JPODataInterface loDB = JPOGetDBInterface.getDBInstance();
			loDB.writeCharacteristicBarDef(poCB);
		} catch (Exception e) {
			String lstrTemp;
			lstrTemp = JPOMessages.getString("p_cbman_cbman_writeerror")+e.getLocalizedMessage();
			LOG.error(lstrTemp);
			JOCErrorHandler.showMessageDialog(JPOInterface.getInstance().getActiveFrame(),lstrTemp,JOptionPane.ERROR_MESSAGE);
			return;
		}
		mCBFrame.refreshCBAttData(poCB);
	}

	public void removeCBAtt(POCharacteristicBar poCB) {
		try {
			JPODataInterface loDB = JPOGetDBInterface.getDBInstance();
			loDB.writeCharacteristicBarDef(poCB);
		} catch (Exception e) {
			String lstrTemp;
			lstrTemp = JPOMessages.getString("p_cbman_cbman_writeerror")+e.getLocalizedMessage();
			LOG.error(lstrTemp);
			JOCErrorHandler.showMessageDialog(JPOInterface.getInstance().getActiveFrame(),lstrTemp,JOptionPane.ERROR_MESSAGE);
			return;
		}
		mCBFrame.refreshCBAttData(poCB);
	}

	public void changeCBAtt(POCharacteristicBar poCB) {
		try {
			JPODataInterface loDB = JPOGetDBInterface.getDBInstance();
			loDB.writeCharacteristicBarDef(poCB);
		} catch (Exception e) {
			String lstrTemp;
			lstrTemp = JPOMessages.getString("p_cbman_cbman_writeerror")+e.getLocalizedMessage();
			LOG.error(lstrTemp);
			JOCErrorHandler.showMessageDialog(JPOInterface.getInstance().getActiveFrame(),lstrTemp,JOptionPane.ERROR_MESSAGE);
			return;
		}
		mCBFrame.refreshCBAttData(poCB);
	}

}// POCBManager
