package de.eltevio.common.util;

/**
 * Element einer Auswahlliste ({@link OCComboPanel}): eine ID und ein Name.
 */
public interface OCComboBoxElement {

    long getID();

    String getName();
}
