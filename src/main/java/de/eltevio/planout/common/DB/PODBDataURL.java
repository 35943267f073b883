/*
 * Connects to any database whose JDBC driver class and URL are configured under db_driver_url and
 * db_url_url in the section db_url. It uses portable SQL fragments and leaves the Hibernate
 * dialect unset. Host, port and database are still loaded and saved but take no part in the
 * connection.
 */
package de.eltevio.planout.common.DB;

import de.eltevio.planout.common.Visualisierung.JPOIniInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.dpi.InfoObjects.DPIDBInfo;

/**
 * Beliebige Datenbank über JDBC-Treiber und URL aus den Einstellungen (db_driver_url,
 * db_url_url); Standard-SQL.
 */
public class PODBDataURL extends PODBDataIniSection {

    public PODBDataURL(JPOInterface poInterface, JPOIniInterface poIniSink) {
        super(poInterface, poIniSink);
        mstrDBMS = URL;
    }

    @Override
    protected String getIniSuffix() {
        return "url";
    }

    @Override
    protected String[] getExtraKeys() {
        return new String[] { "db_url_url", "db_driver_url" };
    }

    @Override
    public DPIDBInfo getDBInfo() {
        final DPIDBInfo loInfo = new DPIDBInfo();
        loInfo.mDriver = readIni("db_driver_url");
        loInfo.mUrl = readIni("db_url_url");
        loInfo.mUser = getUsername();
        loInfo.mPwd = getPassword();
        return loInfo;
    }

    @Override
    public String getDBInfoShortString() {
        return readIni("db_url_url");
    }

    @Override
    public boolean isConnectDataComplete() {
        // A driver, a URL and a user suffice here; password, host, port and database are not
        // required.
        return !readIni("db_driver_url").isEmpty() && !readIni("db_url_url").isEmpty() && !getUsername().isEmpty();
    }

    @Override
    public String getDBComputeTimeString() {
        return "CURRENT_TIMESTAMP";
    }

    @Override
    public String getDBConversionIntToString(String pstrValue) {
        // CAST to VARCHAR(20) is standard SQL and holds any 64-bit integer, so it suits a DBMS not
        // known in advance.
        return "CAST(" + pstrValue + " AS VARCHAR(20))";
    }

    @Override
    public JPODataInterface factoryDBInterface() {
        return new PODBInterfaceNativeCommon();
    }

    /**
     * Leer: Hibernate bestimmt den Dialekt dann aus den Metadaten der Verbindung.
     */
    @Override
    public String getHibernateDialect() {
        return "";
    }
}
