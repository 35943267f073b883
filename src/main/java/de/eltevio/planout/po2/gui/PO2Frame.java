/*
 * Sets up the planning window. The base frame takes the optional Gantt chart, then the constructor
 * sets the title from the message bundle, creates the resource sheet with its resource context
 * menu and installs the project menu bar. Every universal sheet created later gets the table
 * category editors registered on its table before it is returned.
 */
package de.eltevio.planout.po2.gui;

import com.dlsc.djt.gantt.DjtGanttChart;

import de.eltevio.planout.common.Visualisierung.JPODjtFrame;
import de.eltevio.planout.common.Visualisierung.POUniSheet;
import de.eltevio.planout.common.beans.POTableCategoryEditors;
import de.eltevio.planout.common.Visualisierung.Listeners.POProjectSheetMenu;
import de.eltevio.planout.common.Visualisierung.Listeners.POResourcePopup;
import de.eltevio.planout.common.language.JPOMessages;

/**
 * Planungsfenster der PO2-Anwendungen: Gantt-Diagramm über dem Ressourcenblatt (Kontextmenü der
 * Ressourcen: POResourcePopup), Menüleiste POProjectSheetMenu.
 */
public class PO2Frame extends JPODjtFrame {

    private static final long serialVersionUID = 1L;

    public PO2Frame() {
        // Without a Gantt chart, the base frame receives null.
        this(null);
    }

    public PO2Frame(DjtGanttChart poGanttChart) {
        super(poGanttChart);
        setTitle(JPOMessages.getString("l_FrameTitlePO2"));
        createResourceSheet().setResourcePopupClass(POResourcePopup.class);
        setJMenuBar(new POProjectSheetMenu(this));
    }

    /**
     * Das neue universelle Blatt erhält die Spalten der Planungstabelle.
     */
    @Override
    public POUniSheet createNewUniSheet(String pstrName) {
        POUniSheet loSheet = super.createNewUniSheet(pstrName);
        POTableCategoryEditors.register(loSheet.getTable());
        return loSheet;
    }
}
