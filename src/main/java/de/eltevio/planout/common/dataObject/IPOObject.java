package de.eltevio.planout.common.dataObject;

/**
 * Ein Dokument-Objekt (Zeile in T_OBJECT), z.B. das Dokument eines ToDos: Anwendungs- und
 * Dokumentpfad, optional unter einem Elternobjekt (PARENT_FK, 0 = keins). ID 0 = noch nicht
 * gespeichert.
 */
public interface IPOObject extends IPOHasCommonDataProbs {

    int getObjectID();

    void setObjectID(int piObjectID);

    String getIDNo();

    void setIDNo(String pstrIDNo);

    String getShortName();

    void setShortName(String pstrShortName);

    String getLongName();

    void setLongName(String pstrLongName);

    String getObjectType();

    void setObjectType(String pstrObjectType);

    String getUserComment();

    void setUserComment(String pstrUserComment);

    int getControlStatus();

    void setControlStatus(int piControlStatus);

    String getAppPath();

    void setAppPath(String pstrAppPath);

    String getDocPath();

    void setDocPath(String pstrDocPath);

    int getParentFK();

    void setParentFK(int piParentFK);
}
