package de.eltevio.planout.common.DB;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Datenbank-Interface für DB2 und Derby (Derby spricht den DB2-Dialekt).
 */
public class PODBInterfaceNativeDB2 extends PODBInterfaceNativeCommon {

    /**
     * Sucht die Tabellen im aktuellen Schema der Verbindung (CURRENT SCHEMA); das ist bei DB2 und
     * Derby der Benutzer, ohne Benutzer aber z.B. APP.
     */
    @Override
    protected boolean isDatabaseEmpty() throws SQLException {
        final Connection loCon = getConnection();
        try (ResultSet loRes = loCon.getMetaData().getTables(null, loCon.getSchema(), null, new String[] { "TABLE" })) {
            return !loRes.next();
        }
    }
}
