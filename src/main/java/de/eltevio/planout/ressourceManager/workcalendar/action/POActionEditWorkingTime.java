/*
 * Asks in a dialog for a date range, a working time and the working weekdays of the selected
 * calendar, then queues the change through the manager's dispatch. createEvent turns these values
 * into the calendar manager's change event. Malformed input is reported in a message dialog and
 * nothing is queued.
 */
package de.eltevio.planout.ressourceManager.workcalendar.action;

import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.dataObject.POIdentifier;
import de.eltevio.planout.po2.dataObject.PO2WorkCalendar2;
import de.eltevio.planout.ressourceManager.workcalendar.POWorkcalendarManager;
import de.eltevio.planout.ressourceManager.workcalendar.POWorkcalendarTree;
import de.eltevio.planout.ressourceManager.workcalendar.disp.PODispEditWorkingTime;
import de.eltevio.server.calendarmanager.POCalendarChangeWorktimeEvent;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Ändert die Arbeitszeit des gewählten Arbeitskalenders: Zeitraum (von/bis), Arbeitstage und
 * Arbeitszeit (HH:mm) im Dialog, dann über den Kalendermanager.
 */
public class POActionEditWorkingTime extends POActionWorkcalendarBase {

    private static final long serialVersionUID = 1L;

    /**
     * DAYS and WEEKDAYS are index-aligned: checkbox i maps to WEEKDAYS[i], so "Sa" at index 5
     * becomes Calendar.SATURDAY.
     */
    private static final String[] DAYS = { "Mo", "Di", "Mi", "Do", "Fr", "Sa", "So" };
    private static final int[] WEEKDAYS = { Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY,
        Calendar.SATURDAY, Calendar.SUNDAY };

    public POActionEditWorkingTime(POWorkcalendarTree poTree) {
        super(new POIdentifier("workcalendar", "workingtime"), "Arbeitszeit", null, poTree);
    }

    /**
     * Das Ereignis zur Änderung: Tage von/bis (einschließlich), Arbeitstage, Arbeitszeit von/bis.
     */
    public static POCalendarChangeWorktimeEvent createEvent(LocalDate poFrom, LocalDate poTo, Set<Integer> poWeekdays, LocalTime poWorkFrom,
            LocalTime poWorkTo) {
        // Both dates become the start of that day in the system default zone; the times become
        // milliseconds after midnight, so 08:00 gives 28,800,000 and 16:00 gives 57,600,000.
        return new POCalendarChangeWorktimeEvent(Date.from(poFrom.atStartOfDay(ZoneId.systemDefault()).toInstant()),
                Date.from(poTo.atStartOfDay(ZoneId.systemDefault()).toInstant()), poWeekdays,
                poWorkFrom.toSecondOfDay() * 1000L, poWorkTo.toSecondOfDay() * 1000L);
    }

    @Override
    public void actionPerformed(ActionEvent poEvent) {
        Object loSelected = moTree.getSelectetUserObject();
        if (!(loSelected instanceof PO2WorkCalendar2)) {
            return;
        }
        LocalDate loToday = LocalDate.now();
        // The range defaults to 1 January through 31 December of the current year.
        JTextField loFrom = new JTextField(LocalDate.of(loToday.getYear(), 1, 1).toString());
        JTextField loTo = new JTextField(LocalDate.of(loToday.getYear(), 12, 31).toString());
        JTextField loWorkFrom = new JTextField("08:00");
        JTextField loWorkTo = new JTextField("16:00");
        JPanel loDays = new JPanel(new GridLayout(1, 7));
        JCheckBox[] loChecks = new JCheckBox[DAYS.length];
        for (int i = 0; i < DAYS.length; i++) {
            // i < 5 preselects Monday to Friday.
            loChecks[i] = new JCheckBox(DAYS[i], i < 5);
            loDays.add(loChecks[i]);
        }
        // Zero rows allows any number of label/field pairs in two columns.
        JPanel loPanel = new JPanel(new GridLayout(0, 2, 4, 4));
        loPanel.add(new JLabel("Von (JJJJ-MM-TT)"));
        loPanel.add(loFrom);
        loPanel.add(new JLabel("Bis (JJJJ-MM-TT)"));
        loPanel.add(loTo);
        loPanel.add(new JLabel("Arbeitszeit von"));
        loPanel.add(loWorkFrom);
        loPanel.add(new JLabel("Arbeitszeit bis"));
        loPanel.add(loWorkTo);
        loPanel.add(new JLabel("Arbeitstage"));
        loPanel.add(loDays);
        // Cancelling or closing the dialog aborts without changes.
        if (JOptionPane.OK_OPTION != JOptionPane.showConfirmDialog(JPOInterface.getInstance().getActiveFrame(), loPanel,
                "Arbeitszeit " + POWorkcalendarTree.getText((PO2WorkCalendar2) loSelected), JOptionPane.OK_CANCEL_OPTION)) {
            return;
        }
        try {
            // If no box is checked, an empty set is passed on.
            Set<Integer> loWeekdays = new HashSet<>();
            for (int i = 0; i < loChecks.length; i++) {
                if (loChecks[i].isSelected()) {
                    loWeekdays.add(WEEKDAYS[i]);
                }
            }
            // LocalDate.parse expects ISO dates such as 2024-03-01 and LocalTime.parse times such
            // as 08:00; surrounding blanks are trimmed first.
            POWorkcalendarManager.dispatch(new PODispEditWorkingTime(createEvent(LocalDate.parse(loFrom.getText().trim()),
                    LocalDate.parse(loTo.getText().trim()), loWeekdays, LocalTime.parse(loWorkFrom.getText().trim()),
                    LocalTime.parse(loWorkTo.getText().trim())), ((PO2WorkCalendar2) loSelected).getID()));
        } catch (RuntimeException ex) {
            // Parse failures are RuntimeExceptions and land here, before anything is dispatched.
            JOptionPane.showMessageDialog(JPOInterface.getInstance().getActiveFrame(), "Ungültige Eingabe: " + ex.getMessage());
        }
    }
}
