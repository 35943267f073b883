package de.eltevio.planout.common.dataObject;

/**
 * Ein ToDo eines Vorgangs (Zeile in T_TODO, TASK_FK = Vorgang), optional mit einem Dokument
 * ({@link IPOObject}, OBJECT_FK, 0 = keins). Eine negative ID heißt: noch nicht gespeichert.
 */
public interface IPOToDo extends IPOHasCommonDataProbs {

    int getToDoID();

    void setToDoID(int piToDoID);

    String getIDNo();

    void setIDNo(String pstrIDNo);

    String getShortName();

    void setShortName(String pstrShortName);

    String getLongName();

    void setLongName(String pstrLongName);

    int getTaskFK();

    void setTaskFK(int piTaskFK);

    String getToDoType();

    void setToDoType(String pstrToDoType);

    int getWeighting();

    void setWeighting(int piWeighting);

    String getUserComment();

    void setUserComment(String pstrUserComment);

    int getControlStatus();

    void setControlStatus(int piControlStatus);

    int getObjectFK();

    void setObjectFK(int piObjectFK);

    int getSortNr();

    void setSortNr(int piSortNr);

    String getExternalID();

    void setExternalID(String pstrExternalID);

    String getExtTimestamp();

    void setExtTimestamp(String pstrExtTimestamp);

    /**
     * Das Dokument des ToDos, null ohne Dokument.
     */
    IPOObject getObjectData();

    void setObjectData(IPOObject poObject);
}
