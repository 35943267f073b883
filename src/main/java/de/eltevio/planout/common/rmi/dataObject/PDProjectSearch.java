package de.eltevio.planout.common.rmi.dataObject;

import java.io.Serializable;
import java.util.Date;
import java.util.Properties;

/**
 * Suchkriterien für die Projektliste (JPODataInterface.getProjectList). Nicht gesetzte Felder
 * schränken nicht ein; weitere Kriterien (z.B. "responsible_name", "tasktype_from",
 * "tasktype_to") stehen als Eigenschaften darin.
 */
public class PDProjectSearch implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Angelegt von/bis, null = offen */
    public Date m_oCreated_from;
    public Date m_oCreated_to;

    /** Name (Muster für LIKE) */
    public String m_strName;

    /** Projektnummer ab (Muster für LIKE) */
    public String m_strID_from;

    /** Status von/bis (externe Statuswerte) */
    public int m_nStatus_from;
    public int m_nStatus_to;

    /** Art der Suche */
    public int m_nType;

    /** zusätzliche WHERE-Bedingung, null = keine */
    public String mExtWhere;

    private final Properties moProperties = new Properties();

    public void setProperty(String pstrKey, String pstrValue) {
        moProperties.setProperty(pstrKey, pstrValue);
    }

    /**
     * Der Wert des Kriteriums, null wenn es nicht gesetzt ist.
     */
    public String getProperty(String pstrKey) {
        return moProperties.getProperty(pstrKey);
    }
}
