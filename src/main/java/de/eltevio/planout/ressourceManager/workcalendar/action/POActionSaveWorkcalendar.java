/*
 * Queues the saving of the selected calendar through the manager's dispatch, which rereads all
 * calendars once saving succeeds.
 */
package de.eltevio.planout.ressourceManager.workcalendar.action;

import de.eltevio.planout.common.dataObject.POIdentifier;
import de.eltevio.planout.po2.dataObject.PO2WorkCalendar2;
import de.eltevio.planout.ressourceManager.workcalendar.POWorkcalendarManager;
import de.eltevio.planout.ressourceManager.workcalendar.POWorkcalendarTree;
import de.eltevio.planout.ressourceManager.workcalendar.disp.PODispSaveWorkcalendarAction;

import java.awt.event.ActionEvent;

/**
 * Speichert den gewählten Arbeitskalender.
 */
public class POActionSaveWorkcalendar extends POActionWorkcalendarBase {

    private static final long serialVersionUID = 1L;

    public POActionSaveWorkcalendar(POWorkcalendarTree poTree) {
        super(new POIdentifier("workcalendar", "save"), "Speichern", null, poTree);
    }

    @Override
    public void actionPerformed(ActionEvent poEvent) {
        Object loSelected = moTree.getSelectetUserObject();
        // Does nothing when nothing or only the root is selected.
        if (loSelected instanceof PO2WorkCalendar2) {
            // The selected object is passed to the save dispatcher as it is.
            POWorkcalendarManager.dispatch(new PODispSaveWorkcalendarAction((PO2WorkCalendar2) loSelected));
        }
    }
}
