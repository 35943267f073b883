/*
 * Builds a two-week plan of the main resources for a Jasper report, with one rendered image for
 * each report page. setProperties stores the client parameters and runs createPages at once.
 * createPages selects and sorts the resources, collects each resource's capacity-using tasks for
 * the weekdays of each week, and passes the resource lists to createSinglePage until every list is
 * used up. createSinglePage lays the rows out in Swing panels, paints them into a BufferedImage
 * and appends it to moImageList. Jasper then calls next() to move miPagesCount to each image in
 * turn, and getFieldValue returns that image as PNG, so setProperties must run before the first
 * next().
 */
package reporttemplates.datasource.weekplan;

import de.eltevio.planout.common.DB.JPOGetDBInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceProcess;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceProject;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceResource;
import de.eltevio.planout.common.dataObject.JPOProjectShortInfo;
import de.eltevio.planout.common.dataObject.POWorkCalendar;
import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.planout.common.rmi.dataObject.PDProcessTypeID;
import de.eltevio.planout.po2.dataObject.PO2Resource;
import de.eltevio.planout.poServer.report.jasper.data.interfaces.POReportDataSource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRImageRenderer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Jasper-Report-Datasource zur Generierung eines Wochenplanes für die
 * Hauptressourcen
 * 
 */
public class POWeekPlanDataSource implements POReportDataSource {
	private static final Logger LOG = LoggerFactory.getLogger(POWeekPlanDataSource.class);
	/** Breite der ersten Spalte in Pixel */
	private static final int FIRSTCOLUMNWIDTH = 160;
	/** Mindestbreite der Tages-Spalten eines Datums in Pixel */
	private static final int MINDAYCOLUMNWIDTH = 100;
	/** Zeilenhöhe der Kopfzeile in Pixel */
	private static final int HEADROWHIGHT = 20;
	/** Zeilenhöhe der Tageszeilen in Pixel */
	private static final int DAYROWHIGHT = 30;
	/** Zeilenhöhe der zusätzlichen Felder in Pixel */
	private static final int ZWROWHIGHT = 15;
	/** Zeilenhöhe einer Ressourcen-Zeile in Pixel */
	private static final int RESROWHIGHT = 72;
	/** Parameter aus dem Client */
	private Map<String, Object> moPropers;
	/** Zeiger auf die aktuelle Seite des Berichtes */
	private int miPagesCount = -1;
	/** Liste der Bilder (1 Bild = 1 Seite) */
	private List<BufferedImage> moImageList = new ArrayList<>(1);
	/** Startzeit des Berichtes in Millisekunden */
	private long miStarttime = 0;

	/** Puffer für gelesene Projekte */
	private Map<PDProcessTypeID, JPOInterfaceProject> moProjectsBuffer = new HashMap<>();

	/**
	 * Value of the RES_CAT_3 parameter. When it is non-null, only main resources whose FREE3_CAT
	 * property equals it are shown; when it is null, all main resources are shown.
	 */
	private Object targetResources;

	/**
	 * 
	 * @see net.sf.jasperreports.engine.JRDataSource#getFieldValue(net.sf.jasperreports.engine.JRField)
	 */
	@Override
	public Object getFieldValue(JRField poField) throws JRException {
		// The field name is not used: every field of the current row gets the image of page
		// miPagesCount, which next() must have set to a valid index first.
		BufferedImage image = moImageList.get(miPagesCount);
		if (image == null)
			return null;
		try {
			// das Bild wird im PNG-Format in einem Byte-Array abgelegt
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Encodes the whole page again as PNG bytes on every call, so several image fields on
			// one row each pay for a full encoding.
			ImageIO.write(image, "png", baos);
			baos.flush();
			byte[] imageBytes = baos.toByteArray();
			baos.close();

			// Jasper takes the PNG bytes through JRImageRenderer, so the report template needs an
			// image element that accepts a renderer.
			return JRImageRenderer.getInstance(imageBytes);

		} catch (IOException e) {
			// Wraps a failed PNG write in JRException, which is the only checked exception this
			// interface method may throw.
			throw new JRException(e);
		}
	}

	/**
	 * 
	 * @see net.sf.jasperreports.engine.JRDataSource#next()
	 */
	@Override
	public boolean next() throws JRException {
		// Advances first and then tests, so with 3 images the calls return true for indices 0, 1
		// and 2, and false on the fourth call.
		miPagesCount++;
		if (miPagesCount < moImageList.size()) {
			LOG.debug(JPOMessages.getString("POWeekPlanDataSource.naechste_rep_seite_angef") + (miPagesCount + 1));
			return true;
		} else {
			// Clearing the images after the last page frees the large bitmaps. It also means this
			// instance yields no more rows until setProperties builds the pages again.
			moImageList.clear();
			System.gc();
			// Logs the total time since setProperties in milliseconds and in whole seconds,
			// together with the finishing time.
			LOG.debug(JPOMessages.getString("POWeekPlanDataSource.Rep_erzeugt")
					+ (System.currentTimeMillis() - miStarttime) + JPOMessages.getString("POWeekPlanDataSource.1")
					+ ((System.currentTimeMillis() - miStarttime) / 1000)
					+ JPOMessages.getString("POWeekPlanDataSource.spaeter") + new Date(System.currentTimeMillis())
					+ JPOMessages.getString("POWeekPlanDataSource.4"));
			return false;
		}
	}

