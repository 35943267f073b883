/*
 * Switches whether a project is dispatched, meaning whether it uses capacity, from a check-mark
 * entry in a row's context menu. initMenu sets the check mark from the project's current state
 * when the entry sits in a table-entry popup. actionPerformed takes the wanted state from the
 * button's selection, or inverts the project's state when the source is not a button. It then
 * queues a PODispDispatchProject for the sheet.
 */
package de.eltevio.planout.common.Visualisierung.Actions;

import de.eltevio.planout.common.Visualisierung.DispatchAction.PODispDispatchProject;
import de.eltevio.planout.common.Visualisierung.JPODjtDataDiagram;
import de.eltevio.planout.common.Visualisierung.JPODjtFrame;
import de.eltevio.planout.common.Visualisierung.JPODjtSheet;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.POProjectAdapter;
import de.eltevio.planout.common.Visualisierung.Listeners.POTableEntryPopup;
import de.eltevio.planout.common.dataObject.POIdentifier;
import de.eltevio.planout.common.language.JPOMessages;

import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;

/**
 * Kontextmenü eines Projekts (Häkchen): das Projekt mit allen Vorgängen einlasten (Kapazität
 * nutzen) oder auslasten. Ohne Häkchen als Quelle wechselt der Zustand des Projekts.
 */
public class POActionDispatchProject extends JPODjtAction {

    private static final long serialVersionUID = 1L;

    public POActionDispatchProject(JPODjtFrame poFrame) {
        super(new POIdentifier("Projektplanung.Aktionen", "Einlasten"), poFrame, null, JPOMessages.getString("l_Projekt_einlasten"));
    }

    /**
     * Im Kontextmenü zeigt das Häkchen, ob das Projekt der Zeile eingelastet ist.
     */
    @Override
    public void initMenu(AbstractButton poItem, JPODjtSheet poSheet) {
        // The base call runs first, so it stores the sheet and applies the role-based visibility
        // before the check mark is set.
        super.initMenu(poItem, poSheet);
        // Only an item placed directly in a POTableEntryPopup whose diagram is a data diagram gets
        // its check mark set; otherwise the mark is left unchanged.
        if (poItem != null && poItem.getParent() instanceof POTableEntryPopup
                && ((POTableEntryPopup) poItem.getParent()).getDiagram() instanceof JPODjtDataDiagram) {
            POProjectAdapter loProject = JPODjtActionTermProject.contextProject((JPODjtDataDiagram) ((POTableEntryPopup) poItem.getParent()).getDiagram());
            if (loProject != null) {
                poItem.setSelected(loProject.getUseCapacity());
            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent poEvent) {
        super.actionPerformed(poEvent);
        POProjectAdapter loProject = JPODjtActionTermProject.contextProject(isContextAction(poEvent));
        if (loProject != null) {
            // For a check-mark item, Swing has already toggled the selection when the action
            // fires, so isSelected gives the new state. For example, if getUseCapacity is false
            // and the user clicks the item, isSelected is true, so lbDispatch is true. A source
            // that is not a button simply inverts the current state.
            boolean lbDispatch = poEvent.getSource() instanceof AbstractButton ? ((AbstractButton) poEvent.getSource()).isSelected()
                : !loProject.getUseCapacity();
            // getSheet() here returns the context sheet set by the base actionPerformed.
            JPOInterface.getInstance().addTodoAction(new PODispDispatchProject(getSheet(), loProject, lbDispatch), true);
        }
    }
}
