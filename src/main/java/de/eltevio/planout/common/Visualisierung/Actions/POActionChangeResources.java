/*
 * Starts the resource exchange for a single Gantt process and then refreshes the dependent
 * resource sheet. actionPerformed finds the process and its diagram from the context diagram, the
 * first selected diagram, or the project adapter of a POUniSheet. It then queues
 * PODispChangeResources, with this action registered as both success and fail listener. Either
 * outcome calls refreshResourceSheet, which adds the process's resources to the dependent resource
 * sheet and redraws its diagrams. The loTask field carries the process from actionPerformed to
 * those callbacks.
 */
package de.eltevio.planout.common.Visualisierung.Actions;

import com.dlsc.djt.gantt.DjtDiagram;
import com.dlsc.djt.gantt.DjtSheet;

import de.eltevio.common.dispatcher.OCFailEvent;
import de.eltevio.common.dispatcher.OCFailListener;
import de.eltevio.common.dispatcher.OCSuccessListener;
import de.eltevio.planout.POResourceLoader;
import de.eltevio.planout.common.Visualisierung.DispatchAction.PODispChangeResources;
import de.eltevio.planout.common.Visualisierung.JPODjtDataDiagram;
import de.eltevio.planout.common.Visualisierung.JPODjtFrame;
import de.eltevio.planout.common.Visualisierung.JPODjtResourceSheet;
import de.eltevio.planout.common.Visualisierung.JPODjtSheet;
import de.eltevio.planout.common.Visualisierung.JPOGanttProcess;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.POProcessAdapter;
import de.eltevio.planout.common.Visualisierung.POUniSheet;
import de.eltevio.planout.common.dataObject.POIdentifier;
import de.eltevio.planout.common.language.JPOMessages;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class POActionChangeResources extends POProjectAction implements
		OCSuccessListener, OCFailListener {
	private static final Logger LOG = LoggerFactory.getLogger(POActionChangeResources.class);

	/**
	 * Never reset. It keeps the last process queued, and the dispatcher callbacks read it after the
	 * exchange finishes.
	 */
	JPOGanttProcess loTask = null;
	private static ImageIcon mIcon = null;
	private static String mstrName = JPOMessages.getString("m_com_ACR_restauscher");
	
	static {
		mIcon = POResourceLoader.loadIcon("ressourcentauscher.png"); //$NON-NLS-1$
	}

	public POActionChangeResources(JPODjtFrame poFrame) {
		super(new POIdentifier("Projektplanung.Aktionen", "Ressourcentauscher"), poFrame, mIcon,
				mstrName);
		putValue(Action.MNEMONIC_KEY, KeyEvent.VK_T); // Mnemonikum
		// F12 with no modifiers, triggered on key press.
		putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0, false)); // Accelerator
		setToolTipText(JPOMessages.getString("str_com_ACR_openrestausch"));

	}

	@Override
	public void actionPerformed(ActionEvent parm1) {
		super.actionPerformed(parm1);

		PODispChangeResources loDisp = null;
		JPOGanttProcess loProc = null;
		// A context diagram from the event takes precedence. The process is taken from it only if
		// its data object is a JPOGanttProcess.
		JPODjtDataDiagram loDiag = isContextAction(parm1);
		if (loDiag != null) {
			if (loDiag.getDataObject() instanceof JPOGanttProcess) {
				loProc = (JPOGanttProcess) loDiag.getDataObject();
			}
		} else {
			if (getSheet() != null) {
				Vector loDiags = getSelectedDiagrams();
				if (null == loDiags || loDiags.size() == 0) {
					// Versuch über selektierte Vorgänge eine Aktion zu bekommen
					if(getSheet() instanceof POUniSheet){
						DjtDiagram loDiagTemp[] = new DjtDiagram[1];
						loProc = getProjectAdapter((POUniSheet) getSheet(), loDiagTemp);
						if (loDiagTemp[0] instanceof JPODjtDataDiagram) {
							// finde selektierte Vorgänge
							loDiag = (JPODjtDataDiagram) loDiagTemp[0];
						}
					}					
				} else {
					// Only the first selected diagram is considered.
					if (loDiags.get(0) instanceof JPODjtDataDiagram) {
						// finde selektierte Vorgänge
						loDiag = (JPODjtDataDiagram) loDiags.get(0);
						if (loDiag.getDataObject() instanceof JPOGanttProcess) {
							loProc = (JPOGanttProcess) loDiag.getDataObject();
						}
					}
				}
			}
		}
		// Nothing is queued unless both a process and a diagram were found; the action then ends
		// silently.
		if (null != loProc && null != loDiag) {
			loTask = loProc;
			loDisp = new PODispChangeResources(loTask, loDiag);
			loDisp.addFailListener(this);// lässt refreshResourceSheet bei Fehler ausführen
			loDisp.addSuccessListener(this); // lässt refreshResourceSheet bei Erfolg ausführen
			JPOInterface.getInstance().addTodoAction(loDisp, true);
			// alle weiteren Schritte übernimmt der Dispatcher
		}
	}

	@Override
	public void success(EventObject obj) {
		refreshResourceSheet();
	}

	/**
	 * Runs after success and after failure alike, so the resource sheet always shows the resulting
	 * assignment.
	 */
	private void refreshResourceSheet() {
		DjtSheet loSheet = getSheet();

		if (null != loSheet && null != loTask && loSheet instanceof JPODjtSheet) {
			// Verschaffe dir jetzt das ResourceDiagram Sheet
			JPODjtResourceSheet loResSheet = ((JPODjtSheet) loSheet).hasDependentResourceSheet();
			if (null != loResSheet) {
				try {
					// Only processes that are POProcessAdapter instances are added; other
					// JPOGanttProcess types leave the sheet untouched.
					if (loTask instanceof POProcessAdapter) {
						loResSheet.addResources((POProcessAdapter) loTask);
						loResSheet.refreshResourceDiagrams(null);
					}
				} catch (Exception e) {
					LOG.error("Unexpected error", e);
				}
			}
		}
	}

	@Override
	public void fail(OCFailEvent obj) {
		refreshResourceSheet();
	}

}