	/**
	 * 
	 * @see de.eltevio.planout.poServer.report.jasper.data.interfaces.POReportDataSource#setProperties(java.util.Map)
	 */
	@Override
	public void setProperties(Map<String, Object> poProper) {
		moPropers = poProper;
		miPagesCount = -1;
		// Taken before createPages, so the time logged at the end of next() includes building all
		// the images.
		miStarttime = System.currentTimeMillis();
		LOG.debug(JPOMessages.getString("POWeekPlanDataSource.rep_prop_uebergeben_anz") + moPropers.size()
				+ JPOMessages.getString("POWeekPlanDataSource.beginne_erstellen_rep_um") + new Date(miStarttime));
		// Must be read before createPages, because the resource filter in createPages uses
		// targetResources.
		targetResources = poProper.get("RES_CAT_3");
		// All pages are rendered here, up front. next() and getFieldValue only walk the finished
		// moImageList.
		createPages();
	}

	/**
	 * Ermittelt die Hauptressourcen und deren Vorgänge für zwei Wochen ab der
	 * angegebenen Kalenderwoche und erzeugt daraus die Seiten des Berichtes.
	 */
	private void createPages() {
		Integer liWeek = 1;
		Integer liYear = 2008;

		try {
			// The week and year parameters are expected as Integer. A value of another type throws
			// ClassCastException, which is logged; in that case the values already assigned stay
			// in use.
			Integer liParam = (Integer) moPropers.get("week");
			if (null != liParam)
				liWeek = liParam;
			liParam = (Integer) moPropers.get("year");
			if (null != liParam)
				liYear = liParam;
			LOG.debug(JPOMessages.getString("POWeekPlanDataSource.user_param_aus_map"));
		} catch (Exception e) {
			LOG.error(JPOMessages.getString("POWeekPlanDataSource.fehler_lesen_param") + e);
		}

		// Zunächst werden die Listen mit den anzuzeigenden Tagen des
		// Wochenplanes erzeugt.
		GregorianCalendar loCalendar = new GregorianCalendar();
		// Zeroing the time of day makes every generated day exactly midnight. createSinglePage
		// relies on this, because it compares task days with these dates by exact millisecond
		// equality in containsAll and indexOf.
		loCalendar.set(GregorianCalendar.MILLISECOND, 0);
		loCalendar.set(GregorianCalendar.SECOND, 0);
		loCalendar.set(GregorianCalendar.MINUTE, 0);
		loCalendar.set(GregorianCalendar.HOUR_OF_DAY, 0);
		// With DAY_OF_WEEK, WEEK_OF_YEAR and YEAR set, getTime resolves to the Monday of the
		// requested week under the calendar's default locale rules.
		loCalendar.set(GregorianCalendar.DAY_OF_WEEK, GregorianCalendar.MONDAY);
		loCalendar.set(GregorianCalendar.WEEK_OF_YEAR, liWeek);
		loCalendar.set(GregorianCalendar.YEAR, liYear);

		List<Date> loDaysFirstWeek = new ArrayList<>(7);
		List<Date> loDaysSecondWeek = new ArrayList<>(7);

		// Walks twelve consecutive days from that Monday. Indices 0 to 4 give Monday to Friday of
		// the first week, indices 5 and 6 (the weekend) are skipped, and indices 7 to 11 give
		// Monday to Friday of the second week. Each list therefore ends up with five weekdays.
		for (int index = 0; index < 12; index++) {
			if (index < 5) {
				loDaysFirstWeek.add(loCalendar.getTime());
			} else {
				if (index > 6)
					loDaysSecondWeek.add(loCalendar.getTime());
			}
			loCalendar.add(GregorianCalendar.DAY_OF_MONTH, 1);
		}

		LOG.debug(JPOMessages.getString("POWeekPlanDataSource.beide_datumsarrays_erstellt")
				+ JPOMessages.getString("POWeekPlanDataSource.woche_eins_von") + loDaysFirstWeek.get(0).toString()
				+ JPOMessages.getString("POWeekPlanDataSource.bis")
				+ (loDaysFirstWeek.get(loDaysFirstWeek.size() - 1)).toString()
				+ JPOMessages.getString("POWeekPlanDataSource.woche_zwei_von") + (loDaysSecondWeek.get(0)).toString()
				+ JPOMessages.getString("POWeekPlanDataSource.bis")
				+ (loDaysSecondWeek.get(loDaysSecondWeek.size() - 1)).toString());

		// nun wird die Liste der bisher vorhanden Ressourcen abgefragt.
		LOG.debug(JPOMessages.getString("POWeekPlanDataSource.frage_alle_ress_ab"));
		List<PO2Resource> loRessources = new ArrayList<PO2Resource>();
		// Copies the resource list of the shared JPOInterface instance, so that the filtering
		// below iterates over its own list.
		List<JPOInterfaceResource> loAllRes = new Vector<JPOInterfaceResource>(JPOInterface.getInstance()
				.getResourceList());
		Iterator<JPOInterfaceResource> loIter = loAllRes.iterator();
		while (loIter.hasNext()) {
			JPOInterfaceResource loSingleRes = loIter.next();
			// Keeps only PO2Resource objects whose FREE1_CAT property is exactly "Hauptressource".
			// When targetResources is set, FREE3_CAT must also equal it.
			if (loSingleRes instanceof PO2Resource) {
				String lstrValue = loSingleRes.getProperty("FREE1_CAT");
				if (null != lstrValue && lstrValue.equals("Hauptressource"))
					if (null != targetResources) {
						if (targetResources.equals(loSingleRes
								.getProperty("FREE3_CAT")))
							loRessources.add((PO2Resource) loSingleRes);
					} else
						loRessources.add((PO2Resource) loSingleRes);
			}
		}
		LOG.debug(JPOMessages.getString("POWeekPlanDataSource.sort_verbleibende_list_nach_nr")
				+ JPOMessages.getString("POWeekPlanDataSource.in_freie_kateg_zwei"));
		// Sorts in place by the numeric FREE2_CAT group, as POListComparator defines; resources
		// without a valid number go to the end.
		loRessources = sortList(loRessources);

		// Schleife für die Ermittlung der einzelnen Wochen
		List<List<Date>> loTwoWeeks = new ArrayList<List<Date>>(2);
		// The first week is rendered before the second, so its pages come first in moImageList.
		loTwoWeeks.add(loDaysFirstWeek);
		loTwoWeeks.add(loDaysSecondWeek);
		for (List<Date> loDays : loTwoWeeks) {
			LOG.debug(JPOMessages.getString("POWeekPlanDataSource.erstelle_seite_fuer_eine_woche"));

			// Works out the week and year printed in the header from the actual first day of this
			// week, rather than from the parameters.
			loCalendar.setTime((loDays.get(0)));
			liWeek = loCalendar.get(GregorianCalendar.WEEK_OF_YEAR);
			// in der ersten Kalenderwoche gilt das Jahr des letzten Tages
			if (liWeek == 1) {
				// In week 1 the Monday can still lie in the previous year, so the year is taken
				// from the Friday. This makes the header show the year in which the week is
				// counted.
				GregorianCalendar loCal2 = new GregorianCalendar();
				loCal2.setTime(loDays.get(loDays.size() - 1));
				liYear = loCal2.get(GregorianCalendar.YEAR);
			} else {
				liYear = loCalendar.get(GregorianCalendar.YEAR);
			}

			// Each entry is a List<Object> whose element 0 is the resource and whose later
			// elements are its tasks. createSinglePage depends on this layout.
			List<Object> loResList = new ArrayList<>();

			// Ermittlung der Tasks für die einzelnen Ressourcen
			LOG.debug(JPOMessages.getString("POWeekPlanDataSource.ermittle_vorg_einzelne_ress"));
			Iterator<PO2Resource> loIterator = loRessources.iterator();

			while (loIterator.hasNext()) {
				JPOInterfaceResource loSingleRes = loIterator.next();
				// The resource goes in first. getTasksForResInTime then appends tasks after it, so
				// a size greater than 1 means at least one task was found.
				List<Object> loList = new ArrayList<>();
				loList.add(loSingleRes);
				getTasksForResInTime(loDays, loSingleRes, loList);
				if (loList.size() > 1) {
					// Resources without tasks in this week are left out, so they get no row at
					// all.
					loResList.add(loList);
				}
				LOG.debug(JPOMessages.getString("POWeekPlanDataSource.fuer_ress") + (loSingleRes).getName()
						+ JPOMessages.getString("POWeekPlanDataSource.wurden") + (loList.size() - 1)
						+ JPOMessages.getString("POWeekPlanDataSource.Vorgaenge_gefunden"));
			}

			// Es wird eine Schleife über die Ressourcen Liste aufgebaut
			while (loResList.size() > 0) {
				// Each call to createSinglePage removes the resources whose tasks it has fully
				// placed and renders at most 12 rows. This loop keeps starting new pages until the
				// list for this week is empty.
				LOG.debug(JPOMessages.getString("POWeekPlanDataSource.erstelle_einzelseite_mittels_ressliste")
						+ JPOMessages.getString("POWeekPlanDataSource.groesse") + loResList.size());
				// Generierung des Bildes
				BufferedImage loImage = new BufferedImage(2732, 1932, BufferedImage.TYPE_BYTE_INDEXED);
				// The image measures 2732 by 1932 pixels, which is the 1366 by 966 back panel of
				// createSinglePage at the scale of 2.0 applied there.
				Graphics2D loGraphics = loImage.createGraphics();

				// createSinglePage changes loResList: it removes placed tasks and finished
				// resources, and that is what lets this loop end.
				createSinglePage(loGraphics, liWeek, liYear, loDays, loResList);
				moImageList.add(loImage);
			}
		}
	}

