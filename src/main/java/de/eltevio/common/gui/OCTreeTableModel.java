package de.eltevio.common.gui;

import org.jdesktop.swingx.treetable.TreeTableModel;

/**
 * Modell einer {@link OCTreeTable}: ein Baum, dessen Knoten Spaltenwerte haben (swingx
 * TreeTableModel). Als Spaltenklasse kennzeichnet OCTreeTableModel.class die Baumspalte.
 */
public interface OCTreeTableModel extends TreeTableModel {
}
