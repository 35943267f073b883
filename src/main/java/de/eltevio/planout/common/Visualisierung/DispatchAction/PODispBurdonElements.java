/*
 * Adds resources to the burden sheet's director and loads their burden elements for the time range
 * the sheet's timeline shows. Entries that are not resources, null included, are skipped. Any
 * exception is logged and turned into a failure event instead of success.
 */
package de.eltevio.planout.common.Visualisierung.DispatchAction;

import de.eltevio.common.dispatcher.OCFailEvent;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceResource;
import de.eltevio.planout.common.Visualisierung.POBurdonElementSheet;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Nimmt Ressourcen in die Belastungsansicht auf und lädt deren Belastungselemente (die Vorgänge,
 * die sie belasten) für den Zeitraum, den das Blatt zeigt. Nicht lesbare Ressourcen (null) werden
 * übergangen.
 */
public class PODispBurdonElements extends JPODispatchAction {

    private static final Logger LOG = LoggerFactory.getLogger(PODispBurdonElements.class);

    private final POBurdonElementSheet moSheet;
    private final Vector moResources;

    public PODispBurdonElements(POBurdonElementSheet poSheet, Vector poResources) {
        moSheet = poSheet;
        moResources = poResources;
    }

    @Override
    public void executeAction() {
        List<JPOInterfaceResource> loResources = new ArrayList<>();
        // A null entry fails the instanceof test and is skipped.
        for (Object loRes : moResources) {
            if (loRes instanceof JPOInterfaceResource) {
                loResources.add((JPOInterfaceResource) loRes);
            }
        }
        try {
            // Resources are added first; the load then uses the timeline's first and last time as
            // epoch milliseconds.
            moSheet.getDirector().addResources(loResources);
            moSheet.getDirector().loadBurdonElments(moSheet.getTimeLine().getFirstTime().getTimeInMillis(),
                moSheet.getTimeLine().getLastTime().getTimeInMillis());
            fireSuccess();
        } catch (Exception ex) {
            LOG.error("Belastungselemente nicht geladen", ex);
            // Error code 0 is used, as in the other actions.
            fireFailure(new OCFailEvent(this, ex, 0));
        }
    }
}