	/**
	 * Sorts the list passed in and returns that same list instance.
	 */
	private List<PO2Resource> sortList(List<PO2Resource> poRessources) {
		Collections.sort(poRessources, new POListComparator());
		return poRessources;
	}

	/**
	 * Appends to poList every task of the resource that overlaps the given days, uses capacity and
	 * does not belong to a template project.
	 */
	private void getTasksForResInTime(List<Date> poDays, JPOInterfaceResource poSingleRes, List<Object> poList) {
		Vector<Integer> loTasks = null;
		try {
			// The range is given in whole days since the epoch, from the first day up to the day
			// after the last. For Monday to Friday, the end bound is the following Saturday, so
			// tasks on the Friday are included.
			loTasks = JPOGetDBInterface.getDBInstance().readProcessForResource(
					poDays.get(0).getTime() / (1000 * 60 * 60 * 24), addOneDay(poDays.get(poDays.size() - 1)).getTime()
							/ (1000 * 60 * 60 * 24), poSingleRes.getID());
		} catch (Exception e) {
			LOG.error(JPOMessages.getString("POWeekPlanDataSource.fehler_einlesen_reportdaten") + e);
		}
		// If the database call failed, loTasks stays null and the resource simply contributes no
		// tasks.
		if (null != loTasks) {
			Iterator<Integer> loTaskIterator = loTasks.iterator();
			while (loTaskIterator.hasNext()) {
				Integer loTaskID = loTaskIterator.next();
				JPOProjectShortInfo loShortInfo = null;
				// Each task ID is loaded as a full process so that its dates, resources and
				// project can be used later in rendering.
				JPOInterfaceProcess loProcess = JPOInterface.getInstance().readProcess(loTaskID);
				try {
					loShortInfo = JPOGetDBInterface.getDBInstance().getProjectForTask(loTaskID);
				} catch (Exception e) {
					LOG.error(JPOMessages.getString("POWeekPlanDataSource.fehler_einlesen_reportdaten") + e);
				}
				// Tasks that belong to template projects, or whose getUseCapacity is false, are
				// not added to the plan.
				if (null != loShortInfo && !loShortInfo.mbTemplate && loProcess.getUseCapacity()) {
					poList.add(loProcess);
				}
			}
		}
	}

