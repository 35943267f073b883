package de.eltevio.planout.common.dataObject;

/**
 * Datenobjekt mit allgemeinen Angaben (angelegt/geändert von/am) in einem {@link POCommonDataProbs}.
 */
public interface IPOHasCommonDataProbs {

    POCommonDataProbs getCommonDataProps();

    void setCommonDataProps(POCommonDataProbs poProbs);
}
