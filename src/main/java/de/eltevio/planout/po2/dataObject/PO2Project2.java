package de.eltevio.planout.po2.dataObject;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Type;
import org.hibernate.annotations.Where;

/**
 * Ein Projekt als JPA-Entität: die Zeile in T_TASK, deren PROJECT_FK auf sie selbst zeigt
 * (TASK_ID = PROJECT_FK). Vorlagen haben TEMPLATE = 1.
 */
@Entity
@Table(name = "T_TASK")
@Where(clause = "TASK_ID = PROJECT_FK")
public class PO2Project2 extends PO2InterfaceProcess {

    private static final long serialVersionUID = 1L;

    private boolean mbTemplate;

    /**
     * Stand des Projekts beim Laden bzw. Speichern (tiefe Kopie), nicht gespeichert.
     */
    private PO2Project2 moLoadStatus;

    @Column(name = "TEMPLATE", nullable = false)
    @Type(type = "numeric_boolean")
    public boolean getTemplate() {
        return mbTemplate;
    }

    public void setTemplate(boolean pbTemplate) {
        mbTemplate = pbTemplate;
    }

    /**
     * Ein Projekt ist sein eigenes Projekt: PROJECT_FK ist immer die eigene ID, auch für ein neues
     * Projekt, dessen ID erst beim Speichern vergeben wird.
     */
    @Column(name = "PROJECT_FK")
    public long getProjectFK() {
        return getID();
    }

    /**
     * Nur für das Laden: der Wert ist immer die eigene ID (siehe {@link #getProjectFK()}).
     */
    public void setProjectFK(long plProjectFK) {
        // PROJECT_FK folgt der ID, nichts zu merken
    }

    @Transient
    public PO2Project2 getLoadStatus() {
        return moLoadStatus;
    }

    public void setLoadStatus(PO2Project2 poLoadStatus) {
        moLoadStatus = poLoadStatus;
    }
}
