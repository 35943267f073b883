package de.eltevio.planout.common.Visualisierung.Actions;

import de.eltevio.planout.common.Visualisierung.DispatchAction.PODispDispatchProject;
import de.eltevio.planout.common.Visualisierung.JPODjtFrame;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.POProjectAdapter;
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

    @Override
    public void actionPerformed(ActionEvent poEvent) {
        super.actionPerformed(poEvent);
        POProjectAdapter loProject = JPODjtActionTermProject.contextProject(isContextAction(poEvent));
        if (loProject != null) {
            boolean lbDispatch = poEvent.getSource() instanceof AbstractButton ? ((AbstractButton) poEvent.getSource()).isSelected()
                : !loProject.getUseCapacity();
            JPOInterface.getInstance().addTodoAction(new PODispDispatchProject(getSheet(), loProject, lbDispatch), true);
        }
    }
}