	/**
	 * Moves the date forward one calendar day through GregorianCalendar, so the time of day is
	 * kept.
	 */
	private Date addOneDay(Date poDateToSet) {
		GregorianCalendar loCalendar = new GregorianCalendar();
		loCalendar.setTime(poDateToSet);
		loCalendar.add(GregorianCalendar.DAY_OF_MONTH, 1);
		return loCalendar.getTime();
	}

	/**
	 * Darstellung einer Seite für eine bestimmte Woche die in einem Datumsarray
	 * übergeben wird. Die Liste der Ressourcen, deren Tasks angezeigt werden
	 * sollen, wird ebenfalls übergeben.
	 * 
	 * @param poGraphics
	 * @param piWeek
	 * @param piYear
	 * @param poDays
	 * @param poResList
	 */
	private void createSinglePage(Graphics2D poGraphics, Integer piWeek, Integer piYear, List<Date> poDays,
			List<Object> poResList) {
		// Es wird eine Panel erzeugt, welches den gesamten Wochenplan darstellt
		JPanel loBackPanel = new JPanel();
		// The back panel is 1366 by 966. Its 25-pixel white border on all sides leaves exactly the
		// 1316 by 916 set for loOnePagePanel below.
		loBackPanel.setPreferredSize(new Dimension(1366, 1024 - 58));
		loBackPanel.setSize(loBackPanel.getPreferredSize());
		loBackPanel.setBackground(Color.WHITE);
		loBackPanel.setLayout(new BorderLayout());
		loBackPanel.setBorder(BorderFactory.createLineBorder(Color.WHITE, 25));

		// Page Panel erzeugen
		JPanel loOnePagePanel = new JPanel();
		loOnePagePanel.setPreferredSize(new Dimension(1366 - 50, 1024 - 108));
		loOnePagePanel.setSize(loOnePagePanel.getPreferredSize());
		loOnePagePanel.setBackground(Color.WHITE);
		loOnePagePanel.setLayout(new GridBagLayout());

		// erste Zeile erzeugen
		GridBagConstraints loConstraints = new GridBagConstraints();
		loConstraints.gridx = 0;
		loConstraints.gridy = 0;
		loConstraints.weightx = 0.0;
		loConstraints.weighty = 0.0;
		loConstraints.gridwidth = 1;
		loConstraints.fill = GridBagConstraints.NONE;

		LOG.debug(JPOMessages.getString("POWeekPlanDataSource.Datumszeile_erstellen"));
		loConstraints.gridx = 0;
		loConstraints.gridy++;
		// Row 1, column 0 holds the week label. The day headers follow in columns 1 to n.
		loOnePagePanel.add(getDatePanel(piWeek, piYear), loConstraints);

		loConstraints.gridx = loConstraints.gridx + 1;
		loConstraints.fill = GridBagConstraints.HORIZONTAL;
		// Each day column gets an equal share of the extra width, for example 0.2 each for five
		// days, while column 0 keeps its fixed width.
		loConstraints.weightx = 1.0 / poDays.size();
		Iterator<Date> loIter = poDays.iterator();
		while (loIter.hasNext()) {
			Date loOneDay = loIter.next();
			loOnePagePanel.add(getOneDayPanel(loOneDay), loConstraints);
			loConstraints.gridx = loConstraints.gridx + 1;
		}

		loConstraints.gridx = 0;
		loConstraints.weightx = 0.0;
		loConstraints.fill = GridBagConstraints.NONE;

		LOG.debug(JPOMessages.getString("POWeekPlanDataSource.zwischenzeile_erstellen"));

		LOG.debug(JPOMessages.getString("POWeekPlanDataSource.resszeile_erstellen"));
		// Counts the resource rows on this page. The loop stops at 12 rows, and any resources left
		// over go to the next page.
		int liZeile = 0;
		// Sortierter und mit Task gefüllter Liste der Ressourcen
		// Entspricht den Zeilen
		while (poResList.size() > 0 && liZeile < 12) {
			loConstraints.gridx = 0;
			// Always takes the first remaining resource. If it still has tasks after this row, it
			// is taken again for the next row, so overlapping tasks of one resource are stacked on
			// extra rows.
			List<Object> loTaskList = (List) poResList.get(0);
			JPOInterfaceResource loSingleRes = (JPOInterfaceResource) loTaskList.get(0);
			loConstraints.gridy++;
			loOnePagePanel.add(getRessourceField((loSingleRes.getName())), loConstraints);
			LOG.debug(JPOMessages.getString("POWeekPlanDataSource.34") + loSingleRes.getName()
					+ JPOMessages.getString("POWeekPlanDataSource.35"));
			// Holds the days of this row that are still free. Tasks are placed only on free days,
			// and whatever is left is filled with empty cells.
			List<Date> loDayListToCompare = new ArrayList<Date>();
			Iterator loIterator = poDays.iterator();
			while (loIterator.hasNext()) {
				Date loOneDay = (Date) loIterator.next();
				Date loDay = loOneDay;
				loDayListToCompare.add(loDay);
			}

			LOG.debug(JPOMessages.getString("POWeekPlanDataSource.36") + (loTaskList.size() - 1)
					+ JPOMessages.getString("POWeekPlanDataSource.37"));
			// Index 0 is the resource, so the tasks start at index 1.
			int index = 1;
			while (index < loTaskList.size()) {
				JPOInterfaceProcess loSingleTask = (JPOInterfaceProcess) loTaskList.get(index);
				loConstraints.gridx = 1;
				// Start and end are cut to midnight so that their days can match the midnight
				// dates in poDays exactly.
				Date loStartDate = setDateToMidnight((loSingleTask).getStartDate());
				Date loEndDate = setDateToMidnight((loSingleTask).getEndDate());

				List<Date> loTaskDays = new ArrayList<>();
				GregorianCalendar loCalendar = new GregorianCalendar();
				loCalendar.setTime(loStartDate);
				// Collects the task's days that fall within this week. For example, a task running
				// from the previous Friday to Tuesday gives only Monday and Tuesday.
				while (loCalendar.getTimeInMillis() <= loEndDate.getTime()) {
					if (loCalendar.getTimeInMillis() >= poDays.get(0).getTime()
							&& loCalendar.getTimeInMillis() <= poDays.get(poDays.size() - 1).getTime())
						loTaskDays.add(loCalendar.getTime());
					loCalendar.add(GregorianCalendar.DAY_OF_MONTH, 1);
				}
				// A task is placed only if all its days in this week are still free in this row.
				// Otherwise it stays in the list for a later row or page.
				if (loDayListToCompare.containsAll(loTaskDays)) {
					// Column is the task's first day plus one, because column 0 holds the
					// resource. Width is its number of days: a Tuesday to Thursday task on a
					// Monday to Friday page gets gridx 2 and gridwidth 3.
					loConstraints.gridx = poDays.indexOf(loTaskDays.get(0)) + 1;
					loConstraints.gridwidth = loTaskDays.size();
					loConstraints.fill = GridBagConstraints.HORIZONTAL;
					loOnePagePanel.add(getTaskPanel(loSingleTask), loConstraints);
					// Removing the task shifts the next one into the same index, which is why the
					// loop continues without increasing index.
					loTaskList.remove(index);
					loDayListToCompare.removeAll(loTaskDays);
					loConstraints.gridx = 1;
					loConstraints.gridwidth = 1;
					loConstraints.fill = GridBagConstraints.NONE;
					continue;
				}
				index++;
				LOG.debug(JPOMessages.getString("POWeekPlanDataSource.38"));
			}

			// Auffüllen der verbleibenden freien Tage
			LOG.debug(JPOMessages.getString("POWeekPlanDataSource.39"));
			// Each remaining free day gets an empty cell, which fill BOTH stretches to the height
			// of the task cells in this row.
			while (loDayListToCompare.size() > 0) {
				loConstraints.fill = GridBagConstraints.BOTH;
				loConstraints.gridx = poDays.indexOf(loDayListToCompare.get(0)) + 1;
				loOnePagePanel.add(getEmptyField(), loConstraints);
				loDayListToCompare.remove(0);
				loConstraints.fill = GridBagConstraints.NONE;
			}
			liZeile++;

			// A list holding only the resource means all its tasks are placed, so the resource is
			// dropped. The first resource on the next row is then the next one in order.
			if (loTaskList.size() <= 1) { // Vorgangsliste der aktuellen
				// Ressource ist leer
				poResList.remove(0);
			}
		}

		// Auffüllen des verbleibenden freien Platzes
		loConstraints.gridx = 0;
		// A last cell below all rows spans every column and takes all extra space through weights
		// of 1.0, so the rows stay packed at the top.
		loConstraints.gridy++;
		loConstraints.weightx = 1.0;
		loConstraints.weighty = 1.0;
		loConstraints.gridwidth = poDays.size() + 1;
		loOnePagePanel.add(new JLabel(" "), loConstraints);

		loBackPanel.add(loOnePagePanel, BorderLayout.CENTER);
		LOG.debug(JPOMessages.getString("POWeekPlanDataSource.einzelseite_erstellt"));

		// Zusammenpacken des Panels
		JDialog loDialog = new JDialog();
		// Placing the panel in a packed dialog makes Swing lay out all the components so they have
		// sizes before painting. The dialog is never shown and is disposed of afterwards.
		loDialog.setContentPane(new JScrollPane(loBackPanel));
		loDialog.pack();
		// Scaling by 2.0 makes the 1366 by 966 panel fill the 2732 by 1932 image.
		poGraphics.scale(2.0, 2.0);
		loBackPanel.paint(poGraphics);
		loDialog.dispose();
		LOG.debug(JPOMessages.getString("POWeekPlanDataSource.einzelseite_gepackt_skaliert"));
	}

