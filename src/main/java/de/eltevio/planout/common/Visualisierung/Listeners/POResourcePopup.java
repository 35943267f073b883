/*
 * Builds the right-click menu for a resource row, with a single action that shows the resource in
 * the burden view; construction errors are only logged.
 */
package de.eltevio.planout.common.Visualisierung.Listeners;

import de.eltevio.planout.common.Visualisierung.Actions.POActionShowResInBurdonView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Kontext-Menu einer Ressource
 */
public class POResourcePopup extends POTableEntryPopup
{
  private static final Logger LOG = LoggerFactory.getLogger(POResourcePopup.class);

  public POResourcePopup()
  {
    super();

    try
    {
      jbInit();
    }
    catch (Exception e)
    {
      LOG.error("Unexpected error", e);
    }

  }

  /**
   * Menustruktur erzeugen
   * 
   * @throws Exception
   */
  private void jbInit() throws Exception
  {
    // The action is built with null, so no frame is bound when the item is created.
    add(new POActionShowResInBurdonView(null));
  }

}
