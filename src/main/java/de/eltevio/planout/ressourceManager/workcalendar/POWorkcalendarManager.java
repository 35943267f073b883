package de.eltevio.planout.ressourceManager.workcalendar;

import de.eltevio.common.JOCErrorHandler;
import de.eltevio.common.dispatcher.OCDispatchActionBase;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.dataObject.POWorkCalendarDay;
import de.eltevio.planout.po2.dataObject.PO2WorkCalendar2;
import de.eltevio.planout.ressourceManager.gui.PORessourceManagerFrame;
import de.eltevio.planout.ressourceManager.workcalendar.action.POActionDuplicateWorkcalendar;
import de.eltevio.planout.ressourceManager.workcalendar.action.POActionEditWorkingTime;
import de.eltevio.planout.ressourceManager.workcalendar.action.POActionNewWorkcalendar;
import de.eltevio.planout.ressourceManager.workcalendar.action.POActionRefreshWorkcalendarManager;
import de.eltevio.planout.ressourceManager.workcalendar.action.POActionSaveWorkcalendar;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

/**
 * Arbeitskalender im Ressourcenmanager: Werkzeugleiste (neu, speichern, duplizieren, Arbeitszeit,
 * aktualisieren), der Kalenderbaum und eine Zeile zum gewählten Kalender (Zeitraum, Arbeitstage).
 */
public class POWorkcalendarManager extends JPanel {

    private static final long serialVersionUID = 1L;

    /**
     * The toolbar actions are given this tree and read the selected calendar from it when they
     * run.
     */
    private final POWorkcalendarTree moTree = new POWorkcalendarTree();
    /**
     * A single space rather than an empty string, so the label keeps the height of a text line
     * while nothing is selected.
     */
    private final JLabel moInfo = new JLabel(" ");

    public POWorkcalendarManager(PORessourceManagerFrame poFrame) {
        super(new BorderLayout());
        JToolBar loBar = new JToolBar();
        loBar.setFloatable(false);
        loBar.add(new POActionNewWorkcalendar(moTree));
        loBar.add(new POActionSaveWorkcalendar(moTree));
        loBar.add(new POActionDuplicateWorkcalendar(moTree));
        loBar.add(new POActionEditWorkingTime(moTree));
        // The refresh action needs this panel, not just the tree, because it loads through
        // setCalendars and so also updates the info line.
        loBar.add(new POActionRefreshWorkcalendarManager(poFrame, this));
        add(loBar, BorderLayout.NORTH);
        add(new JScrollPane(moTree), BorderLayout.CENTER);
        add(moInfo, BorderLayout.SOUTH);
        // Also fires when setCalendars selects the previously chosen calendar again.
        moTree.addTreeSelectionListener(e -> showInfo());
    }

    public POWorkcalendarTree getTree() {
        return moTree;
    }

    /**
     * Zeigt die Kalender (im Thread der Oberfläche).
     */
    public void setCalendars(List<PO2WorkCalendar2> poCalendars) {
        moTree.setCalendars(poCalendars);
        // Recomputed explicitly after the rebuild, so the line describes the freshly loaded
        // objects even when no selection event follows.
        showInfo();
    }

    private void showInfo() {
        Object loSelected = moTree.getSelectetUserObject();
        // The root's text or no selection clears the line.
        if (!(loSelected instanceof PO2WorkCalendar2)) {
            moInfo.setText(" ");
            return;
        }
        PO2WorkCalendar2 loCalendar = (PO2WorkCalendar2) loSelected;
        // Counts the days flagged as working days; a calendar with 7 days, 5 of them working,
        // shows "Kalender 3: first - last, 5 Arbeitstage".
        int liWorkDays = 0;
        for (POWorkCalendarDay loDay : loCalendar.getWorkCalendarDays()) {
            liWorkDays += loDay.getWorkingDay() ? 1 : 0;
        }
        // The empty check comes first, so getFirstDay and getLastDay are only called when the
        // calendar has days.
        moInfo.setText(loCalendar.getWorkCalendarDays().isEmpty() ? POWorkcalendarTree.getText(loCalendar) + ": keine Tage"
                : POWorkcalendarTree.getText(loCalendar) + ": " + loCalendar.getFirstDay().getDate() + " - "
                        + loCalendar.getLastDay().getDate() + ", " + liWorkDays + " Arbeitstage");
    }

    /**
     * Stellt die Kalenderaktion in den Dispatcher: ein Fehler zeigt seine Meldung, danach werden
     * die Kalender neu gelesen.
     */
    public static void dispatch(OCDispatchActionBase poAction) {
        // String.valueOf shows the text "null" if the failure has no message.
        poAction.addFailListener(e -> JOCErrorHandler.showMessageDialog(JPOInterface.getInstance().getActiveFrame(),
                String.valueOf(e.getMessage()), JOCErrorHandler.ERROR_MESSAGE));
        poAction.addSuccessListener(e -> {
            // Only refreshes while the resource manager frame exists; a fresh refresh action is
            // built for the frame's calendar panel and run directly with a null event.
            if (PORessourceManagerFrame.existsInstance()) {
                PORessourceManagerFrame loFrame = PORessourceManagerFrame.getInstance();
                new POActionRefreshWorkcalendarManager(loFrame, loFrame.getWorkCalendarInstance()).actionPerformed(null);
            }
        });
        // Both listeners are attached before queuing, so they are in place before the action can
        // finish.
        JPOInterface.getInstance().addTodoAction(poAction, false);
    }
}
