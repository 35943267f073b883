/*
 * Shows a Swing panel with a headline and two date fields that let the user pick a from-to range
 * for a report, and hands the chosen range to the report as two Date values. The widget is set up
 * from a string map through setValues, and getValuesMapForReInit writes the same keys back, so a
 * saved state can be loaded again. Every change in either field calls dateValueChanged. That
 * method takes the day from each field and the time of day from moStart and moEnd, and when the
 * check is on it moves the end forward by whole days until it is no longer before the start.
 * getValues calls it once more before putting both dates under the configured report keys.
 */
package de.eltevio.planout.poServer.report.jasper.gui.widgets;

import de.eltevio.common.gui.OCDateInputField;
import de.eltevio.planout.common.language.JPOMessages;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This Widget realizes a simple time range Selection. Two {@link OCDateInputField}
 * are used to realize part "From" and "To" of the time range. This widget has
 * the simplest layout and functionality, e.g. no memory of user values and no
 * connection to the table configuration gui. <br>
 * the widget can be configured setting the values listed below.
 * <p>
 * <table border="1" cellpadding="3" cellspacing="0">
 * <tr>
 * <th align="center"> <b>property key</b> </th>
 * <th align="center"> <b>description</b> </th>
 * <th align="center"> <b>default</b> </th>
 * <th align="center"> <b>url/class</b> </th>
 * <th align="center"> <b>additional info</b> </th>
 * </tr>
 * <tr>
 * <td align="center"> {@value #DEFAULTVALUESTART}</td>
 * <td align="center"> initial start date shown in the "From" field </td>
 * <td align="center"> current date </td>
 * <td align="center"> <code>{@link PORepTimeFromToWidget}</code> </td>
 * <td align="center"> type: {@value #DEFAULTVALUESTART}=<i>DD.MM.YYYY HH:MM:SS:MLS</i> <br>
 * e.g. <code><i>09.07.1978 16:35:16:321</i></code>
 * </td>
 * </tr>
 * <tr>
 * <td align="center"> {@value #DEFAULTVALUEEND}</td>
 * <td align="center"> initial end date shown in the "To" field </td>
 * <td align="center"> current date </td>
 * <td align="center"> <code>{@link PORepTimeFromToWidget}</code> </td>
 * <td align="center"> type: {@value #DEFAULTVALUEEND} = <i>DD.MM.YYYY HH:MM:SS:MLS</i>
 * <code><i>09.07.1978 16:35:16:321</i></code> </td>
 * </tr>
 * <tr>
 * <td align="center"> {@value #REPORTKEYSTART}</td>
 * <td align="center"> the key for the start date in the returned map </td>
 * <td align="center"> startDate </td>
 * <td align="center"> <code>{@link PORepTimeFromToWidget}</code> </td>
 * <td align="center"> </td>
 * </tr>
 * <tr>
 * <td align="center"> {@value #REPORTKEYEND}</td>
 * <td align="center"> the key for the end date in the returned map </td>
 * <td align="center"> endDate </td>
 * <td align="center"> <code>{@link PORepTimeFromToWidget}</code> </td>
 * <td align="center"> </td>
 * </tr>
 * <tr>
 * <td align="center"> {@value #LABELFROM}</td>
 * <td align="center"> the label of the input field indicating the start of the
 * range </td>
 * <td align="center"> message {@code l_von_} </td>
 * <td align="center"> <code>{@link PORepTimeFromToWidget}</code> </td>
 * <td align="center"> </td>
 * </tr>
 * <tr>
 * <td align="center"> {@value #LABELTO}</td>
 * <td align="center"> the label of the input field indicating the end of the
 * range </td>
 * <td align="center"> message {@code l_bis_} </td>
 * <td align="center"> <code>{@link PORepTimeFromToWidget}</code> </td>
 * <td align="center"> </td>
 * </tr>
 * <tr>
 * <td align="center"> {@value #HEADLINE}</td>
 * <td align="center"> the headline of the widget, font size + 2 </td>
 * <td align="center"> message {@code l_Zeitbereich_waehlen} </td>
 * <td align="center"> <code>{@link PORepTimeFromToWidget}</code> </td>
 * <td align="center"> </td>
 * </tr>
 * <tr>
 * <td align="center"> {@value #PARAMSTARTBEFOREENDCHECK}</td>
 * <td align="center"> <i>true</i> if this function should check if the start belongs
 * before the end (start <= end) </td>
 * <td align="center"> true </td>
 * <td align="center"> <code>{@link PORepTimeFromToWidget}</code> </td>
 * <td align="center"> type: Boolean<br>
 * {@value #PARAMSTARTBEFOREENDCHECK}= <i>either <b>true</b> or <b>false</b></i>
 * <br>
 * e.g.
 * <code><i>{@value #PARAMSTARTBEFOREENDCHECK}=true</i></code>
 * </td>
 * </tr>
 * </table>
 */
public class PORepTimeFromToWidget extends JPanel implements POReportingWidgets,
		OCDateInputField.DateValueChangedListener {

	/** the logger for this class */
	private static final Logger LOG = LoggerFactory.getLogger(PORepTimeFromToWidget.class);

	/** the start date of the time from to range */
	protected OCDateInputField moIFStart = new OCDateInputField();

	/** the end date of the time from to range */
	protected OCDateInputField moIFEnd = new OCDateInputField();

	/** the headline above the date input fields */
	protected JLabel moHeadLine = new JLabel();

	/** the label left of the start date */
	private JLabel moLabelFrom = new JLabel();

	/** the label left of the end date */
	private JLabel moLabelTo = new JLabel();

	/** the set start date */
	private Date moStart = new Date();

	/** the set end date */
	private Date moEnd = new Date();

	/** the key that contains the initial start date in the value map */
	private static final String DEFAULTVALUESTART = "defaultValueStart";

	/** the key that contains the initial end date in the value map */
	private static final String DEFAULTVALUEEND = "defaultValueEnd";

	/**
	 * the key that contains the key of the start date in the map for the
	 * {@code jrxml}-file
	 */
	private static final String REPORTKEYSTART = "reportKeyStart";

	/**
	 * the key that contains the key of the end date in the map for the
	 * {@code jrxml}-file
	 */
	private static final String REPORTKEYEND = "reportKeyEnd";

	/** the key for the "From" Label */
	private static final String LABELFROM = "labelFrom";

	/** the key for the "To" Label */
	private static final String LABELTO = "labelTo";

	/** the key for the head line */
	private static final String HEADLINE = "headLine";

	/** the key for the start-before-end check flag */
	private static final String PARAMSTARTBEFOREENDCHECK = "paramStartBeforeEndCheck";

	/** the start date key in the map for the jrxml */
	private String mstrReportKeyStart = "startDate";

	/** the end date key in the map for the jrxml */
	private String mstrReportKeyEnd = "endDate";

	/** <i>true</i> if this function should check if start<=end */
	private boolean mbStartBeforeEndCheck = true;

	/**
	 * the default constructor.
	 */
	public PORepTimeFromToWidget() {
		// The layout and the listener wiring are all done in initGUI, so the fields already report
		// changes when the constructor returns.
		initGUI();
	}

	/**
	 * Initializing the GUI
	 */
	protected void initGUI() {
		// The headline sits in the first row across five columns. The row below holds the "from"
		// label, the start field, a spacer, the "to" label and the end field.
		setLayout(new GridBagLayout());
		GridBagConstraints loConstraints = new GridBagConstraints();
		// gridy starts at 10 and is only ever counted up, so it just sets the order of rows
		// relative to each other.
		loConstraints.insets = new Insets(5, 5, 5, 5);
		loConstraints.gridx = 0;
		loConstraints.gridy = 10;

		// The headline font is taken from a fresh default JLabel and made 2 points larger, so it
		// follows the current look and feel instead of a fixed size.
		moHeadLine.setFont(new JLabel().getFont().deriveFont((new JLabel()).getFont().getSize2D() + 2));
		moHeadLine.setText(JPOMessages.getString("l_Zeitbereich_waehlen"));
		moLabelFrom.setText(JPOMessages.getString("l_von_"));
		moLabelTo.setText(JPOMessages.getString("l_bis_"));

		// Both fields get the same instant, so the range starts out empty and the start-before-end
		// check has nothing to correct.
		Date loInit = new Date();

		// If one field throws while it is being configured, the failure is only logged, so the
		// other field and the layout are still built.
		try {
			moIFStart.useUserFormat(false);
			moIFStart.setColumns(7);
			moIFStart.setHorizontalAlignment(SwingConstants.CENTER);
			moIFStart.setValue(loInit);
			moIFStart.addDateValueChangedListener(this);
		} catch (Exception e) {
			LOG.error("unexpected error", e);
		}

		try {
			moIFEnd.useUserFormat(false);
			moIFEnd.setColumns(7);
			moIFEnd.setHorizontalAlignment(SwingConstants.CENTER);
			moIFEnd.setValue(loInit);
			moIFEnd.addDateValueChangedListener(this);
		} catch (Exception e) {
			LOG.error("unexpected error", e);
		}
		// Puts the day of each field together with the time of day of moStart and moEnd, both
		// created when the object was built. It also writes the end back into its field.
		dateValueChanged();
		loConstraints.gridwidth = 5;
		add(moHeadLine, loConstraints);

		loConstraints.gridwidth = 1;
		loConstraints.gridy++;
		add(moLabelFrom, loConstraints);

		loConstraints.gridx++;
		// Only the two input fields get weight, 0.5 each, so extra width is split evenly between
		// them while the labels and the spacer keep their preferred size.
		loConstraints.weightx = .5;
		add(moIFStart, loConstraints);
		loConstraints.gridx++;
		loConstraints.weightx = 0;
		add(new JLabel("   "), loConstraints);
		loConstraints.gridx++;
		loConstraints.weightx = 0;
		add(moLabelTo, loConstraints);
		loConstraints.gridx++;
		loConstraints.weightx = .5;
		add(moIFEnd, loConstraints);
		loConstraints.weightx = 0;
	}

	@Override
	public void getValues(Map<String, Object> poReturnMap) {
		// Runs the merge and the range check first, so edits the user typed since the last change
		// event are part of the result and the end is never returned before the start while the
		// check is on.
		dateValueChanged();
		poReturnMap.put(mstrReportKeyStart, moStart);
		poReturnMap.put(mstrReportKeyEnd, moEnd);
	}

	@Override
	public void setValues(Map<String, String> poValueMap) {
		// The field is set only after the string has parsed without an exception. A value that
		// matches no known format still yields the current time, because extractDate returns that
		// instead of failing.
		if (poValueMap.containsKey(DEFAULTVALUESTART)) {
			try {
				moStart = extractDate(poValueMap.get(DEFAULTVALUESTART));
				moIFStart.setValue(moStart);
			} catch (Exception e) {
				LOG.warn(JPOMessages.getString("PORepTimeFromToWidget.Wert_Key") + DEFAULTVALUESTART
						+ JPOMessages.getString("PORepTimeFromToWidget.fuer_ein")
						+ JPOMessages.getString("PORepTimeFromToWidget.Widget_nicht_ermittelt"));
			}
		} else {
			LOG.debug(JPOMessages.getString("PORepTimeFromToWidget.Der_Key") + DEFAULTVALUESTART
					+ JPOMessages.getString("PORepTimeFromToWidget.fuer_ein")
					+ JPOMessages.getString("PORepTimeFromToWidget.Widget_nicht_ermittelt"));
		}

		if (poValueMap.containsKey(DEFAULTVALUEEND)) {
			try {
				moEnd = extractDate(poValueMap.get(DEFAULTVALUEEND));
				moIFEnd.setValue(moEnd);
			} catch (Exception e) {
				LOG.warn(JPOMessages.getString("PORepTimeFromToWidget.Wert_Key") + DEFAULTVALUEEND
						+ JPOMessages.getString("PORepTimeFromToWidget.fuer_ein")
						+ JPOMessages.getString("PORepTimeFromToWidget.Widget_nicht_ermittelt"));
			}
		} else {
			LOG.debug(JPOMessages.getString("PORepTimeFromToWidget.Der_Key") + DEFAULTVALUEEND
					+ JPOMessages.getString("PORepTimeFromToWidget.fuer_ein")
					+ JPOMessages.getString("PORepTimeFromToWidget.Widget_nicht_ermittelt"));
		}
		// An empty report key is treated like a missing one: the default key stays in use and the
		// problem is logged at error level, since the report would otherwise get no date under the
		// expected name.
		if (poValueMap.containsKey(REPORTKEYSTART) && poValueMap.get(REPORTKEYSTART).length() > 0) {
			mstrReportKeyStart = poValueMap.get(REPORTKEYSTART);
		} else {
			LOG.error(JPOMessages.getString("PORepTimeFromToWidget.Der_Key") + REPORTKEYSTART
					+ JPOMessages.getString("PORepTimeFromToWidget.fuer_ein")
					+ JPOMessages.getString("PORepTimeFromToWidget.Widget_nicht_ermittelt"));
		}

		if (poValueMap.containsKey(REPORTKEYEND) && poValueMap.get(REPORTKEYEND).length() > 0) {
			mstrReportKeyEnd = poValueMap.get(REPORTKEYEND);
		} else {
			LOG.error(JPOMessages.getString("PORepTimeFromToWidget.Der_Key") + REPORTKEYEND
					+ JPOMessages.getString("PORepTimeFromToWidget.fuer_ein")
					+ JPOMessages.getString("PORepTimeFromToWidget.Widget_nicht_ermittelt"));
		}
		if (poValueMap.containsKey(HEADLINE)) {
			moHeadLine.setText(poValueMap.get(HEADLINE));
		} else {
			LOG.info(JPOMessages.getString("PORepTimeFromToWidget.Der_Key") + HEADLINE
					+ JPOMessages.getString("PORepTimeFromToWidget.fuer_ein_widget")
					+ JPOMessages.getString("PORepTimeFromToWidget.konnte_nicht_ermittelt_werden"));
		}
		// Missing label keys quietly keep the message texts set in initGUI.
		if (poValueMap.containsKey(LABELFROM)) {
			moLabelFrom.setText(poValueMap.get(LABELFROM));
		}
		if (poValueMap.containsKey(LABELTO)) {
			moLabelTo.setText(poValueMap.get(LABELTO));
		}
		if (poValueMap.containsKey(PARAMSTARTBEFOREENDCHECK)) {
			String lstrTemp = poValueMap.get(PARAMSTARTBEFOREENDCHECK);
			// The flag is compared in lower case, so "TRUE" and "False" are accepted. Any other
			// text leaves the current setting unchanged and is only logged.
			lstrTemp = lstrTemp.toLowerCase(Locale.ENGLISH);
			if ((lstrTemp.equals("true")) || (lstrTemp.equals("false"))) {
				mbStartBeforeEndCheck = Boolean.parseBoolean(lstrTemp);
			} else {
				LOG.debug(JPOMessages.getString("PORepTimeFromToWidget.Wert_Key") + PARAMSTARTBEFOREENDCHECK
						+ JPOMessages.getString("PORepTimeFromToWidget.Widget_nicht_ermittelt2"));
			}
		} else {
			LOG.info(JPOMessages.getString("PORepTimeFromToWidget.Der_Key") + PARAMSTARTBEFOREENDCHECK
					+ JPOMessages.getString("PORepTimeFromToWidget.fuer_ein")
					+ JPOMessages.getString("PORepTimeFromToWidget.Widget_nicht_ermittelt3"));
		}
		// Runs the range check again with the loaded dates and flag, so a stored end before the
		// stored start is corrected at once and shown in the end field.
		dateValueChanged();
	}

	/**
	 * This method returns a date based on a given string of format
	 * {@code DD.MM.YYYY HH:MM:SS:MSLC}.
	 * 
	 * @param pstrValue
	 *            the date string, e.g. {@code DD.MM.YYYY HH:MM:SS:MS}
	 * @return a date based on input; the current date if the input matches
	 *         no known format
	 */
	private Date extractDate(String pstrValue) {
		// The calendar starts at the current time. It is changed only when a pattern matches,
		// which is why input that matches nothing comes back as "now".
		GregorianCalendar loCalendar = new GregorianCalendar();

		Integer[] loDateFields;
		Integer[] loTimeFields;

		loDateFields = new Integer[] { 1, 1, 2008 };
		loTimeFields = new Integer[] { 0, 0, 0, 0 };

		boolean lbHasMatched = false;

		// Each pattern fixes the number of digits, so "1.7.2020" or a two-digit year matches none
		// of them. Splitting on the single space gives the date part and the time part.
		if (pstrValue
				.matches("[0-9][0-9][.][0-9][0-9][.][0-9][0-9][0-9][0-9][ ][0-9][0-9][:][0-9][0-9][:][0-9][0-9][:][0-9][0-9][0-9]")) { // DD.MM.YYYY
																																		// HH:MM:SS:MS
			String[] lstrDate = pstrValue.split(" ");
			loDateFields = getDateFields(lstrDate[0].trim());
			loTimeFields = getTimeFields(lstrDate[1].trim());
			lbHasMatched = true;
		} else if (pstrValue
				.matches("[0-9][0-9][.][0-9][0-9][.][0-9][0-9][0-9][0-9][ ][0-9][0-9][:][0-9][0-9][:][0-9][0-9]")) { // DD.MM.YYYY
																																// HH:MM:SS
			String[] lstrDate = pstrValue.split(" ");
			loDateFields = getDateFields(lstrDate[0].trim());
			loTimeFields = getTimeFields(lstrDate[1].trim());
			lbHasMatched = true;
		} else if (pstrValue.matches("[0-9][0-9][.][0-9][0-9][.][0-9][0-9][0-9][0-9][ ][0-9][0-9][:][0-9][0-9]")) { // DD.MM.YYYY
																														// HH:MM
			String[] lstrDate = pstrValue.split(" ");
			loDateFields = getDateFields(lstrDate[0].trim());
			loTimeFields = getTimeFields(lstrDate[1].trim());
			lbHasMatched = true;
		} else if (pstrValue.matches("[0-9][0-9][.][0-9][0-9][.][0-9][0-9][0-9][0-9]")) { // DD.MM.YYYY
			// With no time part, loTimeFields keeps its zeros, so a date-only value means midnight
			// at the start of that day.
			loDateFields = getDateFields(pstrValue.trim());
			lbHasMatched = true;
		}

		if (lbHasMatched) {
			// GregorianCalendar is lenient by default, so digits that fit the pattern but not the
			// calendar, such as day 32, roll over into the next month instead of failing. The
			// month is lowered by one because Calendar counts months from 0.
			loCalendar.set(Calendar.DAY_OF_MONTH, loDateFields[0].intValue());
			loCalendar.set(Calendar.MONTH, loDateFields[1].intValue() - 1);
			loCalendar.set(Calendar.YEAR, loDateFields[2].intValue());
			loCalendar.set(Calendar.HOUR_OF_DAY, loTimeFields[0].intValue());
			loCalendar.set(Calendar.MINUTE, loTimeFields[1].intValue());
			loCalendar.set(Calendar.SECOND, loTimeFields[2].intValue());
			loCalendar.set(Calendar.MILLISECOND, loTimeFields[3].intValue());
		}

		return loCalendar.getTime();
	}

	/**
	 * This Method returns an array of four integers containing time fields in
	 * {@code {HOD,Min,Sec,MSLC}} order. It assumes the time fields to be in
	 * format {@code HH:MM:SS:MS}
	 * 
	 * @param pstrValue
	 *            the string with 24h time fields separated by ':'
	 * @return an array of four integers containing time fields in {@code
	 *         {HOD,Min,Sec,MSLC}} order; all zero unless there are two to
	 *         four fields
	 */
	private Integer[] getTimeFields(String pstrValue) {
		// If there are not two to four fields, the array stays all zero. For example, "HH:MM"
		// gives two fields, fills only index 0 and 1, and leaves seconds and milliseconds at 0.
		Integer[] loReturn = { 0, 0, 0, 0 };
		String[] lstrValues = pstrValue.split(":");
		// the cases fall through intentionally to fill all lower fields
		switch (lstrValues.length) {
		case 4: {
			try {
				// A field that does not parse keeps its 0 and is logged, so one bad part does not
				// discard the rest of the time.
				loReturn[3] = Integer.valueOf(lstrValues[3]);
			} catch (NumberFormatException e) {
				LOG.warn("e warn", e);
			}
		}
		case 3: {
			try {
				loReturn[2] = Integer.valueOf(lstrValues[2]);
			} catch (NumberFormatException e) {
				LOG.warn("e warn", e);
			}
		}
		case 2: {
			try {
				loReturn[1] = Integer.valueOf(lstrValues[1]);
			} catch (NumberFormatException e) {
				LOG.warn("e warn", e);
			}
			try {
				loReturn[0] = Integer.valueOf(lstrValues[0]);
			} catch (NumberFormatException e) {
				LOG.warn("e warn", e);
			}
			break;
		}
		default:
			break;
		}
		return loReturn;
	}

	/**
	 * This method generates {@code DMY} fields for
	 * {@link java.util.GregorianCalendar} from a string with a date in format
	 * DD.MM.YYYY
	 * 
	 * @param pstrValue
	 *            date in form of {@code DD.MM.YYYY}
	 * @return an array of integer fields {DAY,MONTH,YEAR} based on given date
	 */
	private Integer[] getDateFields(String pstrValue) {
		// The defaults day 1, month 1, year 2008 remain for any part that is missing or does not
		// parse. If the string does not split into exactly three parts, all three defaults are
		// returned.
		Integer[] loReturn = { 1, 1, 2008 };
		String[] lstrValues = pstrValue.split("[.]");
		if (lstrValues.length == 3) { // dd.mm.jjjj

			try {
				// The month is returned as written (1 to 12). Lowering it by one for Calendar is
				// left to extractDate.
				loReturn[0] = Integer.valueOf(lstrValues[0]);

			} catch (NumberFormatException e) {
				LOG.warn("e warn", e);
			}

			try {
				loReturn[1] = Integer.valueOf(lstrValues[1]);

			} catch (NumberFormatException e) {
				LOG.warn("e warn", e);
			}

			try {
				loReturn[2] = Integer.parseInt(lstrValues[2]);

			} catch (NumberFormatException e) {
				LOG.warn("e warn", e);
			}
		}
		return loReturn;
	}

	@Override
	public void dateValueChanged() {
		// A field with no date (null) leaves the stored value as it is, so clearing a field keeps
		// the last valid date.
		Date loTemp = moIFStart.getDate();
		if (null != loTemp) {
			Date loDayTime = moStart;
			// Only the day comes from the field. The hour, minute, second and millisecond still
			// come from the earlier moStart, so a time loaded through setValues survives the user
			// choosing another day.
			moStart = mergeDates(loTemp, loDayTime);
		}
		loTemp = moIFEnd.getDate();
		if (null != loTemp) {
			Date loDayTime = moEnd;
			moEnd = mergeDates(loTemp, loDayTime);
		}

		// check if end is before start; if yes, increment end
		if ((mbStartBeforeEndCheck) && (moEnd.before(moStart))) {
			// The end is pushed forward one whole day at a time, so it keeps its own time of day.
			// Example: a start at 14:00 and an end at 09:00 on the same day lead to one step, and
			// the end becomes 09:00 on the next day. Two full days behind would take three steps.
			if ((null != moEnd) && (null != moStart)) {
				GregorianCalendar loCalendar = new GregorianCalendar();
				loCalendar.setTime(moEnd);
				while (loCalendar.getTime().before(moStart)) {
					loCalendar.add(Calendar.DATE, 1);
				}
				moEnd = loCalendar.getTime();
			} else if (null != moStart) {
				moEnd = moStart;
			}
		}
		try {
			// The end is always written back, even when nothing changed, so the field always shows
			// the corrected end.
			moIFEnd.setValue(moEnd);
		} catch (Exception e) {
			LOG.error("unexpected error", e);
		}
	}

	/**
	 * Merge two {@link Date}s. the returned Date has the date Attributes of the
	 * first Parameter and the time attributes of the second Parameter
	 * 
	 * @param poDatePart
	 *            the part of the Date to use the Day from
	 * @param poTimePart
	 *            the time Part of the Date
	 * @return a Date which contains DMY from the first Parameter and the time
	 *         from the second parameter
	 */
	private Date mergeDates(Date poDatePart, Date poTimePart) {
		// The time calendar keeps its hour, minute, second and millisecond, and only year, month
		// and day of month are replaced with those of the date part. Example: a date part on day D
		// at 08:00 and a time part on another day at 17:30 give day D at 17:30.
		GregorianCalendar loCalDate = new GregorianCalendar();
		loCalDate.setTime(poDatePart);
		GregorianCalendar loCalTime = new GregorianCalendar();
		loCalTime.setTime(poTimePart);
		loCalTime.set(loCalDate.get(Calendar.YEAR), loCalDate.get(Calendar.MONTH), loCalDate.get(Calendar.DATE));
		return loCalTime.getTime();
	}

	@Override
	public void getValuesMapForReInit(Map<String, String> poReturnMap) {
		// Dates are written in the full pattern with milliseconds, which is the first one
		// extractDate matches, so passing this map back to setValues gives the same instants
		// again.
		poReturnMap.put(DEFAULTVALUESTART, createDateString(moStart));
		poReturnMap.put(DEFAULTVALUEEND, createDateString(moEnd));
		poReturnMap.put(REPORTKEYSTART, mstrReportKeyStart);
		poReturnMap.put(REPORTKEYEND, mstrReportKeyEnd);
		poReturnMap.put(HEADLINE, moHeadLine.getText());
		poReturnMap.put(LABELFROM, moLabelFrom.getText());
		poReturnMap.put(LABELTO, moLabelTo.getText());
		// The flag is written as "true" or "false", the only two texts setValues accepts for it.
		poReturnMap.put(PARAMSTARTBEFOREENDCHECK, ((Boolean) mbStartBeforeEndCheck).toString());
	}

	/**
	 * This method returns a representation of a date in form of
	 * {@code DD.MM.YYYY HH:MM:SS:MS}.
	 * 
	 * @param poDate
	 *            the date to encode. if poDate==null; a new date (today) is
	 *            used
	 * @return the date encoded in string
	 */
	private String createDateString(Date poDate) {
		// A null date is shown as the current time instead of failing.
		if (null == poDate) {
			poDate = new Date();
		}
		GregorianCalendar loCalendar = new GregorianCalendar();
		loCalendar.setTime(poDate);

		Integer liTemp = null;
		String lstrReturn = "";

		// TAG MONAT JAHR STUNDE MINUTE SEKUNDE MILLISEKUNDE

		// Tag einfuegen
		liTemp = loCalendar.get(Calendar.DAY_OF_MONTH);
		// Day, month, hour, minute and second are padded to two digits by putting a "0" in front
		// of a single digit. For example, day 5 becomes "05.".
		if (liTemp.toString().length() == 2) {
			lstrReturn += liTemp.toString() + ".";
		} else {
			lstrReturn += "0" + liTemp.toString() + ".";
		}

		// Monat einfuegen
		liTemp = loCalendar.get(Calendar.MONTH) + 1; // ! der Monat wird bei 0
														// begonnen zu zählen!
		if (liTemp.toString().length() == 2) {
			lstrReturn += liTemp.toString() + ".";
		} else {
			lstrReturn += "0" + liTemp.toString() + ".";
		}

		// Jahr einfuegen
		liTemp = loCalendar.get(Calendar.YEAR);
		if (liTemp.toString().length() == 4) {
			lstrReturn += liTemp.toString() + " ";
		} else if ((liTemp.toString().length() > 0) && (liTemp.toString().length() <= 3)) {
			for (int liAmount = 0; liAmount < 4 - liTemp.toString().length(); liAmount++) {
				lstrReturn += "0";
			}
			lstrReturn += liTemp.toString() + " ";
		} else {
			LOG.error(JPOMessages.getString("PORepTimeFromToWidget.Jahreszahl_zwischen_und")
					+ JPOMessages.getString("PORepTimeFromToWidget.auf_2008_gesetzt"));
			lstrReturn += "2008 ";
		}

		// Stunde einfuegen
		liTemp = loCalendar.get(Calendar.HOUR_OF_DAY);
		if (liTemp.toString().length() == 2) {
			lstrReturn += liTemp.toString() + ":";
		} else {
			lstrReturn += "0" + liTemp.toString() + ":";
		}

		// Minute einfuegen
		liTemp = loCalendar.get(Calendar.MINUTE);
		if (liTemp.toString().length() == 2) {
			lstrReturn += liTemp.toString() + ":";
		} else {
			lstrReturn += "0" + liTemp.toString() + ":";
		}

		// Sekunden einfuegen
		liTemp = loCalendar.get(Calendar.SECOND);
		if (liTemp.toString().length() == 2) {
			lstrReturn += liTemp.toString() + ":";
		} else {
			lstrReturn += "0" + liTemp.toString() + ":";
		}

		// Millisekunden einfuegen
		liTemp = loCalendar.get(Calendar.MILLISECOND);
		// Milliseconds are padded to three digits, so 7 becomes "007" and 42 becomes "042". This
		// keeps the result inside the fixed-width pattern that extractDate requires.
		if (liTemp.toString().length() == 3) {
			lstrReturn += liTemp.toString();
		} else if ((liTemp.toString().length() > 0) && (liTemp.toString().length() <= 2)) {
			for (int liAmount = 0; liAmount < 3 - liTemp.toString().length(); liAmount++) {
				lstrReturn += "0";
			}
			lstrReturn += liTemp.toString();
		} else {
			LOG.error(JPOMessages.getString("PORepTimeFromToWidget.Milisek_zwischen")
					+ JPOMessages.getString("PORepTimeFromToWidget.auf_0_gesetzt"));
			lstrReturn += "000";
		}

		// The result has the form DD.MM.YYYY HH:MM:SS:MLS, with a single space between the date
		// and the time.
		return lstrReturn;
	}

}
