/*
 * Offers every other calendar in the tree as a target and copies the selected calendar's days into
 * the chosen one. Nothing happens when no calendar is selected, when there is no other calendar,
 * or when the dialog is cancelled. The copy is queued through the manager's dispatch, which
 * rereads the calendars after success.
 */
package de.eltevio.planout.ressourceManager.workcalendar.action;

import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.dataObject.POIdentifier;
import de.eltevio.planout.po2.dataObject.PO2WorkCalendar2;
import de.eltevio.planout.ressourceManager.workcalendar.POWorkcalendarManager;
import de.eltevio.planout.ressourceManager.workcalendar.POWorkcalendarTree;
import de.eltevio.planout.ressourceManager.workcalendar.disp.PODispDuplicateCalendar;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Übernimmt die Tage des gewählten Arbeitskalenders in einen anderen, den der Benutzer wählt.
 */
public class POActionDuplicateWorkcalendar extends POActionWorkcalendarBase {

    private static final long serialVersionUID = 1L;

    public POActionDuplicateWorkcalendar(POWorkcalendarTree poTree) {
        super(new POIdentifier("workcalendar", "duplicate"), "Duplizieren", null, poTree);
    }

    @Override
    public void actionPerformed(ActionEvent poEvent) {
        Object loSelected = moTree.getSelectetUserObject();
        if (!(loSelected instanceof PO2WorkCalendar2)) {
            return;
        }
        PO2WorkCalendar2 loSource = (PO2WorkCalendar2) loSelected;
        // Index-aligned lists: loTargets.get(i) is the label of the calendar with ID loIDs.get(i).
        List<String> loTargets = new ArrayList<>();
        List<Long> loIDs = new ArrayList<>();
        for (PO2WorkCalendar2 loCalendar : moTree.getCalendars()) {
            // The source is excluded by ID, not by object identity.
            if (loCalendar.getID() != loSource.getID()) {
                loTargets.add(POWorkcalendarTree.getText(loCalendar));
                loIDs.add(loCalendar.getID());
            }
        }
        if (loTargets.isEmpty()) {
            return;
        }
        // Shows the labels in a selection dialog with the first preselected; cancelling returns
        // null.
        Object loChoice = JOptionPane.showInputDialog(JPOInterface.getInstance().getActiveFrame(), "Tage übernehmen in:",
                POWorkcalendarTree.getText(loSource) + " duplizieren", JOptionPane.QUESTION_MESSAGE, null, loTargets.toArray(),
                loTargets.get(0));
        if (null != loChoice) {
            // indexOf maps the label back to its ID: with targets ["Kalender 2", "Kalender 5"] and
            // IDs [2, 5], choosing "Kalender 5" gives index 1 and so target ID 5.
            POWorkcalendarManager.dispatch(new PODispDuplicateCalendar(loIDs.get(loTargets.indexOf(loChoice)), loSource));
        }
    }
}
