package de.eltevio.planout.common.Visualisierung.Actions;

import de.eltevio.common.JOCErrorHandler;
import de.eltevio.common.dispatcher.OCFailEvent;
import de.eltevio.common.dispatcher.OCFailListener;
import de.eltevio.planout.common.Visualisierung.DispatchAction.PODispChangeValues;
import de.eltevio.planout.common.Visualisierung.JPODjtFrame;
import de.eltevio.planout.common.Visualisierung.JPOGanttProject;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.dataObject.POIdentifier;
import de.eltevio.planout.po2.dispatcher.PO2DispFixProcess;

import java.awt.event.ActionEvent;

/**
 * Fixiert das Projekt mit allen Vorgängen (die Terminierung verschiebt sie nicht mehr) bzw. hebt
 * die Fixierung auf, je nachdem, ob das Projekt fixiert ist. Danach läuft der User Exit zum
 * Fixieren.
 */
public class POActionFixProject extends JPODjtAction implements OCFailListener {

    private static final long serialVersionUID = 1L;

    public POActionFixProject(JPODjtFrame poFrame) {
        super(new POIdentifier("Projektplanung.Aktionen", "Projekt fixieren"), poFrame, null, "Projekt fixieren");
    }

    /** Die Dispatcher-Aktion, die das Projekt fixiert (pbFix) bzw. die Fixierung aufhebt. */
    public static PODispChangeValues createDispatchAction(JPOGanttProject poProject, boolean pbFix) {
        return new PODispChangeValues(pbFix ? "Projekt fixieren" : "Fixierung aufheben", poProject, true, poProc -> poProc.setFixed(pbFix));
    }

    @Override
    public void actionPerformed(ActionEvent poEvent) {
        super.actionPerformed(poEvent);
        JPOGanttProject loProject = getContextProject(poEvent);
        if (loProject != null) {
            boolean lbFix = !loProject.isFixed();
            PODispChangeValues loDisp = createDispatchAction(loProject, lbFix);
            loDisp.addFailListener(this);
            loDisp.addSuccessListener(poEvt -> JPOInterface.getInstance().addTodoAction(new PO2DispFixProcess(loProject, lbFix), true));
            JPOInterface.getInstance().addTodoAction(loDisp, true);
        }
    }

    @Override
    public void fail(OCFailEvent poEvent) {
        JOCErrorHandler.displayException(poEvent);
    }
}