	/**
	 * Builds the task cell with up to four lines: project name, batch and task name, names of
	 * direct staff, and comment. Its background is the project colour.
	 */
	private JPanel getTaskPanel(JPOInterfaceProcess poTask) {
		JPanel loPanel = new JPanel();
		loPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		loPanel.setLayout(new GridBagLayout());
		loPanel.setPreferredSize(new Dimension(100, RESROWHIGHT));
		loPanel.setSize(loPanel.getPreferredSize());
		GridBagConstraints loConstraints = new GridBagConstraints();
		loConstraints.gridx = 0;
		// gridy starts at -1 so that the first label added, whichever it is, lands in row 0.
		loConstraints.gridy = -1;
		loConstraints.weightx = 1.0;
		loConstraints.weighty = 0.0;
		loConstraints.anchor = GridBagConstraints.LINE_START;

		PDProcessTypeID loID = new PDProcessTypeID();
		loID.setProcessType(2);
		loID.setID(String.valueOf((poTask).getProjectFK()));
		JPOInterfaceProject loProject = null;
		// Project type 2 and the task's project key make up the cache key. Projects already
		// fetched come from moProjectsBuffer instead of JPOInterface.
		if (moProjectsBuffer.containsKey(loID)) {
			loProject = moProjectsBuffer.get(loID);
		} else {
			loProject = (JPOInterfaceProject) JPOInterface.getInstance().getProject(loID);
			moProjectsBuffer.put(loID, loProject);
		}
		String lstrProjName = loProject.getName();
		Object loProjectColor = loProject.getColor();
		// A project without a colour falls back to white, which getContrastColor turns into black
		// text.
		if (null == loProjectColor)
			loProjectColor = Color.WHITE;
		loPanel.setBackground((Color) loProjectColor);
		Color loForegroundColor = getContrastColor(loPanel.getBackground());

		// Combines the batch name and the task name with ": ", for example batch "B1" and task
		// "Mix" give "B1: Mix". Without a batch, only the task name is used.
		String lstrBatchName = getBatchName(poTask);
		if ((poTask).getName().length() > 0) {
			if (lstrBatchName.length() > 0)
				lstrBatchName = lstrBatchName + ": " + (poTask).getName();
			else
				lstrBatchName = lstrBatchName + (poTask).getName();
		}

		String lstrEmployeeName = "";
		// Collects the names of the resources whose type is "Personal direkt", joined by "; ".
		Set loRessources = poTask.getUsedResources(false);
		Iterator loIterator = loRessources.iterator();
		while (loIterator.hasNext()) {
			JPOInterfaceResource loSingleRes = (JPOInterfaceResource) loIterator.next();
			if (loSingleRes.getResourceType() != null && loSingleRes.getResourceType().equals("Personal direkt")) {
				if (lstrEmployeeName.equals("")) {
					lstrEmployeeName = loSingleRes.getName();
				} else {
					lstrEmployeeName = lstrEmployeeName + "; " + loSingleRes.getName();
				}
			}
		}

		String lstrTaskComment = poTask.getComment();

		JLabel loProjectLabel = new JLabel(" " + lstrProjName);
		Font loFont = loProjectLabel.getFont();
		// The smaller 12-point font is used only when all four lines are present. Otherwise every
		// label uses 14 points.
		if (null != lstrProjName && !lstrProjName.equals("") && !lstrBatchName.equals("") && !lstrEmployeeName.equals("")
				&& null != lstrTaskComment && !lstrTaskComment.equals(""))
			loFont = loFont.deriveFont(12.0f);
		else
			loFont = loFont.deriveFont(14.0f);

		loProjectLabel.setFont(loFont);
		loProjectLabel.setForeground(loForegroundColor);
		// Each line is added only if it is non-empty, so missing parts leave no blank rows in the
		// cell.
		if (null != lstrProjName && !lstrProjName.equals("")) {
			loConstraints.gridy++;
			loPanel.add(loProjectLabel, loConstraints);
		}
		if (!lstrBatchName.equals("")) {
			JLabel loBatchLabel = new JLabel(" " + lstrBatchName);
			loBatchLabel.setFont(loFont);
			loBatchLabel.setForeground(loForegroundColor);
			loConstraints.gridy++;
			loPanel.add(loBatchLabel, loConstraints);
		}
		if (!lstrEmployeeName.equals("")) {
			JLabel loEmployeeLabel = new JLabel(" " + lstrEmployeeName);
			loEmployeeLabel.setFont(loFont);
			loEmployeeLabel.setForeground(loForegroundColor);

			loConstraints.gridy++;
			loPanel.add(loEmployeeLabel, loConstraints);
		}
		if (null != lstrTaskComment && !lstrTaskComment.equals("")) {
			JLabel loCommentField = new JLabel(" " + lstrTaskComment);
			loCommentField.setFont(loFont);
			loCommentField.setForeground(loForegroundColor);
			loConstraints.gridy++;
			loPanel.add(loCommentField, loConstraints);
		}

		return loPanel;
	}

