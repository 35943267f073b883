package de.eltevio.planout.common.Visualisierung.Actions;

import de.eltevio.common.JOCErrorHandler;
import de.eltevio.common.dispatcher.OCFailEvent;
import de.eltevio.common.dispatcher.OCFailListener;
import de.eltevio.planout.common.Visualisierung.DispatchAction.PODispChangeValues;
import de.eltevio.planout.common.Visualisierung.JPODjtDataDiagram;
import de.eltevio.planout.common.Visualisierung.JPODjtFrame;
import de.eltevio.planout.common.Visualisierung.JPOGanttProcess;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.dataObject.POIdentifier;
import de.eltevio.planout.common.util.POMenu;

import java.awt.event.ActionEvent;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * Reicht einen Wert des Vorgangs bzw. Projekts, aus dessen Kontextmenü die Aktion kommt, an alle
 * seine Untervorgänge durch (z.B. die Beschreibung). Welcher Wert, bestimmen Getter und Setter.
 * Die Änderung läuft als rückgängig machbare Dispatcher-Aktion ({@link PODispChangeValues}).
 */
public class POActionPass extends JPODjtAction implements OCFailListener {

    private static final long serialVersionUID = 1L;

    /** Überträgt den Wert vom ersten (oberen) auf den zweiten Vorgang. */
    private final BiConsumer<JPOGanttProcess, JPOGanttProcess> moPass;

    /** Das Untermenü, in dem die Aktion steht; über es wird das Diagramm des Kontextmenüs gefunden. */
    protected final POMenu moParentMenu;

    public <T> POActionPass(Function<JPOGanttProcess, T> poGetter, BiConsumer<JPOGanttProcess, T> poSetter, String pstrName) {
        this(null, null, null, poGetter, poSetter, pstrName);
    }

    protected <T> POActionPass(POIdentifier poIdentifier, JPODjtFrame poFrame, POMenu poParentMenu,
            Function<JPOGanttProcess, T> poGetter, BiConsumer<JPOGanttProcess, T> poSetter, String pstrName) {
        super(poIdentifier, poFrame, null, pstrName);
        moParentMenu = poParentMenu;
        moPass = (poFrom, poTo) -> poSetter.accept(poTo, poGetter.apply(poFrom));
    }

    /**
     * Für Unterklassen, die mit {@link #createDispatchAction(JPOGanttProcess)} eine eigene Änderung
     * bestimmen.
     */
    protected POActionPass(POIdentifier poIdentifier, JPODjtFrame poFrame, POMenu poParentMenu, String pstrName) {
        super(poIdentifier, poFrame, null, pstrName);
        moParentMenu = poParentMenu;
        moPass = null;
    }

    /**
     * Das Diagramm des Kontextmenüs: von der Quelle des Ereignisses aus, sonst vom Untermenü aus.
     */
    protected JPODjtDataDiagram findContextDiagram(ActionEvent poEvent) {
        JPODjtDataDiagram loDiag = isContextAction(poEvent);
        if (loDiag == null && moParentMenu != null) {
            loDiag = isContextAction(new ActionEvent(moParentMenu, ActionEvent.ACTION_PERFORMED, null));
        }
        return loDiag;
    }

    /**
     * Die Dispatcher-Aktion für den Vorgang bzw. das Projekt poRoot.
     */
    public PODispChangeValues createDispatchAction(JPOGanttProcess poRoot) {
        return new PODispChangeValues(String.valueOf(getValue(NAME)), poRoot, false, poChild -> moPass.accept(poRoot, poChild));
    }

    @Override
    public void actionPerformed(ActionEvent poEvent) {
        super.actionPerformed(poEvent);
        JPODjtDataDiagram loDiag = findContextDiagram(poEvent);
        if (loDiag != null && loDiag.getDataObject() instanceof JPOGanttProcess) {
            PODispChangeValues loDisp = createDispatchAction((JPOGanttProcess) loDiag.getDataObject());
            loDisp.addFailListener(this);
            JPOInterface.getInstance().addTodoAction(loDisp, true);
        }
    }

    @Override
    public void fail(OCFailEvent poEvent) {
        JOCErrorHandler.displayException(poEvent);
    }
}
