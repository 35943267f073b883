/*
 * Models a dependency link between a predecessor and a successor Gantt process. It holds the link
 * type (end or start of one process to end or start of the other), the minimum-distance settings
 * and the read-only, new, deleted and multi-project flags. visualize turns the two processes'
 * diagram entries into a JPODjtRelation drawn between matching handles, and postVisualize drops
 * the cached entries so the next call fetches them again. The calculate methods turn process dates
 * plus the minimum distance into a dependent date through the application's work calendar, with a
 * separate work-day-number path when the distance unit is 3. hasMultiProjectConflict and
 * calculateConflict compare the forward result with the successor's actual dates.
 */
package de.eltevio.planout.common.Visualisierung;

import com.dlsc.djt.gantt.DjtDiagramEntry;
import com.dlsc.djt.gantt.DjtSheet;

import de.eltevio.planout.common.dataObject.IPOCharacteristicOwner;
import de.eltevio.planout.common.dataObject.IPORelation;
import de.eltevio.planout.common.dataObject.POWorkCalendar;
import de.eltevio.planout.common.dataObject.POWorkCalendarDay;
import de.eltevio.planout.common.exception.POExcWorkCalendarExceeded;
import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.planout.common.util.POLinkType;
import de.eltevio.planout.python.userexit.LinkHasConflict;

import java.util.Date;
import java.util.Vector;