	// Schriftfarbe, die sich von der Hintergrundfarbe abhebt
	private Color getContrastColor(Color poColorToInvert) {
		int liRed = poColorToInvert.getRed();
		int liGreen = poColorToInvert.getGreen();
		int liBlue = poColorToInvert.getBlue();

		// Returns white for dark backgrounds (all three channels below 80) and for two strongly
		// blue ranges; every other colour gets black. For example, 0/0/255 and 100/0/255 give
		// white, and 200/200/200 gives black.
		int liMinVal = 80;

		if (liGreen < liMinVal && liRed < liMinVal && liBlue < liMinVal) {
			return Color.WHITE;
		}

		if (liBlue > 235 && liGreen < 60 && liRed < 10) {
			return Color.WHITE;
		}

		if (liBlue > 235 && liGreen < 10 && liRed < 150) {
			return Color.WHITE;
		}

		return Color.BLACK;
	}

	/**
	 * Walks up the parent chain until it reaches a process whose FREE1_CAT is "Batch" and returns
	 * that process's name. It returns "" once it reaches a process with no parent ID greater than
	 * 0, or a parent that is no task (the project).
	 */
	private String getBatchName(JPOInterfaceProcess poTask) {
		String lstrTempBatch = poTask.getProperty("FREE1_CAT");
		if (null != lstrTempBatch && lstrTempBatch.length() > 0) {
			if (lstrTempBatch.equals("Batch")) {
				return (poTask).getName();
			}
		}

		long llParentID = poTask.getParentProcessID();
		if (llParentID > 0) {
			JPOInterfaceProcess loParent = JPOInterface.getInstance().getProcess(llParentID);
			return null == loParent ? "" : getBatchName(loParent);
		} else
			return "";
	}

	/**
	 * Cuts the time to midnight in the default time zone, the same way createPages builds poDays,
	 * so the results compare equal to those days.
	 */
	private Date setDateToMidnight(long moDate) {
		GregorianCalendar loCalendar = new GregorianCalendar();
		loCalendar.setTimeInMillis(moDate);
		loCalendar.set(GregorianCalendar.MILLISECOND, 0);
		loCalendar.set(GregorianCalendar.SECOND, 0);
		loCalendar.set(GregorianCalendar.MINUTE, 0);
		loCalendar.set(GregorianCalendar.HOUR_OF_DAY, 0);
		return loCalendar.getTime();
	}

	/**
	 * Builds the resource cell in column 0: 160 by 72 pixels, bold 14-point name and a fixed
	 * background colour.
	 */
	private JTextField getRessourceField(String pstrResName) {
		JTextField loField = new JTextField(" " + pstrResName);

		loField.setPreferredSize(new Dimension(FIRSTCOLUMNWIDTH, RESROWHIGHT));
		loField.setSize(loField.getPreferredSize());
		loField.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		loField.setBackground(new Color(255, 0, 255));
		Font loFont = loField.getFont();
		loFont = loFont.deriveFont(14.0f);
		loFont = loFont.deriveFont(Font.BOLD);
		loField.setFont(loFont);
		return loField;
	}

