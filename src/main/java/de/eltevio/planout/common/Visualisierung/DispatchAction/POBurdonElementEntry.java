/*
 * A Gantt bar for a task in a burdon element diagram. It handles painting, role-based drag rules,
 * selection sync with the project tree, and tooltip text. paintIt sizes the bar from the table row
 * height and then lets the base class draw it. After that it adds a colored frame for lock or
 * dirty state and draws a label, either inside the bar or to its right. The label text is cached
 * per frame label type, and all entries share one static HTML label renderer. Drag permissions
 * combine the active role's constraints, the diagram's default drag mode, and the project lock
 * held by other clients.
 */
package de.eltevio.planout.common.Visualisierung.DispatchAction;

import com.dlsc.djt.gantt.DjtDiagram;

import de.eltevio.common.gui.OCDateInputField;
import de.eltevio.planout.common.Visualisierung.JPODjtActivityEntry;
import de.eltevio.planout.common.Visualisierung.JPOGanttProcess;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.Listeners.POBurdonElementPopup;
import de.eltevio.planout.common.Visualisierung.POBurdonElementDiagram;
import de.eltevio.planout.common.Visualisierung.POBurdonElementSheet;
import de.eltevio.planout.common.Visualisierung.POLockManagerClient;
import de.eltevio.planout.common.Visualisierung.POProcessAdapter;
import de.eltevio.planout.common.dataObject.IPORole;
import de.eltevio.planout.common.dataObject.POGUIComponentProperties;
import de.eltevio.planout.common.gui.PODrawLabel;
import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.planout.po2.dataObject.PO2Task;
import de.eltevio.planout.po2.planning.PO2PlanningViewerApplication;
import de.eltevio.planout.python.userexit.BurdonElementCreateAnnotationText;
import de.eltevio.planout.python.userexit.BurdonElementCreateText;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.util.Calendar;
import java.util.Vector;

public class POBurdonElementEntry extends JPODjtActivityEntry {
	public String mstrEntryName = null;
	/**
	 * Fetched once when the entry is built and used by paintIt; isDraggable looks the lock manager
	 * up again on every call.
	 */
	private POLockManagerClient lockManagerClient = JPOInterface.getInstance().getBeanAccess().getLockManagetClient();
	private Boolean mIntersecs = false;
	
	/**
	 * Shared by every entry, which is why paintEntityLabel sets its font and color before each
	 * use.
	 */
	private static final PODrawLabel HTML_LABEL = new PODrawLabel();
	private String cachedEntityText;
	/**
	 * Short.MIN_VALUE means nothing is cached yet; the cache is only refreshed when the frame's
	 * label type changes, not when task data changes.
	 */
	private short cachedEntityTextLabelType = Short.MIN_VALUE;

	
	/**
	 * Returns null because the bar's text is drawn by paintIt instead.
	 */
	@Override
	public String getLabel() { return null;}

	public POBurdonElementEntry() {
		this.entryHeightAuto = true;
		setSelectable(true);
		setPopupMenu(new POBurdonElementPopup(this));
	}

	public void setIntersecs(Boolean pb) {
		mIntersecs = pb;
	}

	public Boolean getIntersecs() {
		return mIntersecs;
	}

	/**
	 * The result is false only when the base check refuses, drag direction is 1 and an active role
	 * disables resource assignment; every other case returns true.
	 */
	@Override
	protected boolean checkMoveEnabled() {
		IPORole loRole = JPOInterface.getInstance().getActRole();
		boolean horizontalMove = super.checkMoveEnabled();
		if (!horizontalMove && getDragDirection() == 1) {
			if (loRole == null) {
				return true;
			}
			POGUIComponentProperties roleConstraintResourceAssign = loRole.getRoleConstraintsOrEmptyOne("Projektplanung.Aktionen.Ressourcenzuordnung");
			return roleConstraintResourceAssign.isEnabled();
		}
		return true;
	}

	
	@Override
	public Vector getRelations() {
		return super.getRelations();
	}

	
	@Override
	public JPOGanttProcess getDataObject() {
		return super.getDataObject();
	}

	public String getEntryName() {
		return mstrEntryName;
	}

	@Override
	protected void entry_mouseClicked(MouseEvent a_e) {
		POBurdonElementSheet sheet = (POBurdonElementSheet) getGanttChart().getSheet();

		// Shift-click adds to the current selection, and a plain click replaces it; either way the
		// task is then selected in the project tree.
		if (!a_e.isShiftDown()) {
			sheet.deselectAllEntries();
		}

		select();

		sheet.getProjectTreeAction().selectTask((PO2Task)moData);
	}

	@Override
	public void processMouseMotionEvent(MouseEvent e) {
		try {
			final int type = e.getID();
		    // Diagram reordering is switched off while a bar is dragged; the finally block makes
		    // sure the base class still gets the event if the sheet lookup throws.
		    if ( type == MouseEvent.MOUSE_DRAGGED) {
				POBurdonElementSheet sh = (POBurdonElementSheet) getDiagramPanel().getGanttChart().getSheet();
				sh.getDirector().diagReorderEnabled(false);
			}

		} finally {
			super.processMouseMotionEvent(e);
		}
	}

