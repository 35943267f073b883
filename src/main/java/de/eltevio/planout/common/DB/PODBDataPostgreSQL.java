/*
 * Builds the JDBC connection for PostgreSQL from the section db_postgresql. An optional full URL
 * in db_url_postgresql is loaded and saved with the common keys. The class also supplies
 * PostgreSQL's time function, its integer-to-text cast and its Hibernate dialect.
 */
package de.eltevio.planout.common.DB;

import de.eltevio.planout.common.Visualisierung.JPOIniInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.dpi.InfoObjects.DPIDBInfo;

/**
 * PostgreSQL; Einstellungen im Abschnitt db_postgresql.
 */
public class PODBDataPostgreSQL extends PODBDataIniSection {

    public PODBDataPostgreSQL(JPOInterface poInterface, JPOIniInterface poIniSink) {
        super(poInterface, poIniSink);
        mstrDBMS = POSTGRESQL;
    }

    @Override
    protected String getIniSuffix() {
        return "postgresql";
    }

    @Override
    protected String[] getExtraKeys() {
        return new String[] { "db_url_postgresql" };
    }

    /**
     * Eine eingetragene URL gilt unverändert, sonst z.B. jdbc:postgresql://dbsrv:5432/planout.
     */
    @Override
    public DPIDBInfo getDBInfo() {
        final DPIDBInfo loInfo = new DPIDBInfo();
        loInfo.mDriver = "org.postgresql.Driver";
        loInfo.mUser = getUsername();
        loInfo.mPwd = getPassword();
        loInfo.mUrl = readIni("db_url_postgresql");
        // Only an empty URL setting falls back to the composed form. A configured URL ignores
        // host, port and database, yet the inherited completeness check still requires them.
        if (loInfo.mUrl.isEmpty()) {
            loInfo.mUrl = "jdbc:postgresql://" + getHost() + ":" + getPort() + "/" + getDatabase();
        }
        return loInfo;
    }

    @Override
    public String getDBComputeTimeString() {
        return "CURRENT_TIMESTAMP";
    }

    @Override
    public String getDBConversionIntToString(String pstrValue) {
        // PostgreSQL accepts VARCHAR without a length, so the text is not limited to a fixed
        // width.
        return "CAST(" + pstrValue + " AS VARCHAR)";
    }

    @Override
    public JPODataInterface factoryDBInterface() {
        return new PODBInterfaceNativePostgreSQL();
    }

    @Override
    public String getHibernateDialect() {
        return "org.hibernate.dialect.PostgreSQLDialect";
    }
}
