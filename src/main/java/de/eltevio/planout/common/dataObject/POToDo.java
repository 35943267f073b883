package de.eltevio.planout.common.dataObject;

import java.io.Serializable;

/**
 * Ein ToDo eines Vorgangs; neu (ID -1), bis PODBToDo es speichert.
 */
public class POToDo implements IPOToDo, Serializable {

    private static final long serialVersionUID = 1L;

    private int miToDoID = -1;
    private String mstrIDNo;
    private String mstrShortName;
    private String mstrLongName;
    /**
     * The task and object foreign keys default to 0 until set, and the setters accept any int,
     * including 0 or negative values.
     */
    private int miTaskFK;
    private String mstrToDoType;
    private int miWeighting;
    private String mstrUserComment;
    /**
     * Control status and weighting are stored as raw ints with no range check.
     */
    private int miControlStatus;
    private int miObjectFK;
    private int miSortNr;
    /**
     * The external ID and its timestamp are kept as plain strings; the timestamp is never parsed
     * or compared here.
     */
    private String mstrExternalID;
    private String mstrExtTimestamp;
    /**
     * The linked object is held by reference: the getter returns the same instance that was set,
     * not a copy.
     */
    private IPOObject moObjectData;
    private POCommonDataProbs moCommonDataProps = new POCommonDataProbs();

    @Override
    public int getToDoID() {
        return miToDoID;
    }

    @Override
    public void setToDoID(int piToDoID) {
        miToDoID = piToDoID;
    }

    @Override
    public String getIDNo() {
        return mstrIDNo;
    }

    @Override
    public void setIDNo(String pstrIDNo) {
        mstrIDNo = pstrIDNo;
    }

    @Override
    public String getShortName() {
        return mstrShortName;
    }

    @Override
    public void setShortName(String pstrShortName) {
        mstrShortName = pstrShortName;
    }

    @Override
    public String getLongName() {
        return mstrLongName;
    }

    @Override
    public void setLongName(String pstrLongName) {
        mstrLongName = pstrLongName;
    }

    @Override
    public int getTaskFK() {
        return miTaskFK;
    }

    @Override
    public void setTaskFK(int piTaskFK) {
        miTaskFK = piTaskFK;
    }

    @Override
    public String getToDoType() {
        return mstrToDoType;
    }

    @Override
    public void setToDoType(String pstrToDoType) {
        mstrToDoType = pstrToDoType;
    }

    @Override
    public int getWeighting() {
        return miWeighting;
    }

    @Override
    public void setWeighting(int piWeighting) {
        miWeighting = piWeighting;
    }

    @Override
    public String getUserComment() {
        return mstrUserComment;
    }

    @Override
    public void setUserComment(String pstrUserComment) {
        mstrUserComment = pstrUserComment;
    }

    @Override
    public int getControlStatus() {
        return miControlStatus;
    }

    @Override
    public void setControlStatus(int piControlStatus) {
        miControlStatus = piControlStatus;
    }

    @Override
    public int getObjectFK() {
        return miObjectFK;
    }

    @Override
    public void setObjectFK(int piObjectFK) {
        miObjectFK = piObjectFK;
    }

    @Override
    public int getSortNr() {
        return miSortNr;
    }

    @Override
    public void setSortNr(int piSortNr) {
        miSortNr = piSortNr;
    }

    @Override
    public String getExternalID() {
        return mstrExternalID;
    }

    @Override
    public void setExternalID(String pstrExternalID) {
        mstrExternalID = pstrExternalID;
    }

    @Override
    public String getExtTimestamp() {
        return mstrExtTimestamp;
    }

    @Override
    public void setExtTimestamp(String pstrExtTimestamp) {
        mstrExtTimestamp = pstrExtTimestamp;
    }

    @Override
    public IPOObject getObjectData() {
        return moObjectData;
    }

    @Override
    public void setObjectData(IPOObject poObjectData) {
        moObjectData = poObjectData;
    }

    @Override
    public POCommonDataProbs getCommonDataProps() {
        return moCommonDataProps;
    }

    @Override
    public void setCommonDataProps(POCommonDataProbs poProbs) {
        moCommonDataProps = poProbs;
    }
}
