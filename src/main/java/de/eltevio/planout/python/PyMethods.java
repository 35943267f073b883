package de.eltevio.planout.python;

import de.eltevio.planout.common.DB.JPODBInterfaceZ;
import de.eltevio.planout.common.DB.JPOGetDBInterface;
import de.eltevio.planout.python.dataObjects.PyTask;

import java.sql.Statement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hilfsmethoden für die Skripte der User Exits und die Aktionen, die sie nutzen.
 */
public final class PyMethods {

    private static final Logger LOG = LoggerFactory.getLogger(PyMethods.class);

    private PyMethods() {
    }

    /**
     * Kopiert die Aufgabe: die Kopie (neu, ohne Untervorgänge) steht unter demselben
     * übergeordneten Vorgang an ihrer Stelle, die Aufgabe selbst rückt eine Position nach hinten.
     */
    public static PyTask copyTask(PyTask poTask) {
        return new PyTask(poTask.moDataObject.insertCopy());
    }

    /**
     * Ein neues Statement auf der Datenbankverbindung der Anwendung; null, wenn es keine gibt.
     */
    public static Statement getDBStatement() {
        try {
            return ((JPODBInterfaceZ) JPOGetDBInterface.getDBInstance()).createNewStatement();
        } catch (Exception ex) {
            LOG.error("Unexpected error", ex);
            return null;
        }
    }
}
