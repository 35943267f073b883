package de.eltevio.server.historymanager;

import java.sql.SQLException;

import org.apache.derby.iapi.sql.conn.ConnectionUtil;

/**
 * Die Transaktionsnummer für LOG_XID der History-Tabellen unter Derby: die Trigger auf T_TASK,
 * T_TASK_RES und T_TASK_LINK (create_derby_server.sql) rufen sie als Funktion PO_LOG_XID() auf,
 * damit alle Zeilen, die eine Transaktion löscht, dieselbe LOG_XID tragen
 * ({@link POHistoryManagerDAO#restoreProject(long)} stellt sie zusammen wieder her).
 */
public final class POHistoryTransaction {

    private POHistoryTransaction() {
    }

    /**
     * Die Nummer der laufenden Derby-Transaktion (wie XID in SYSCS_DIAG.TRANSACTION_TABLE).
     */
    public static long getTransactionID() throws SQLException {
        return Long.parseLong(ConnectionUtil.getCurrentLCC().getTransactionExecute().getTransactionIdString());
    }
}
