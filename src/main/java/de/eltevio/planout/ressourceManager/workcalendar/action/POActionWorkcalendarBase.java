/*
 * Base for Swing actions on the work calendar tree. It passes the identifier, name and icon to
 * POIdentifiedAction and keeps an optional tree reference. It gives subclasses two lookups:
 * getCalendarDelegate fetches the calendar manager through the JPOInterface singleton's bean
 * access, and getSelction reads the selected user object from the resource manager frame's work
 * calendar tree when that frame exists.
 */
package de.eltevio.planout.ressourceManager.workcalendar.action;

import de.eltevio.common.JOCErrorHandler;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.dataObject.POIdentifier;
import de.eltevio.planout.common.gui.POIdentifiedAction;
import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.planout.ressourceManager.gui.PORessourceManagerFrame;
import de.eltevio.planout.ressourceManager.workcalendar.POWorkcalendarTree;
import de.eltevio.server.calendarmanager.IPOCalendarManager;

import javax.swing.Icon;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An instance of this class is able to implement an action for
 * an workcalendar tree
 *
 */
public abstract class POActionWorkcalendarBase extends POIdentifiedAction
{
  
	private static final Logger LOG = LoggerFactory.getLogger(POActionWorkcalendarBase.class);

	/**
	 * Set only by the four-argument constructor; it stays null when the three-argument constructor
	 * is used.
	 */
	protected POWorkcalendarTree			moTree;
	
	/**
	 * @param poIdent
	 * @param pstrName
	 * @param poIcon
	 * @param poTree
	 */
	public POActionWorkcalendarBase(POIdentifier poIdent, String pstrName, Icon poIcon, POWorkcalendarTree poTree)
	{
		super(poIdent, pstrName, poIcon);
		moTree = poTree;
	}

	/**
	 * @param poIdent
	 * @param pstrName
	 * @param poIcon
	 */
	public POActionWorkcalendarBase(POIdentifier poIdent, String pstrName, Icon poIcon)
	{
		super(poIdent, pstrName, poIcon);
	}

	/**
	 * @return IPOCalendarManager-Instanz
	 */
	public IPOCalendarManager getCalendarDelegate()
	{
		// On any failure the error is logged and shown to the user as two concatenated message
		// texts wrapping the cause, and null is returned, so callers must check for null.
		try
		{
			return JPOInterface.getInstance().getBeanAccess().getCalendarManager();
		}
		catch(Exception ex)
		{
			LOG.error("Unexpected error", ex);
			JOCErrorHandler.displayException(new Exception(JPOMessages.getString("POActionWorkcalendarBase.Es_konnnte_keine") + JPOMessages.getString("POActionWorkcalendarBase.Verb_zu_PO_Srv"), ex));
		}
		return null;
	}

	/**
	 * Liefert das selektierte Element
	 * @return Element
	 */
	protected Object getSelction()
	{
		// When no frame instance exists the result is Boolean false, not null or a tree node.
		if (PORessourceManagerFrame.existsInstance())
		{
			return PORessourceManagerFrame.getInstance().getWorkCalendarInstance().getTree().getSelectetUserObject();
		}

		return false;
	}

}
