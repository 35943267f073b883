/*
 * Maps one user row of table T_USER, where all user subclasses share one table and the USER_CLASS
 * column tells them apart. The mapping annotations sit on the getters, so the persistence provider
 * reads and writes every column through the getter/setter pairs and not through the fields. For
 * that reason getLoginName's group branch decides what is stored for a group's login name. clone
 * gives the copy its own common-data object, while the role and the strings stay shared with the
 * original.
 */
package de.eltevio.planout.common.dataObject;

import java.io.Serializable;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Entity
@Table(name = "T_USER")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "USER_CLASS")
public abstract class POUser2 implements IPOHasCommonDataProbs, Cloneable, Serializable {
    private static final Logger LOG = LoggerFactory.getLogger(POUser2.class);
    private String mstrLoginName;
    private String mstrShortName;
    private String mstrLongName;
    private String mstrUserComment;
    /**
     * Starts as a fresh object, so getCommonDataProps and clone see a non-null value unless a
     * caller sets null.
     */
    private POCommonDataProbs moCommonDataProps = new POCommonDataProbs();
    private long miID;
    private PORole2 moRole = null;
    private String mstrExternalID;
    private String moExternalTimeStamp;
    private String mstrIDNumber;

    public void setLongName(String pstrLongName) {
        mstrLongName = pstrLongName;
    }

    public void setShortName(String pstrShortName) {
        mstrShortName = pstrShortName;
    }

    public void setUserComment(String pstrComment) {
        mstrUserComment = pstrComment;
    }

    /**
     * Property access means that every persisted getter needs a matching setter, even where the
     * setter only assigns the field.
     */
    @Column(name = "SHORT_NAME", length = 20, nullable = false)
    public String getShortName() {
        return mstrShortName;
    }

    @Column(name = "LONG_NAME", length = 40, nullable = true)
    public String getLongName() {
        return mstrLongName;
    }

    @Column(name = "USER_COMMENT", nullable = true, length = 1024*10)
    @Lob
    public String getUserComment() {
        return mstrUserComment;
    }

    @Override
    public POCommonDataProbs getCommonDataProps() {
        return moCommonDataProps;
    }

    @Override
    public void setCommonDataProps(POCommonDataProbs poProbs) {
        moCommonDataProps = poProbs;
    }

    /**
     * Keys come from the T_ID row whose TNAME_ID is T_USER, with its ACT_ID column as the counter.
     * allocationSize 1 makes the provider go to that table once for each new user.
     */
    @Id()
    @TableGenerator(
        allocationSize = 1,
        table = "T_ID",
        initialValue = 1,
        valueColumnName = "ACT_ID",
        pkColumnName = "TNAME_ID",
        pkColumnValue = "T_USER",
        name = "next_id_user")
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "next_id_user")
    @Column(name = "USER_ID")
    public long getID() {
        return miID;
    }

    public void setID(long piID) {
        miID = piID;
    }

    public void setLoginName(String pstrLoginName) {
        mstrLoginName = pstrLoginName;
    }

    @Column(name = "PTS_LOGIN_NAME", nullable = false, unique = true)
    public String getLoginName() {
        // workaround for unique login name: groups get a time-based value
        if (this instanceof POGroup2) {
            // For a POGroup2 the stored field is ignored and the current millisecond time is
            // returned. Sleeping 1 ms first keeps two calls in a row in one thread from reading
            // the same millisecond. An interrupt is only logged, and the time is still returned.
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                LOG.error("Unexpected error", e);
            }
            return String.valueOf(System.currentTimeMillis());
        }

        return mstrLoginName;
    }

    public String toString() {
        // Null names print as "null", so short name "ab", no long name and ID 7 give "ab  -  null
        // 7".
        return mstrShortName + "  -  " + mstrLongName + "  " + miID;
    }

    /**
     * Only merge and refresh reach the role, so persisting or removing a user never persists or
     * removes its role.
     */
    @OneToOne(cascade = {CascadeType.MERGE, CascadeType.REFRESH})
    @JoinColumn(name = "ROLE_FK")
    public PORole2 getRole() {
        return moRole;
    }

    public void setRole(PORole2 poRole) {
        moRole = poRole;
    }

    @Column(name = "EXTERNAL_ID", length = 1000, nullable = true)
    public String getExternalID() {
        return mstrExternalID;
    }

    public void setExternalID(String pstrExternalID) {
        mstrExternalID = pstrExternalID;
    }

    @Column(name = "EXT_TIMESTAMP", length = 1000, nullable = true)
    public String getExternalTimestamp() {
        return moExternalTimeStamp;
    }

    public void setExternalTimestamp(String poStamp) {
        moExternalTimeStamp = poStamp;
    }

    public void setIDNumber(String pstrIDNumber) {
        mstrIDNumber = pstrIDNumber;
    }

    @Column(name = "ID_NO", length = 20, nullable = true)
    public String getIDNumber() {
        return mstrIDNumber;
    }

    public Object clone() {
        try {
            // super.clone copies every field reference, so the common data props are replaced by
            // their own clone below. Any failure, including a null common-data object, makes clone
            // return null.
            POUser2 loUser = (POUser2)super.clone();
            loUser.setCommonDataProps((POCommonDataProbs)this.getCommonDataProps().clone());
            return loUser;
        } catch (Exception ex) {
            LOG.error("Unexpected error", ex);
            return null;
        }
    }
}
