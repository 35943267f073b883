/*
 * JPA entity for one queued notification mail, mapped through its getters, so every column
 * annotation sits on a getter. Its ID is drawn from a shared ID table. An empty delivery time
 * marks the message as still to be sent.
 */
package de.eltevio.server.mail;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.TableGenerator;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Eine abgelegte Benachrichtigung (Tabelle T_NOTIFICATION). Empfängerfelder enthalten eine oder
 * mehrere durch Semikolon getrennte Adressen. Solange DELIVERY_DONE leer ist, ist die Nachricht
 * aktiv und wird beim nächsten Versandlauf verarbeitet.
 */
@Entity
@Table(name = "T_NOTIFICATION")
public class PONotificationMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private long mlID;
    private String mstrFrom;
    private String mstrTo;
    private String mstrCc;
    private String mstrBcc;
    private String mstrSubject;
    private String mstrText;
    private Date moDeliveryDone;

    /**
     * IDs are drawn from the T_NOTIFICATION row of table T_ID, column ACT_ID. With allocationSize
     * 1, each new message takes exactly one number from that row and no block of IDs is held in
     * memory.
     */
    @Id
    @TableGenerator(
        allocationSize = 1,
        table = "T_ID",
        initialValue = 1,
        valueColumnName = "ACT_ID",
        pkColumnName = "TNAME_ID",
        pkColumnValue = "T_NOTIFICATION",
        name = "next_id_notification")
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "next_id_notification")
    @Column(name = "NOTIFICATION_ID")
    public long getID() {
        return mlID;
    }

    public void setID(long plID) {
        mlID = plID;
    }

    @Column(name = "MAIL_FROM")
    public String getFrom() {
        return mstrFrom;
    }

    public void setFrom(String pstrFrom) {
        mstrFrom = pstrFrom;
    }

    @Column(name = "MAIL_TO")
    public String getTo() {
        return mstrTo;
    }

    public void setTo(String pstrTo) {
        mstrTo = pstrTo;
    }

    @Column(name = "MAIL_CC")
    public String getCc() {
        return mstrCc;
    }

    public void setCc(String pstrCc) {
        mstrCc = pstrCc;
    }

    @Column(name = "MAIL_BCC")
    public String getBcc() {
        return mstrBcc;
    }

    public void setBcc(String pstrBcc) {
        mstrBcc = pstrBcc;
    }

    @Column(name = "SUBJECT")
    public String getSubject() {
        return mstrSubject;
    }

    public void setSubject(String pstrSubject) {
        mstrSubject = pstrSubject;
    }

    /**
     * The mapping sets no length for the body, so its size limit is whatever the database column
     * allows.
     */
    @Column(name = "MAIL_TEXT")
    public String getText() {
        return mstrText;
    }

    public void setText(String pstrText) {
        mstrText = pstrText;
    }

    /**
     * Zeitpunkt der Verarbeitung; null, solange die Nachricht noch versendet werden soll.
     */
    @Column(name = "DELIVERY_DONE")
    @Temporal(TemporalType.TIMESTAMP)
    public Date getDeliveryDone() {
        return moDeliveryDone;
    }

    /**
     * Setting a time and saving takes the message off the active list; setting null again and
     * saving puts it back on.
     */
    public void setDeliveryDone(Date poDeliveryDone) {
        moDeliveryDone = poDeliveryDone;
    }
}