import javax.swing.JPopupMenu;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JPOGanttRelation extends JPOInterfaceObject implements IPORelation, JIPOVisualObject {

	// Linktyp: 0 = Ende -> Start, 1 = Start -> Start, 2 = Ende -> Ende, 3 = Start -> Ende
	protected int m_nBeziehung;

	/**
	 * Minimum distance as stored. The rest-day calculations divide it by 1440 and use only the
	 * whole quotient, so in that mode it counts minutes. For example, 2000 gives 1 day.
	 */
	private long m_nMinz = 0L;

	/**
	 * Passed to the work calendar as the duration type. The calculate methods replace 0 with 2
	 * before using it.
	 */
	protected int mi_minzType = 0;

	/**
	 * Unit of the minimum distance. The value 3 switches both forward and backward end
	 * calculations to the rest-day methods.
	 */
	protected int mi_minzUnit = 1;

	/**
	 * Held as a long but set and read through int accessors, so getMinz_proz narrows it back to
	 * int.
	 */
	protected long m_nMinz_proz = 0;

	protected boolean m_bReadOnly = false;

	/**
	 * Diagram entries are cached here. visualize fills them lazily from the process objects and
	 * postVisualize resets them.
	 */
	protected DjtDiagramEntry m_predEntry = null;

	protected DjtDiagramEntry m_succEntry = null;

	/**
	 * The predecessor and successor processes. Their setters also record the duration type when
	 * the object is a POProcessAdapter.
	 */
	protected JIPOGanttProcess m_predObject = null;

	protected JIPOGanttProcess m_succObject = null;

	/**
	 * The drawn relation, created by visualize or assigned through setDjtRelation.
	 */
	protected JPODjtRelation m_relation;

	protected JPOGanttProject m_Project;

	/**
	 * Duration type copied from the predecessor in setPredObject. It stays -1 until a
	 * POProcessAdapter is set.
	 */
	protected int predDurarionType = -1;

	/**
	 * Copied from the successor in setSuccObject and overwritten in calculateLinkedStartTimeAfter,
	 * which passes it to shakeStartDate.
	 */
	protected int succDurarionType = -1;

	private boolean mbIsNew = false;

	protected long m_nID = 0;

	/**
	 * Set on links whose ends may lie in different projects. visualize then tolerates a missing
	 * entry, and hasMultiProjectConflict checks only these links.
	 */
	private boolean mbMultiProjectLink = false;

	private static final Logger LOG = LoggerFactory.getLogger(JPOGanttRelation.class);

	private boolean mbIsDeleted = false;

	/**
	 * Setzt alle Daten auf den Initialzustand zurück.
	 */
	@Override
	public void clear() {
		// Every field returns to its declared initial value, including 1 for the distance unit and
		// -1 for both duration types, so a cleared object matches a newly built one.
		m_bReadOnly = false;
		m_nID = 0;
		mbIsDeleted = false;
		mbIsNew = false;
		mbMultiProjectLink = false;
		m_nBeziehung = 0;
		m_nMinz = 0;
		m_nMinz_proz = 0;
		mi_minzType = 0;
		mi_minzUnit = 1;
		m_predEntry = null;
		m_succEntry = null;
		m_predObject = null;
		m_succObject = null;
		m_relation = null;
		m_Project = null;
		predDurarionType = -1;
		succDurarionType = -1;

	}

	@Override
	public long getID() {
		return m_nID;
	}

	@Override
	public void setID(long nID) {
		m_nID = nID;
	}

	public void setReadOnly(boolean bReadOnly) {
		m_bReadOnly = bReadOnly;
	}

	public boolean isReadOnly() {
		return m_bReadOnly;
	}

	public void setNew(boolean pbIsNew) {
		mbIsNew = pbIsNew;
	}

	public boolean isNew() {
		return mbIsNew;
	}

	public void setMinzType(int pi_minzType) {
		mi_minzType = pi_minzType;
	}

	public int getMinzType() {
		return mi_minzType;
	}

	public void setMinzUnit(int pi_minzUnit) {
		mi_minzUnit = pi_minzUnit;
	}

	public int getMinzUnit() {
		return mi_minzUnit;
	}

	public void setBeziehung(int nBeziehung) {
		m_nBeziehung = nBeziehung;
	}

	public int getBeziehung() {
		return m_nBeziehung;
	}

	public void setMinz(long nMinz) {
		m_nMinz = nMinz;
	}

	public long getMinz() {
		return m_nMinz;
	}

	public void setMinz_proz(int nMinz_proz) {
		m_nMinz_proz = nMinz_proz;
	}

	public int getMinz_proz() {
		return (int) m_nMinz_proz;
	}

	public void setProjectRef(JPOGanttProject project) {
		m_Project = project;
	}

	/**
	 * For a process that is not a POProcessAdapter, the previous predDurarionType is kept rather
	 * than reset to -1.
	 */
	public void setPredObject(JIPOGanttProcess pred) {
		m_predObject = pred;
		if (pred instanceof POProcessAdapter) {
			predDurarionType = ((POProcessAdapter) pred).getDurationType();
		}
	}

	public JIPOGanttProcess getPredObject() {
		return m_predObject;
	}

	public void setSuccObject(JIPOGanttProcess succ) {
		m_succObject = succ;
		if (succ instanceof POProcessAdapter) {
			succDurarionType = ((POProcessAdapter) succ).getDurationType();
		}
	}

	public JIPOGanttProcess getSuccObject() {
		return m_succObject;
	}

	public void visualize(DjtSheet sheet) throws Exception {
		// Without a project reference no link can be drawn, so the method logs and throws before
		// any entry is touched.
		if (m_Project == null) {
			String strTemp;
			strTemp = JPOMessages.getString("e_Es_existiert_kein_Projekt");
			Exception ex = new Exception(strTemp);
			ex.fillInStackTrace();
			LOG.error(strTemp, ex);
			throw ex;
		}

		// Entries are fetched from the processes only when not already cached. postVisualize
		// clears this cache after each pass.
		if (m_predEntry == null && m_predObject != null) {
			m_predEntry = m_predObject.getEntry();
		}
		if (m_succEntry == null && m_succObject != null) {
			m_succEntry = m_succObject.getEntry();
		}

		// The link type selects the handles. For example, type 3 (start to end) connects the
		// predecessor's handle 4 to the successor's handle 16.
		if (m_predEntry != null && m_succEntry != null) {
			// Handles: 16 = Ende, 4 = Start
			switch (m_nBeziehung) {
			case 0:
				m_relation = new JPODjtRelation(m_predEntry, m_succEntry, 16, 4);
				break;
			case 1:
				m_relation = new JPODjtRelation(m_predEntry, m_succEntry, 4, 4);
				break;
			case 2:
				m_relation = new JPODjtRelation(m_predEntry, m_succEntry, 16, 16);
				break;
			case 3:
				m_relation = new JPODjtRelation(m_predEntry, m_succEntry, 4, 16);
				break;
			}
			// This back-reference lets the drawn relation reach this link object, as
			// refreshVisualObjects also relies on.
			m_relation.setRelationObject(this);
			m_relation.setVisible(true);
		} else {
			// wenn es sich dabei um ein workpackage Link handelt!
			if (isMultiProjectLink()) {
				// A multi-project link with a missing entry is skipped with only a debug message,
				// because its other end may not be in this chart.
				LOG.debug(JPOMessages.getString("p_com_GR_linkNichtGezeichnet1")
						+ JPOMessages.getString("p_com_GR_linkNichtGezeichnet2"));
				return;
			}
			// Any other link with a missing entry is treated as invalid data, and the exception
			// propagates to the caller.
			String strTemp;
			strTemp = JPOMessages.getString("e_Beziehungsdaten_ungueltig");
			Exception ex = new Exception(strTemp);
			LOG.error(strTemp, ex);
			throw ex;
		}
	}

	/**
	 * Predecessor-side handle, matching the mapping in visualize: 16 for types 0 and 2, and 4 for
	 * types 1 and 3. Unknown types fall back to 16.
	 */
	public int getSourceHandle() {
		switch (m_nBeziehung) {
		case 0:
			return 16;
		case 1:
			return 4;
		case 2:
			return 16;
		case 3:
			return 4;
		}
		return 16;
	}

	/**
	 * Successor-side handle: 4 for types 0 and 1, and 16 for types 2 and 3. Unknown types fall
	 * back to 4.
	 */
	public int getTargetHandle() {
		switch (m_nBeziehung) {
		case 0:
			return 4;
		case 1:
			return 4;
		case 2:
			return 16;
		case 3:
			return 16;
		}
		return 4;
	}

	public POProjectAdapter getProjectRef() {
		// With no successor, the project reference is returned, cast to POProjectAdapter.
		// Otherwise the successor's link project reference is used, and null is returned when that
		// is not a POProjectAdapter.
		if (null == this.m_succObject) {
			return (POProjectAdapter) this.m_Project;
		}
		Object loTemp = ((JPOGanttProcess) this.m_succObject).getLinkProjectRef();
		if (loTemp instanceof POProjectAdapter) {
			return (POProjectAdapter) loTemp;
		}
		return null;
	}

	public void setDjtRelation(JPODjtRelation poRel) {
		this.m_relation = poRel;
	}

	public JPODjtRelation getDjtRelation() {
		return this.m_relation;
	}

	public void postVisualize() {
		// reset cached diagram entries
		m_predEntry = null;
		m_succEntry = null;
	}

	/**
	 * Forward computes the earliest successor start from the predecessor's dates, using the S
	 * variants for JPOGanttProcess. Backward ignores these dates and works from the successor.
	 */
	public long calculateDependentDate(boolean pbDirectionFwd) throws POExcWorkCalendarExceeded {

		JIPOGanttProcess loPred = this.getPredObject();

		long llStart;
		long llEnd;
		if (loPred instanceof JPOGanttProcess) {
			llStart = ((JPOGanttProcess) loPred).getStartDateS();
			llEnd = ((JPOGanttProcess) loPred).getEndDateS();
		} else {
			llStart = loPred.getStartDate();
			llEnd = loPred.getEndDate();
		}

		if (pbDirectionFwd) {
			return calculateLinkedStartTimeAfter(llStart, llEnd);
		} else {
			return calculateLinkedEndTimeBefore();
		}
	}

	// calculate linked task end date
	protected long calculateLinkedStartTimeBefore() throws POExcWorkCalendarExceeded {
		// Rückgabe-Wert
		long result = -1L;
		// Works backward from the successor and returns the matching predecessor start. result
		// stays -1 only for link types outside 0 to 3.
		long ll_rtmp = -1L;

		// Beziehungstyp
		int li_bez = this.getBeziehung();

		// Minimale Distanz
		// Distanz in Minuten
		int li_bezType = this.getMinzType();
		// A type of 0 means the default, so it becomes 2 before being handed to the work calendar.
		if (li_bezType == 0) {
			li_bezType = 2;
		}

		POWorkCalendar loWCal = JPOInterface.getAppExt().getWorkCalendar();

		JPOGanttProcess loPred = (JPOGanttProcess) this.getPredObject();
		long ll_dauer;
		if (loPred instanceof JPOGanttProcess) {
			// The predecessor duration is measured in the calendar using the same type as the
			// distance, so the two can be added.
			ll_dauer = loWCal.calcDuration(loPred.getStartDateS(), loPred.getEndDateS(), li_bezType);
		} else ll_dauer = loPred.getDuration();

		JIPOGanttProcess loSucc = this.getSuccObject();
		long llSuccStart;
		long llSuccEnd;
		if (loSucc instanceof JPOGanttProcess) {
			llSuccStart = ((JPOGanttProcess) loSucc).getStartDateS();
			llSuccEnd = ((JPOGanttProcess) loSucc).getEndDateS();
		} else {
			llSuccStart = loSucc.getStartDate();
			llSuccEnd = loSucc.getEndDate();
		}

		// getMinLinkDist returns milliseconds, and dividing by 60000 gives minutes. For example, 2
		// days (172800000 ms) becomes 2880.
		long ll_minz = Math.round(this.getMinLinkDist() / 60000.0);

		switch (li_bez) {
		// Ende -> Start
		case 0: {
			int li = 0;
			// Direkt Anpassen wenn die Zeiten "gleich" sind
			loWCal.adjustToWorkTime(llSuccStart - 1, false);
			// When the calendar moves the instant just before the successor start to anything
			// other than that start, the base shifts 1 ms earlier.
			if (loWCal.adjustToWorkCalendar(llSuccStart - 1) != llSuccStart) {
				li++;
			}

			// End to start: the predecessor must finish the distance before the successor starts,
			// so the calculation steps back by distance plus duration.
			result = loWCal.calculateStartDate(llSuccStart - li, ll_minz + ll_dauer, li_bezType);
			break;
		}
		// Start -> Start
		case 1:
			// Start to start: only the distance separates the two starts, so the duration is not
			// needed.
			result = loWCal.calculateStartDate(llSuccStart, ll_minz, li_bezType);
			break;
		// Ende -> Ende
		case 2:
			// End to end: stepping back from the successor end by distance plus duration gives the
			// predecessor start.
			result = loWCal.calculateStartDate(llSuccEnd, ll_minz + ll_dauer, li_bezType);
			break;
		// Start -> Ende
		case 3:
			result = loWCal.calculateStartDate(llSuccEnd, ll_minz, li_bezType);
			break;
		}

		return result;
	}

	// calculate linked task end date
	protected long calculateLinkedEndTimeBefore() throws POExcWorkCalendarExceeded {
		// Rückgabe-Wert
		long result = -1L;
		// Works backward from the successor and returns the latest predecessor end the link
		// allows. -1 is kept for unknown link types.
		long ll_rtmp = -1L;

		// Beziehungstyp
		int li_bez = this.getBeziehung();

		// Minimale Distanz
		// Distanz in Minuten
		int li_bezType = this.getMinzType();
		if (li_bezType == 0) {
			li_bezType = 2;
		}

		POWorkCalendar loWCal = JPOInterface.getAppExt().getWorkCalendar();

		JPOGanttProcess loPred = (JPOGanttProcess) this.getPredObject();
		long ll_dauer;
		if (loPred instanceof JPOGanttProcess) {
			ll_dauer = loWCal.calcDuration(loPred.getStartDateS(), loPred.getEndDateS(), li_bezType);
		} else ll_dauer = loPred.getDuration();

		JIPOGanttProcess loSucc = this.getSuccObject();
		long llSuccStart;
		long llSuccEnd;
		if (loSucc instanceof JPOGanttProcess) {
			llSuccStart = ((JPOGanttProcess) loSucc).getStartDateS();
			llSuccEnd = ((JPOGanttProcess) loSucc).getEndDateS();
		} else {
			llSuccStart = loSucc.getStartDate();
			llSuccEnd = loSucc.getEndDate();
		}

		long ll_minz = Math.round(this.getMinLinkDist() / 60000.0);
		
		// Minz-Einheit Resttage
		if (getMinzUnit() == 3) {
			// Rest-day links count whole work days instead of doing the arithmetic below, although
			// the dates above have already been read.
			return calcEndDateForRestDayLink();
		}
		
		switch (li_bez) {
		// Ende -> Start
		case 0: {
			int li = 0;
			// Direkt Anpassen wenn die Zeiten "gleich" sind
			loWCal.adjustToWorkTime(llSuccStart - 1, false);
			// li becomes -1 when the calendar moves the instant just before the successor start,
			// so the base moves 1 ms back.
			if (loWCal.adjustToWorkTime(llSuccStart - 1, false) != llSuccStart - 1) {
				li--;
			}

			result = loWCal.calculateStartDate(llSuccStart + li, ll_minz, li_bezType);
			break;
		}
		// Start -> Start
		case 1:
			// Start to start expressed as an end date: the step is the distance minus the
			// duration. For example, distance 2880 and duration 1440 give a step of 1440.
			result = loWCal.calculateStartDate(llSuccStart, ll_minz - ll_dauer, li_bezType);
			break;
		// Ende -> Ende
		case 2:
			// End to end: the predecessor end lies the distance before the successor end.
			result = loWCal.calculateStartDate(llSuccEnd, ll_minz, li_bezType);
			break;
		// Start -> Ende
		case 3:
			// Start to end: step back from the successor end by the distance minus the predecessor
			// duration.
			result = loWCal.calculateStartDate(llSuccEnd, ll_minz - ll_dauer, li_bezType);
			break;
		}

		return result;
	}

	// calculate linked task start date
	protected long calculateLinkedStartTimeAfter(long pl_fromStartDate, long pl_fromEndDate) throws POExcWorkCalendarExceeded {

		// Start und Endtermine dürfen nicht verändert werden
		long llStartDays = pl_fromStartDate;
		// The predecessor dates arrive as arguments and are only read. The result is the earliest
		// successor start that satisfies the link.
		long llEndDays = pl_fromEndDate;

		POWorkCalendar loWCal = JPOInterface.getAppExt().getWorkCalendar();

		// Rückgabe-Wert
		long result = -1L;

		// Beziehungstyp

		int li_bez = this.getBeziehung();

		// Minimale Distanz
		// Distanz in Minuten

		int li_bezType = this.getMinzType();
		if (li_bezType == 0) {
			li_bezType = 2;
		}

		long ll_minz = Math.round(this.getMinLinkDist() / 60000.0);

		// The successor must be a JPOGanttProcess here. Its duration is measured with the same
		// calendar type as the distance.
		JPOGanttProcess loSucc = (JPOGanttProcess) this.getSuccObject();
		long ll_dauer;
		if (loSucc instanceof JPOGanttProcess) {
			ll_dauer = loWCal.calcDuration(loSucc.getStartDateS(), loSucc.getEndDateS(), li_bezType);
			// used below for shakeStartDate
			succDurarionType = loSucc.getDurationType();

		} else ll_dauer = loSucc.getDuration();

		// Minz-Einheit Resttage
		if (getMinzUnit() == 3) {
			// Rest-day links take the work-day-number path and skip the switch below.
			return calcStartDateForRestDayLink();
		}
		
		switch (li_bez) {
		// Ende -> Start
		case 0:
			// End to start: step forward from the predecessor end by the distance, then let
			// shakeStartDate adjust the instant for the successor's duration type.
			result = loWCal.shakeStartDate(loWCal.calculateEndDate(llEndDays, ll_minz, li_bezType), succDurarionType);
			break;
		// Start -> Start
		case 1:
			// Start to start: the successor start lies the distance after the predecessor start.
			result = loWCal.calculateEndDate(llStartDays, ll_minz, li_bezType);
			break;
		// Ende -> Ende
		case 2:
			// End to end: the successor end lies the distance after the predecessor end, so the
			// start offset is the distance minus the duration. For example, distance 0 and
			// duration 480 give -480.
			result = loWCal.calculateEndDate(llEndDays, ll_minz - ll_dauer, li_bezType);
			break;
		// Start -> Ende
		case 3:
			result = loWCal.calculateEndDate(llStartDays, ll_minz - ll_dauer, li_bezType);
			break;
		// Unknown link types are logged and return -1, which callers then compare as a date.
		default:
			LOG.error(JPOMessages.getString("e_Ungueltiger_LinkTy"), new Exception());
			result = -1L;
			break;
		}

		return result;
	}

	private long calcEndDateForRestDayLink() throws POExcWorkCalendarExceeded {
		POWorkCalendar loCal = JPOInterface.getInstance().getAppExtension().getWorkCalendar();
		
		long llSuccStart = getSuccObject().getStartDate();
		long llSuccEnd = getSuccObject().getEndDate();
		// Types 0 and 1 anchor on the successor's start, and types 2 and 3 on its end.
		long llBase =  getBeziehung() == 0 || getBeziehung() == 1 ? llSuccStart : llSuccEnd;

		long llMinz = getMinz();
		// Minuten pro Tag
		long liMinz = llMinz / 1440L;

		// Counts back whole work days by day number. For example, a distance of 4320 minutes is 3
		// days, so work day 120 becomes day 117.
		POWorkCalendarDay loBaseDay = loCal.getDayObject(new Date(llBase));
		POWorkCalendarDay loDestinationDay = loCal.getDayObject(loBaseDay.getWorkDayNumber() - liMinz);
		
		switch (getBeziehung()) {
		case 0: {
			// For types 0 and 2 the result is the end of the destination day's interval.
			return loDestinationDay.getIntervalTo().getTime();
		}
		case 1: {
			// For types 1 and 3 the predecessor's own duration and duration type are stepped back
			// from that day end.
			return loCal.calculateStartDate(loDestinationDay.getIntervalTo().getTime(), ((JPOInterfaceProcess) getPredObject()).getDuration(), ((JPOInterfaceProcess) getPredObject()).getDurationType());
		}
		case 2: {
			return loDestinationDay.getIntervalTo().getTime();
		}
		case 3: {
			return loCal.calculateStartDate(loDestinationDay.getIntervalTo().getTime(), ((JPOInterfaceProcess) getPredObject()).getDuration(), ((JPOInterfaceProcess) getPredObject()).getDurationType());
		}
		}
		// Returned only for link types outside 0 to 3.
		return llSuccStart;
	}

	private long calcStartDateForRestDayLink() throws POExcWorkCalendarExceeded {
		POWorkCalendar loCal = JPOInterface.getInstance().getAppExtension().getWorkCalendar();
		long llPredStart = getPredObject().getStartDate();
		long llPredEnd = getPredObject().getEndDate();
		// Types 0 and 2 anchor on the predecessor's end, and types 1 and 3 on its start.
		long llBase =  getBeziehung() == 0 || getBeziehung() == 2 ? llPredEnd : llPredStart;

		long llMinz = getMinz();
		// Minuten pro Tag
		long liMinz = llMinz / 1440L;

		POWorkCalendarDay loBaseDay = loCal.getDayObject(new Date(llBase));
		// Counts forward whole work days. For example, day 117 plus 3 days gives day 120.
		POWorkCalendarDay loDestinationDay = loCal.getDayObject(loBaseDay.getWorkDayNumber() + liMinz);
		
		switch (getBeziehung()) {
		case 0: {
			// For types 0 and 1 the successor starts at the beginning of the destination day's
			// interval.
			return loDestinationDay.getIntervalFrom().getTime();
		}
		case 1: {
			return loDestinationDay.getIntervalFrom().getTime();
		}
		case 2: {
			// For types 2 and 3 the successor's duration and duration type are passed with the
			// destination day's start.
			return loCal.calculateStartDate(loDestinationDay.getIntervalFrom().getTime(), ((JPOInterfaceProcess) getSuccObject()).getDuration(), ((JPOInterfaceProcess) getSuccObject()).getDurationType());
		}
		case 3: {
			return loCal.calculateStartDate(loDestinationDay.getIntervalFrom().getTime(), ((JPOInterfaceProcess) getSuccObject()).getDuration(), ((JPOInterfaceProcess) getSuccObject()).getDurationType());
		}
		}
		// Returned only for link types outside 0 to 3.
		return llPredEnd;
	}

	public long getMinLinkDist() { /* in milisec */

		JPOGanttProcess loPred;

		loPred = (JPOGanttProcess) this.getPredObject();

		// Die Dauer des Vorgängers muss berechnet sein
		if (loPred instanceof POProcessAdapter) {
			((POProcessAdapter) loPred).calcDauerIfNotSet();
		} else if (loPred instanceof POProjectAdapter) {
			loPred.calcDurationFromChilds();
		}

		// The rounded day count is converted to milliseconds. For example, 2 days gives 172800000.
		return POProcessAdapter.getRoundedMinzDays(this, loPred.getDuration()) * 86400000L;
	}

	@Override
	public String getEntity() {
		return "LINK";
	}

	@Override
	public IPOCharacteristicOwner getParent() {
		return null;
	}

	@Override
	public Vector getChilds() {
		return null;
	}

	@Override
	public boolean hasOptionDialog() {
		return false;
	}

	/**
	 * Reports success without showing anything, which matches hasOptionDialog returning false.
	 */
	@Override
	public boolean showOptionDialog(DjtSheet pstrSheet, boolean pstrUpdateSheet, boolean isFromTemplateCopy) {
		return true;
	}

	// *********************************************************************************************************************
	// JIPOVisualObject
	@Override
	public void refreshVisualObjects(Object obj) {

		// Only drawn relations can be rebuilt; any other argument is ignored.
		if (!(obj instanceof JPODjtRelation)) {
			return;
		}

		// Hole für das vorhadene Relationsobjekt die Connections raus.
		// Lösche die alte Beziehung.
		// Die Beziehung wird neu angelegt, wobei die Beziehung auf
		// das Objekt gesetzt wird.
		JPODjtRelation oldRel = (JPODjtRelation) obj;
		JPODjtGanttSheet sh = (JPODjtGanttSheet) oldRel.getSource().getGanttChart().getSheet();
		// The sheet's new-relation check is disabled while the replacement is built and enabled
		// again after the old relation is destroyed.
		sh.setNewRelationCheck(false);
		// The replacement copies both endpoints and both handles from the old relation, so it is
		// drawn in the same place.
		JPODjtRelation newRel = new JPODjtRelation(oldRel.getSource(), oldRel.getTarget(),
				oldRel.getObjectSourceHandle(), oldRel.getObjectTargetHandle());
		newRel.setRelationObject(this);

		// The old relation is destroyed only after the replacement exists and points back at this
		// link.
		oldRel.destroy();
		sh.setNewRelationCheck(true);
	}

	@Override
	public boolean isTableEditable() {
		return false;
	}

	@Override
	public JPopupMenu getPopupMenu() {
		return null;
	}

	@Override
	public String createAnnotationText() {
		return "";
	}

	// *****************************************************************************************************************
	// workpackage multi project funktionen

	public boolean isMultiProjectLink() {
		return mbMultiProjectLink;
	}

	public boolean isDeleted() {
		return mbIsDeleted;
	}

	public void setDeleted(boolean pbDeleted) {
		this.mbIsDeleted = pbDeleted;
	}

	public void setMultiProjectLink(boolean pbMultiProjectLink) {
		this.mbMultiProjectLink = pbMultiProjectLink;
	}

	public boolean hasMultiProjectConflict() {
		// Links within one project are never reported here.
		if (!isMultiProjectLink()) {
			return false;
		}

		JPOGanttProcess loSource = null;
		JPOGanttProcess loTarget = null;

		if (this.getPredObject() instanceof JPOGanttProcess) {
			loSource = (JPOGanttProcess) this.getPredObject();
		}
		if (this.getSuccObject() instanceof JPOGanttProcess) {
			loTarget = (JPOGanttProcess) this.getSuccObject();
		}

		// Both ends must be JPOGanttProcess objects. Otherwise the check is logged and reported as
		// no conflict.
		if ((null == loSource) || (null == loTarget)) {
			LOG.error(JPOMessages.getString("p_com_errorLinkpruefen"));
			return false;
		}

		long ll_nStart = 0;
		try {
			// This is the earliest allowed successor start. A work-calendar overflow counts as no
			// conflict.
			ll_nStart = calculateDependentDate(true);
		} catch (POExcWorkCalendarExceeded ex) {
			LOG.error("Unexpected error", ex);
			return false;
		}
		// Python-Skript zur Konfliktprüfung, falls vorhanden
		try {
			// When a conflict script exists, its answer alone is returned. A failing script is
			// logged and falls through to the date test.
			LinkHasConflict loScript = new LinkHasConflict();
			if (loScript.existsSkript()) {
				return loScript.hasConflict(this);
			}
		} catch (Exception ex) {
			LOG.error("Unexpected error", ex);
		}

		// There is a conflict when the successor starts before the earliest allowed start. For
		// example, a start at 10:00 against 11:00 earliest is a conflict.
		if (loTarget.getStartDateS() < ll_nStart) {
			return true;
		}
		return false;
	}

	/**
	 * Gibt die sichtbare Bezeichnung des Linktyps zurück.
	 */
	public String getVisibleLinkType() {
		// The display name comes from POLinkType for the current link type.
		return POLinkType.get(getBeziehung()).getVisibleName();
	}

	public boolean calculateConflict() {
		try {
			long end;
			// Only the successor start is kept, because the forward dependent date is a start for
			// every link type. Unknown types use 0.
			switch (m_nBeziehung) {
			case 0:
				getPredObject().getEndDate();
				end = getSuccObject().getStartDate();
				break;
			case 1:
				getPredObject().getStartDate();
				end = getSuccObject().getStartDate();
				break;
			case 2:
				getPredObject().getEndDate();
				end = getSuccObject().getStartDate();
				break;
			case 3:
				getPredObject().getStartDate();
				end = getSuccObject().getStartDate();
				break;
			default:
				long start = 0;
				end = 0;
				break;
			}
			// A successor date earlier than the forward dependent date counts as a conflict.
			return end < calculateDependentDate(true);
		} catch (Exception e) {
			// Any failure is logged with the link settings and both ends' ids, names and dates,
			// then reported as no conflict.
			JIPOGanttProcess pred = getPredObject();
			JIPOGanttProcess succ = getSuccObject();
			String predName = pred instanceof JPOGanttProcess ? ((JPOGanttProcess) pred).getName() : "?";
			String succName = succ instanceof JPOGanttProcess ? ((JPOGanttProcess) succ).getName() : "?";
			LOG.error("calculateConflict failed; bez=" + m_nBeziehung + " minz=" + getMinz() + " minzType=" + getMinzType()
					+ " | pred id=" + (pred != null ? pred.getID() : "null") + " name=" + predName
					+ " start=" + (pred != null ? new Date(pred.getStartDate()) : "null")
					+ " end=" + (pred != null ? new Date(pred.getEndDate()) : "null")
					+ " | succ id=" + (succ != null ? succ.getID() : "null")
					+ " name=" + succName
					+ " start=" + (succ != null ? new Date(succ.getStartDate()) : "null")
					+ " end=" + (succ != null ? new Date(succ.getEndDate()) : "null"), e);
			return false;
		}
	}
}
