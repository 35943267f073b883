package de.eltevio.server.exchangemanager;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.TableGenerator;

import org.hibernate.annotations.Type;

/**
 * Ein Eintrag der Warteschlange an Exchange (Tabelle POEXCHANGEOBJECT, gefüllt z.B. von den
 * Benutzer-Skripten): Art ('t' Aufgabe, 'm' Termin), Aktion ('a' anlegen, 'u' ändern, 'd'
 * löschen), Postfach ("&lt;master&gt;": das eingestellte) und die Werte des Eintrags.
 * {@link POExchangeManager} sendet die Einträge ohne Zustellzeit und trägt Zustellzeit und
 * Fehlschlag ein.
 */
@Entity
public class POExchangeObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private long mlID;
    private char mcExchangeType;
    private char mcAction;
    private String mstrMailbox;
    private String mstrSubject;
    private String mstrBodyText;
    private Date moStartDate;
    private Date moEndDate;
    private boolean mbRemind;
    private Date moRemindDate;
    private String mstrCategory;
    private int miPriority = 1;
    private String mstrLocation;
    private Date moDeliveryTimeDone;
    private boolean mbDeliveryFailed;

    @Id
    @TableGenerator(
        allocationSize = 1,
        table = "T_ID",
        initialValue = 1,
        valueColumnName = "ACT_ID",
        pkColumnName = "TNAME_ID",
        pkColumnValue = "POEXCHANGEOBJECT",
        name = "next_id_exchangeobject")
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "next_id_exchangeobject")
    public long getID() {
        return mlID;
    }

    public void setID(long plID) {
        mlID = plID;
    }

    /** 't' Aufgabe, 'm' Termin. */
    public char getExchangeType() {
        return mcExchangeType;
    }

    public void setExchangeType(char pcType) {
        mcExchangeType = pcType;
    }

    /** 'a' anlegen, 'u' ändern (beide: anlegen oder ändern), 'd' löschen. */
    public char getAction() {
        return mcAction;
    }

    public void setAction(char pcAction) {
        mcAction = pcAction;
    }

    public String getMailbox() {
        return mstrMailbox;
    }

    public void setMailbox(String pstrMailbox) {
        mstrMailbox = pstrMailbox;
    }

    public String getSubject() {
        return mstrSubject;
    }

    public void setSubject(String pstrSubject) {
        mstrSubject = pstrSubject;
    }

    public String getBodyText() {
        return mstrBodyText;
    }

    public void setBodyText(String pstrBodyText) {
        mstrBodyText = pstrBodyText;
    }

    public Date getStartDate() {
        return moStartDate;
    }

    public void setStartDate(Date poStartDate) {
        moStartDate = poStartDate;
    }

    public Date getEndDate() {
        return moEndDate;
    }

    public void setEndDate(Date poEndDate) {
        moEndDate = poEndDate;
    }

    /** Erinnerung an Aufgaben zu {@link #getRemindDate()}. */
    @Type(type = "numeric_boolean")
    public boolean getRemind() {
        return mbRemind;
    }

    public void setRemind(boolean pbRemind) {
        mbRemind = pbRemind;
    }

    public Date getRemindDate() {
        return moRemindDate;
    }

    public void setRemindDate(Date poRemindDate) {
        moRemindDate = poRemindDate;
    }

    /** Kategorie der Aufgabe (leer: keine). */
    public String getCategory() {
        return mstrCategory;
    }

    public void setCategory(String pstrCategory) {
        mstrCategory = pstrCategory;
    }

    /** Wichtigkeit der Aufgabe: 0 niedrig, 1 normal, 2 hoch. */
    public int getPriority() {
        return miPriority;
    }

    public void setPriority(int piPriority) {
        miPriority = piPriority;
    }

    /** Ort des Termins. */
    public String getLocation() {
        return mstrLocation;
    }

    public void setLocation(String pstrLocation) {
        mstrLocation = pstrLocation;
    }

    /** Zeitpunkt der Zustellung (oder des Fehlschlags), null solange der Eintrag wartet. */
    public Date getDeliveryTimeDone() {
        return moDeliveryTimeDone;
    }

    public void setDeliveryTimeDone(Date poDeliveryTimeDone) {
        moDeliveryTimeDone = poDeliveryTimeDone;
    }

    @Type(type = "numeric_boolean")
    public boolean getDeliveryFailed() {
        return mbDeliveryFailed;
    }

    public void setDeliveryFailed(boolean pbDeliveryFailed) {
        mbDeliveryFailed = pbDeliveryFailed;
    }

    @Override
    public String toString() {
        return "POExchangeObject[" + mlID + " " + mcExchangeType + mcAction + " " + mstrMailbox + " '" + mstrSubject + "' " + moStartDate + " - " + moEndDate
                + "]";
    }
}
