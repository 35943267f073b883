package de.eltevio.server.mail;

/**
 * Benachrichtigungs-Mails des Servers (Schnittstelle von {@link POMailmanager}).
 */
public interface IPOMailManager {

    /**
     * Legt eine Nachricht zum Versand ab (der Versand läuft zeitgesteuert).
     */
    void publishMessage(String pstrSubject, String pstrText, String pstrRec);

    /**
     * Die aktuellen SMTP-Einstellungen.
     */
    POSMTPConfiguration getSMTPConfiguration();

    /**
     * Übernimmt neue SMTP-Einstellungen.
     */
    void setSMTPConfiguration(POSMTPConfiguration poConfig);

    /**
     * Übernimmt die Einstellungen und sendet damit eine Testnachricht an die Adresse.
     */
    void testConfiguration(String pstrMail, POSMTPConfiguration poConfig) throws Exception;
}
