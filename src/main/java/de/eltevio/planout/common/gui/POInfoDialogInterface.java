package de.eltevio.planout.common.gui;

import java.util.Date;

/**
 * Objekte, deren Info-Dialog anzeigt, wann und von wem sie angelegt und zuletzt geändert wurden.
 */
public interface POInfoDialogInterface {

    Date getCreatedOn();

    String getCreatedBy();

    Date getUpdatedOn();

    String getUpdatedBy();
}