	@Override
	public void setDataObject(JPOGanttProcess poTask) {

		super.setDataObject(poTask);
		// Text from the Python user exit is used first; a null or empty result falls back to the
		// task name.
		String lstrText = new BurdonElementCreateText().getText(this.moData.getPyWrapper());
		if (null == lstrText || lstrText.length() == 0) {
			lstrText = this.moData.getName();
		}

		mstrEntryName = lstrText;
	}
	
	
	/**
	 * Always 3 in the planning viewer application or when no default drag mode is set. For
	 * example, mode 0 with move allowed gives 0, mode 1 with reassignment allowed gives 1, and
	 * mode 0 with move denied gives 3. As a side effect, it also updates the resizable flag from
	 * the role's resize constraint, or sets it to true when there is no role.
	 */
	@Override
	public int getDragDirection() {
		if (! (JPOInterface.getInstance() instanceof PO2PlanningViewerApplication) ) {
			IPORole actRole = JPOInterface.getInstance().getActRole();
			boolean reassignAllowed = true, moveAllowed = true;

			if (actRole != null) {
				POGUIComponentProperties roleConstraintResourceAssign = actRole.getRoleConstraintsOrEmptyOne("Projektplanung.Aktionen.Ressourcenzuordnung");
				reassignAllowed = roleConstraintResourceAssign.isEnabled();
				
				POGUIComponentProperties roleConstraintMove = actRole.getRoleConstraintsOrEmptyOne("Projektplanung.Aktionen.Vorgang verschieben");
				moveAllowed = roleConstraintMove.isEnabled();
				
				POGUIComponentProperties resize = actRole.getRoleConstraintsOrEmptyOne("Projektplanung.Aktionen.Vorgang verlängern/verkürzen");
				setResizable(resize.isEnabled());
				
			}
			else {
				setResizable(true);
			}

			Integer defaultEntityDragMode = getDiagramPanel().getDefaultEntityDragMode();
			if (defaultEntityDragMode != null) {
				if (moveAllowed && defaultEntityDragMode.intValue() == 0) {
					return 0;
				} else if (reassignAllowed && defaultEntityDragMode.intValue() == 1) {
					return 1;
				}
			}
		}
		return 3;
	}
	
	
	
	@Override
	public boolean isDraggable() {
		boolean draggable = super.isDraggable();
		POLockManagerClient lockManager = JPOInterface.getInstance().getBeanAccess().getLockManagetClient();
		// A bar is draggable only when the base class allows it and no other client holds the lock
		// on the task's project.
		boolean lockedByOtherClient = lockManager.isLockedByOtherClient((short) 10, getDataObject().getProjectRef().getID());
		return draggable && !lockedByOtherClient;
	}

	
	/**
	 * For example, a row height of 30 gives a bar height of 18; with no chart or table, the height
	 * is 20.
	 */
	private int calculateHeightDependOnRowHeight() {
		if (getGanttChart()!=null && getGanttChart().getTable()!=null) {
			return (int) (getGanttChart().getTable().getRowHeight()*0.6f);
		}
		return 20;
	}

	private String getEntityText() {
		POBurdonElementSheet sheet = (POBurdonElementSheet) getGanttChart().getSheet();
		final short labelType = sheet.getFrame().getFrameLabelType();
		if (this.cachedEntityText != null && this.cachedEntityTextLabelType == labelType) {
			return this.cachedEntityText;
		}
		final String ret = ((PO2Task) getDataObject()).getEntryLable(sheet.getFrame());
		// A null label is cached as an empty string, so the lookup is not repeated for the same
		// label type.
		this.cachedEntityText = ret != null ? ret : "";
		this.cachedEntityTextLabelType = labelType;
		return this.cachedEntityText;
	}

	private static String plainLabelForMetrics(String label) {
		return PODrawLabel.stripTags(label);
	}

