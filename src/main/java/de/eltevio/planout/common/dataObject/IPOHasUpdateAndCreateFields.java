package de.eltevio.planout.common.dataObject;

/**
 * Datenobjekt mit Anlage- und Änderungsfeldern in einem {@link POUpdateAndCreateFields}.
 */
public interface IPOHasUpdateAndCreateFields {

    POUpdateAndCreateFields getUpdateAndCreateFields();

    void setUpdateAndCreateFields(POUpdateAndCreateFields poFields);
}
