/*
 * Builds the JDBC connection for Microsoft SQL Server from the section db_mssqlserver. The
 * database name is stored under db_database_mssqlserver instead of the default key. Two extra
 * keys, a full URL and an instance name, are loaded and saved with the common ones. The class also
 * supplies the T-SQL forms of the current time and of integer-to-text conversion.
 */
package de.eltevio.planout.common.DB;

import de.eltevio.planout.common.Visualisierung.JPOIniInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.dpi.InfoObjects.DPIDBInfo;

/**
 * Microsoft SQL Server; Einstellungen im Abschnitt db_mssqlserver.
 */
public class PODBDataMSSQLServer extends PODBDataIniSection {

    public PODBDataMSSQLServer(JPOInterface poInterface, JPOIniInterface poIniSink) {
        super(poInterface, poIniSink);
        mstrDBMS = MS_SQL_SERVER;
    }

    @Override
    protected String getIniSuffix() {
        return "mssqlserver";
    }

    @Override
    protected String getDatabaseKey() {
        return "db_database_mssqlserver";
    }

    @Override
    protected String[] getExtraKeys() {
        return new String[] { "db_url_mssqlserver", "db_instance_mssqlserver" };
    }

    /**
     * Eine eingetragene URL gilt unverändert, sonst z.B.
     * jdbc:sqlserver://dbsrv:1433;databaseName=planout (mit instanceName ausser der Standardinstanz).
     */
    @Override
    public DPIDBInfo getDBInfo() {
        final DPIDBInfo loInfo = new DPIDBInfo();
        loInfo.mDriver = PODbmsProfile.MSSQLSERVER.getDefaultDriver();
        loInfo.mUser = getUsername();
        loInfo.mPwd = getPassword();
        loInfo.mUrl = readIni("db_url_mssqlserver");
        // A non-empty db_url_mssqlserver is used as it is, ignoring host, port, database and
        // instance.
        if (loInfo.mUrl.isEmpty()) {
            loInfo.mUrl = "jdbc:sqlserver://" + getHost() + ":" + getPort() + ";databaseName=" + getDatabase();
            final String lstrInstance = readIni("db_instance_mssqlserver");
            if (!lstrInstance.isEmpty() && !"MSSQLSERVER".equalsIgnoreCase(lstrInstance)) {
                loInfo.mUrl += ";instanceName=" + lstrInstance;
            }
        }
        return loInfo;
    }

    @Override
    public String getDBComputeTimeString() {
        return "GETDATE()";
    }

    @Override
    public String getDBConversionIntToString(String pstrValue) {
        // Twenty characters fit any 64-bit integer, including -9223372036854775808 with its sign.
        return "CAST(" + pstrValue + " AS VARCHAR(20))";
    }

    @Override
    public JPODataInterface factoryDBInterface() {
        return new PODBInterfaceNativeMSSQLServer();
    }

    @Override
    public String getHibernateDialect() {
        return PODbmsProfile.MSSQLSERVER.getHibernateDialect();
    }
}