	private void paintEntityLabel(final Graphics g, final String text, final int textX, final int baselineY, final Color color) {
		final Font font = new Font("Helvetica", Font.PLAIN, 10);
		g.setFont(font);
		// Any text containing "<html>" goes through the HTML renderer; other text is drawn
		// directly, with null drawn as empty.
		if (text != null && text.indexOf("<html>") >= 0) {
			HTML_LABEL.setFont(font);
			HTML_LABEL.setForeground(color);
			HTML_LABEL.paintHtmlString(g, text, textX, baselineY);
		} else {
			g.setColor(color);
			g.drawString(text != null ? text: "", textX, baselineY);
		}
	}

	
	@Override
	protected void paintIt(Graphics g, int x, int y, int w, int h, boolean highlight) {
		Graphics2D g2 = (Graphics2D) g;

		// Recomputed before the base paint so the bar follows the current row height.
		entryHeight = calculateHeightDependOnRowHeight();
		super.paintIt(g,x,y,w,h,highlight);
		
		boolean lockedByThis = lockManagerClient.isLockedByThisClient((short) 10, getDataObject().getProjectRef().getID());
		boolean lockedByOther = lockManagerClient.isLockedByOtherClient((short) 10, getDataObject().getProjectRef().getID());
		boolean dirty = getDataObject().getProjectRef().isDirty();
		if (lockedByThis || lockedByOther || dirty) {

			// Own lock wins over another client's lock, which wins over unsaved changes: green,
			// red, then amber.
			Color color = lockedByThis ? Color.green : (lockedByOther ? Color.red : new Color(255, 193, 37));

			g.setColor(color);
			g2.setStroke(new BasicStroke(2f));

			// For example, h=30 and entryHeight=18 give y2=y+5, and a 20 px tall frame then sits
			// one pixel outside the bar on each side.
			int y2 = y + (h - entryHeight) / 2 - 1;
			g.drawRect(x - 1, y2, w + 1, entryHeight + 2);
		}
		
		POBurdonElementSheet loSheet = (POBurdonElementSheet) getGanttChart().getSheet();
		// Label type 0 means no label is drawn.
		if (loSheet.getFrame().getFrameLabelType() != 0) {
			String text = getEntityText();
			if (loSheet.getLabelPaintType().equals("IN")) {
				int liWidth = getWidth();
				Color loCo = getBackground();
				// Inverting each channel keeps the text visible on the bar, e.g. a background of
				// (255,193,37) gives text color (0,62,218).
				Color xor = new Color(loCo.getRed() ^ 255, loCo.getGreen() ^ 255, loCo.getBlue() ^ 255);
				Shape oldClip = g.getClip();
				int liRealX = x;
				int liRealY = y + h / 2 - entryHeight / 2;
				int liRealWidth = liWidth;
				int liRealHeight = entryHeight;
				// Clipped to the bar so long text inside it is cut at the bar's edges; the old
				// clip is restored afterwards.
				g.setClip(liRealX, liRealY, liRealWidth, liRealHeight);
				
				paintEntityLabel(g, text, x + 2, y + h / 2 + 5, xor);
				
				g.setClip(oldClip);
			} else {

				long su = this.getStartUnit();
				long eu = this.getEndUnit();

				int timeLineStart = this.timeLine.getTimeUnitStart(su);
				int timeLineEnd = this.timeLine.getTimeUnitEnd(eu);

				// Labels drawn beside the bar are skipped when the painted area falls outside the
				// bar's own time-unit span.
				if (x > timeLineEnd || x + w < timeLineStart) {
					return;
				}

				paintEntityLabel(g, text, x + w + 2, y + h / 2 + 4, Color.black);
			}
		}
	}

	
	/**
	 * Estimates where the drawn label ends: the text width plus 60 px is added to the pixel start
	 * of the end time unit and converted back to a time. For example, a 40 px label with the unit
	 * starting at 500 gives the time at pixel 600. Falls back to the plain end time when metrics
	 * or the timeline are missing.
	 */
	public long getEndTimeAffectedByLabelPrint() {
		FontMetrics loFm = getFontMetrics(new Font("Helvetica", Font.PLAIN, 10));
		if (null != loFm) {
			String label = plainLabelForMetrics(getEntityText());
			if (null != label) {
				long llWidth = loFm.stringWidth(label) + 60;
				if (null != getTimeLine()) {
					int liX = getTimeLine().getTimeUnitStart(getTimeLine().getTimeUnit(getEndTime()));
					Calendar cal = getTimeLine().getExactTimeAt((int) (liX + llWidth));
					return cal.getTimeInMillis();
				}
			}
		}
		return getEndTimeAsLong();
	}

	@Override
	public String getAnnotation() {
		POProcessAdapter loProc = (POProcessAdapter) getDataObject();
		BurdonElementCreateAnnotationText loExit = new BurdonElementCreateAnnotationText();
		// A non-empty annotation from the user exit takes precedence over the built-in project,
		// task, dates and comment text.
		String lstrAnno = loExit.getAnnotation(loProc.getPyWrapper());
		if (null == lstrAnno || lstrAnno.length() == 0) {
			StringBuffer loBuff = new StringBuffer();

			loBuff.append("Projekt: " + loProc.getProjectRef().getName() + "\n");
			loBuff.append("Vorgang: " + loProc.getName() + "\n");
			loBuff.append("Von: " + OCDateInputField.getGUIFormat().format(loProc.getStartDateAsDate()) + "\n");
			loBuff.append("Bis: " + OCDateInputField.getGUIFormat().format(loProc.getEndDateAsDate()) + "\n");
			if (loProc.getComment() != null && loProc.getComment().length() > 0) {
				loBuff.append(JPOMessages.getString("POBurdonElementEntry.comment") + loProc.getComment());
			}
			lstrAnno = loBuff.toString();

		}
		return lstrAnno;
	}
	
	@Override
	public boolean acceptVerticalDrag(int newRow) {
		if (null!= getDiagramPanel()) {
			DjtDiagram diag = getDiagram().getSheet().getDiagramAt(newRow);
			if (null!= diag && diag instanceof POBurdonElementDiagram) {
				if (getDiagram()!= null && getDiagram() instanceof POBurdonElementDiagram) {
					return true;
				}
			}
		}
		return false;
	}
	
}
