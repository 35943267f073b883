/*
 * Native PostgreSQL interface on the common native base. It plugs in PostgreSQL as the dialect
 * object and decides whether the database is empty by looking for the version table. connect adds
 * no session setup to the base connection.
 */
package de.eltevio.planout.common.DB;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PODBInterfaceNativePostgreSQL extends PODBInterfaceNativeCommon {
	private final static Logger LOG = LoggerFactory
			.getLogger(PODBInterfaceNativePostgreSQL.class);

	private PODBNativePostgreSQL moDBOra = null;

	@Override
	protected IPOProgramDataFunctions createSpecificDB() {
		moDBOra = new PODBNativePostgreSQL(m_db, this);
		moPO2DB = moDBOra;
		return moPO2DB;
	}


	
	@Override
	protected boolean isDatabaseEmpty() throws SQLException {
		ResultSet loRes = null;
		String tableName = "t_version";
		String schema = "public";

		// The lookup uses the lowercase name "t_version" in schema "public" because PostgreSQL
		// stores unquoted names in lower case. try-with-resources closes the result set on both
		// return paths.
		DatabaseMetaData dbMetaData = this.getConnection().getMetaData();
		// A null catalog places no restriction on the catalog.
		try (ResultSet tables = dbMetaData.getTables(null, schema, tableName, new String[] { "TABLE" })) {
			if (tables.next()) {
				System.out.println("Tabelle " + tableName + " existiert.");
				return false;
			} else {
				System.out.println("Tabelle " + tableName + " existiert nicht.");
				return true;
			}
		}
		
	}

	@Override
	public boolean connect(String ps_db_username, String ps_db_pwd,
			int pi_mandant, String ps_rmi_poServerHost,
			String ps_rmi_poServerName) {

		boolean lbResult = super.connect(ps_db_username, ps_db_pwd, pi_mandant,
				ps_rmi_poServerHost, ps_rmi_poServerName);

		return lbResult;
	}

}
