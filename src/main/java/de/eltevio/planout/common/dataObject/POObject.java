/*
 * Carries the values of one document object through the IPOObject accessors; each getter and
 * setter reads or writes exactly one field, with no validation, conversion or derived values. A
 * fresh instance has object ID 0 and parent key 0, and its common data starts as an empty
 * POCommonDataProbs so it can be read without a null check. setCommonDataProps stores the caller's
 * object itself, null included.
 */
package de.eltevio.planout.common.dataObject;

import java.io.Serializable;

/**
 * Ein Dokument-Objekt (T_OBJECT); neu (ID 0), bis PODBToDo es speichert.
 */
public class POObject implements IPOObject, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Defaults to 0, the value the class comment treats as not yet saved.
     */
    private int miObjectID;
    private String mstrIDNo;
    private String mstrShortName;
    private String mstrLongName;
    private String mstrObjectType;
    private String mstrUserComment;
    /**
     * Plain int with default 0; this class gives its values no meaning.
     */
    private int miControlStatus;
    private String mstrAppPath;
    private String mstrDocPath;
    /**
     * Parent as a bare int key rather than an object reference; 0 for a new instance.
     */
    private int miParentFK;
    /**
     * Created eagerly so getCommonDataProps returns an object on a new instance.
     */
    private POCommonDataProbs moCommonDataProps = new POCommonDataProbs();

    @Override
    public int getObjectID() {
        return miObjectID;
    }

    @Override
    public void setObjectID(int piObjectID) {
        miObjectID = piObjectID;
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
    public String getObjectType() {
        return mstrObjectType;
    }

    @Override
    public void setObjectType(String pstrObjectType) {
        mstrObjectType = pstrObjectType;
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
    public String getAppPath() {
        return mstrAppPath;
    }

    @Override
    public void setAppPath(String pstrAppPath) {
        mstrAppPath = pstrAppPath;
    }

    @Override
    public String getDocPath() {
        return mstrDocPath;
    }

    @Override
    public void setDocPath(String pstrDocPath) {
        mstrDocPath = pstrDocPath;
    }

    @Override
    public int getParentFK() {
        return miParentFK;
    }

    @Override
    public void setParentFK(int piParentFK) {
        miParentFK = piParentFK;
    }

    @Override
    public POCommonDataProbs getCommonDataProps() {
        return moCommonDataProps;
    }

    /**
     * Replaces the reference, so later changes made through the caller's object show up here too.
     */
    @Override
    public void setCommonDataProps(POCommonDataProbs poProbs) {
        moCommonDataProps = poProbs;
    }
}
