/*
 * Queues the saving of a new, empty calendar through the manager's dispatch; the refresh after
 * success brings it into the tree.
 */
package de.eltevio.planout.ressourceManager.workcalendar.action;

import de.eltevio.planout.common.dataObject.POIdentifier;
import de.eltevio.planout.po2.dataObject.PO2WorkCalendar2;
import de.eltevio.planout.ressourceManager.workcalendar.POWorkcalendarManager;
import de.eltevio.planout.ressourceManager.workcalendar.POWorkcalendarTree;
import de.eltevio.planout.ressourceManager.workcalendar.disp.PODispSaveWorkcalendarAction;

import java.awt.event.ActionEvent;

/**
 * Legt einen neuen, leeren Arbeitskalender an; seine Tage entstehen mit der Arbeitszeit oder beim
 * Duplizieren in ihn.
 */
public class POActionNewWorkcalendar extends POActionWorkcalendarBase {

    private static final long serialVersionUID = 1L;

    public POActionNewWorkcalendar(POWorkcalendarTree poTree) {
        super(new POIdentifier("workcalendar", "new"), "Neu", null, poTree);
    }

    @Override
    public void actionPerformed(ActionEvent poEvent) {
        // The new calendar is handed to the save dispatcher unsaved; no tree selection is needed.
        POWorkcalendarManager.dispatch(new PODispSaveWorkcalendarAction(new PO2WorkCalendar2()));
    }
}