	/**
	 * Its minimum 100 by 15 size only sets the least height and width; createSinglePage stretches
	 * it with fill BOTH.
	 */
	private JTextField getEmptyField() {
		JTextField loField = new JTextField(" ");
		loField.setPreferredSize(new Dimension(MINDAYCOLUMNWIDTH, ZWROWHIGHT));
		loField.setSize(loField.getPreferredSize());
		loField.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		return loField;
	}

	private JTextField getZWPanel() {
		JTextField loField = new JTextField(" Station / Raum / Schicht");
		loField.setPreferredSize(new Dimension(FIRSTCOLUMNWIDTH, ZWROWHIGHT));
		loField.setSize(loField.getPreferredSize());
		loField.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		Font loFont = loField.getFont();
		loFont = loFont.deriveFont(10.0f);
		loField.setFont(loFont);
		return loField;
	}

	/**
	 * Builds a day header with the weekday name above the date. Days that POWorkCalendar reports
	 * as non-working days are grey, and working days are yellow over white.
	 */
	private JPanel getOneDayPanel(Date poDayToShow) {
		Color loTF1Backgr = Color.YELLOW;
		Color loTF2Backgr = Color.WHITE;
		POWorkCalendar loBTK = new POWorkCalendar();
		if (!loBTK.isWorkDay(poDayToShow)) {
			loTF1Backgr = Color.LIGHT_GRAY;
			loTF2Backgr = Color.LIGHT_GRAY;
		}

		GregorianCalendar loCalendar = new GregorianCalendar();
		loCalendar.setTime(poDayToShow);

		JPanel loPanel = new JPanel();
		loPanel.setBackground(Color.WHITE);
		loPanel.setLayout(new GridBagLayout());
		loPanel.setPreferredSize(new Dimension(MINDAYCOLUMNWIDTH, DAYROWHIGHT));
		loPanel.setSize(loPanel.getPreferredSize());
		loPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));

		GridBagConstraints loConstraints = new GridBagConstraints();
		loConstraints.fill = GridBagConstraints.BOTH;
		loConstraints.gridx = 0;
		loConstraints.gridy = 0;
		loConstraints.weightx = 1.0;
		loConstraints.weighty = 0.5;

		JTextField loTF1 = new JTextField(getWeekDayName(loCalendar));
		loTF1.setBorder(null);
		loTF1.setBackground(loTF1Backgr);
		Font loFont = loTF1.getFont();
		loFont = loFont.deriveFont(12.0f);
		loTF1.setFont(loFont);
		loTF1.setHorizontalAlignment(JTextField.CENTER);

		JTextField loTF2 = new JTextField(getDateString(loCalendar));
		loTF2.setBorder(null);
		loTF2.setBackground(loTF2Backgr);
		loTF2.setFont(loFont);
		loTF2.setHorizontalAlignment(JTextField.CENTER);

		loPanel.add(loTF1, loConstraints);
		loConstraints.gridy = loConstraints.gridy + 1;
		loPanel.add(loTF2, loConstraints);
		return loPanel;
	}

	/**
	 * Formats the date as day and month padded to two digits with dots, followed by the year; for
	 * example day 5 and zero-based MONTH 2 give "05.03." followed by the year. A year of 0 or less
	 * is left out.
	 */
	private String getDateString(GregorianCalendar poCalendar) {
		String lstrReturn = "";
		Integer liDay = poCalendar.get(GregorianCalendar.DAY_OF_MONTH);
		Integer liMonth = (poCalendar.get(GregorianCalendar.MONTH)) + 1;
		Integer liYear = poCalendar.get(GregorianCalendar.YEAR);
		if (liDay < 10) {
			lstrReturn = "0" + liDay.toString() + ".";
		} else {
			lstrReturn = liDay.toString() + ".";
		}
		if (liMonth < 10) {
			lstrReturn = lstrReturn + "0" + liMonth.toString() + ".";
		} else {
			lstrReturn = lstrReturn + liMonth.toString() + ".";
		}
		if (liYear > 0) {
			lstrReturn = lstrReturn + liYear.toString();
		}

		return lstrReturn;
	}

	/**
	 * Any value not matched by Sunday to Friday falls through to Saturday.
	 */
	private String getWeekDayName(GregorianCalendar poCalendar) {
		switch (poCalendar.get(GregorianCalendar.DAY_OF_WEEK)) {
			case GregorianCalendar.SUNDAY :
				return JPOMessages.getString("POWeekPlanDataSource.Sonntag");
			case GregorianCalendar.MONDAY :
				return JPOMessages.getString("POWeekPlanDataSource.Montag");
			case GregorianCalendar.TUESDAY :
				return JPOMessages.getString("POWeekPlanDataSource.Dienstag");
			case GregorianCalendar.WEDNESDAY :
				return JPOMessages.getString("POWeekPlanDataSource.Mittwoch");
			case GregorianCalendar.THURSDAY :
				return JPOMessages.getString("POWeekPlanDataSource.Donnerstag");
			case GregorianCalendar.FRIDAY :
				return JPOMessages.getString("POWeekPlanDataSource.Freitag");
			default :
				return JPOMessages.getString("POWeekPlanDataSource.Samstag");
		}
	}

	/**
	 * Builds the top-left cell: the week label spans two rows on the left, beside right-aligned
	 * captions for the two lines of the day headers.
	 */
	private JPanel getDatePanel(int piWeek, int piYear) {
		JPanel loPanel = new JPanel();
		loPanel.setBackground(Color.WHITE);
		loPanel.setLayout(new GridBagLayout());
		loPanel.setPreferredSize(new Dimension(FIRSTCOLUMNWIDTH, DAYROWHIGHT));
		loPanel.setSize(loPanel.getPreferredSize());
		loPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));

		GridBagConstraints loConstraints = new GridBagConstraints();
		loConstraints.fill = GridBagConstraints.BOTH;
		loConstraints.gridx = 0;
		loConstraints.gridy = 0;
		loConstraints.weightx = 1.0;
		loConstraints.weighty = 0.5;

		JLabel loLabel1 = new JLabel(JPOMessages.getString("POWeekPlanDataSource.Tag"));
		Font loFont = loLabel1.getFont();
		loFont = loFont.deriveFont(12.0f);
		loLabel1.setFont(loFont);
		loLabel1.setHorizontalAlignment(SwingConstants.RIGHT);
		JLabel loLabel2 = new JLabel(JPOMessages.getString("POWeekPlanDataSource.Datum"));
		loLabel2.setFont(loFont);
		loLabel2.setHorizontalAlignment(SwingConstants.RIGHT);

		String lstrText = "";
		// Pads the week to two digits and cuts the year to the characters after the first two, so
		// week 7 of a four-digit year ending in 08 gives " KW: 07/08 ".
		if (piWeek < 10) {
			lstrText = " KW: 0";
		} else {
			lstrText = " KW: ";
		}
		lstrText = lstrText + piWeek + "/" + String.valueOf(piYear).substring(2) + " ";
		JLabel loDateLabel = new JLabel(lstrText);
		loDateLabel.setFont(loFont);
		// The week label spans both caption rows, and the captions sit in the next column on rows
		// 0 and 1.
		loConstraints.gridheight = 2;
		loPanel.add(loDateLabel, loConstraints);
		loConstraints.gridheight = 1;
		loConstraints.gridx++;
		loPanel.add(loLabel1, loConstraints);
		loConstraints.gridy++;
		loPanel.add(loLabel2, loConstraints);

		return loPanel;
	}

	private JPanel getHeadPanel(Integer piWeek, Integer piYear, String pstrTitle) {
		JPanel loPanel = new JPanel();
		loPanel.setPreferredSize(new Dimension(400, HEADROWHIGHT));
		loPanel.setSize(loPanel.getPreferredSize());
		loPanel.setBackground(Color.WHITE);
		loPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		loPanel.setLayout(new BorderLayout());

		JLabel loTitleLabel = new JLabel(" " + pstrTitle);
		Font loFont = loTitleLabel.getFont();
		loFont = loFont.deriveFont(14.0f);
		loTitleLabel.setFont(loFont);
		loPanel.add(loTitleLabel, BorderLayout.WEST);

		String lstrText = "";
		if (piWeek < 10) {
			lstrText = "KW: 0";
		} else {
			lstrText = "KW: ";
		}
		lstrText = lstrText + piWeek + "/" + String.valueOf(piYear).substring(2) + " ";
		JLabel loDateLabel = new JLabel(lstrText);
		loDateLabel.setFont(loFont);
		loPanel.add(loDateLabel, BorderLayout.EAST);
		return loPanel;
	}

	private JTextField getWPPanel() {
		JTextField loField = new JTextField(" Wochenplan");
		loField.setPreferredSize(new Dimension(FIRSTCOLUMNWIDTH, HEADROWHIGHT));
		loField.setSize(loField.getPreferredSize());
		Font loFont = loField.getFont();
		loFont = loFont.deriveFont(14.0f);
		loField.setFont(loFont);
		loField.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		return loField;
	}

	/**
	 * Orders resources by the integer in their FREE2_CAT property, ascending. Resources whose
	 * value is missing or not numeric sort after all numbered ones.
	 */
	private class POListComparator implements Comparator<PO2Resource> {
		@Override
		public int compare(PO2Resource poRes1, PO2Resource poRes2) {
			Integer liRes1GroupNumber = null;
			Integer liRes2GroupNumber = null;

			try {
				// A missing value passes null to Integer.parseInt, which throws
				// NumberFormatException, so it is handled like a non-numeric value and leaves the
				// group number null.
				liRes1GroupNumber = Integer.parseInt((String) poRes1.getProperties().get("FREE2_CAT"));
			} catch (NumberFormatException e) {
				LOG.debug(JPOMessages.getString("POWeekPlanDataSource.fehler_versuch_grp_aus_freie_kat")
						+ JPOMessages.getString("POWeekPlanDataSource.zwei_zu_lesen_nur_zahlen_fehler") + e);
			}

			try {
				liRes2GroupNumber = Integer.parseInt((String) poRes2.getProperties().get("FREE2_CAT"));
			} catch (NumberFormatException e) {
				LOG.debug(JPOMessages.getString("POWeekPlanDataSource.fehler_versuch_grp_aus_freie_kat")
						+ JPOMessages.getString("POWeekPlanDataSource.zwei_zu_lesen_nur_zahlen_fehler") + e);
			}

			// When both numbers exist they are compared directly, so groups 3 and 10 order as 3
			// before 10, not as text.
			if (null != liRes1GroupNumber && null != liRes2GroupNumber) {
				if (liRes1GroupNumber.intValue() > liRes2GroupNumber.intValue()) {
					return 1;
				}
				if (liRes1GroupNumber.intValue() < liRes2GroupNumber.intValue()) {
					return -1;
				}
				return 0;
			}
			// Two resources without numbers count as equal, and the sort is stable, so their order
			// from the resource list is kept.
			if (null == liRes1GroupNumber && null == liRes2GroupNumber) {
				return 0;
			}
			// Only the first resource lacks a number here, so it sorts after the second; the -1
			// below covers the opposite case.
			if (null == liRes1GroupNumber) {
				return 1;
			}
			return -1;
		}
	}
}
