/*
 * Native SQL Server interface built on the common native interface. createSpecificDB creates the
 * dialect object and stores it in both moDBOra and the inherited moPO2DB. connect adds a session
 * date format after the base connection succeeds. isDatabaseEmpty detects a schema by looking for
 * version tables.
 */
package de.eltevio.planout.common.DB;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PODBInterfaceNativeMSSQLServer extends PODBInterfaceNativeCommon
{
	
	private final static Logger LOG = LoggerFactory.getLogger(PODBInterfaceNativeMSSQLServer.class);
	
	private PODBNativeMSSQLServer moDBOra = null;
	
	@Override
	protected IPOProgramDataFunctions createSpecificDB() {
		moDBOra = new PODBNativeMSSQLServer(m_db, this);
		moPO2DB = moDBOra;
		return moPO2DB;
	}
	@Override
	protected boolean isDatabaseEmpty() throws SQLException {
		ResultSet loRes = null;
		// The catalog is the configured database name in upper case. "T_VERSION%" is a LIKE
		// pattern, so any table starting with T_VERSION counts, and "_" also matches any single
		// character.
		try (Statement loStmt = createNewStatement()) {
			loRes = loStmt.getConnection().getMetaData().getTables(getDBData().getDatabase().toUpperCase(), null, "T_VERSION%", new String[] { "TABLE" });
			try {
				// The database counts as empty only when no matching table exists.
				boolean loResult = !loRes.next();
				return loResult;
			} finally {
				loRes.close();
			}
		}
	}
	
	@Override
	public boolean connect(String ps_db_username, String ps_db_pwd, int pi_mandant,
			String ps_rmi_poServerHost, String ps_rmi_poServerName) {
		
		boolean lbResult = super.connect(ps_db_username, ps_db_pwd, pi_mandant,
				ps_rmi_poServerHost, ps_rmi_poServerName);
		
		// The date format is set only after a successful connect. A failure here is logged and
		// leaves the returned result true.
		if(lbResult) {
			try {
				moPO2DB.getDatabase().executeStatement("SET DATEFORMAT 'ymd'");
			} catch (SQLException ex) {
				LOG.error("Unexpected error", ex);
			}
		}
		return lbResult;
	}
	@Override
	public boolean isConnectionAlive() {
		try (Statement loStmt = this.createNewStatement()) {
			if (loStmt == null) {
				return false;
			}

			Connection con = loStmt.getConnection();
			if (con == null) {
				return false;
			}

			if (con.isClosed()) {
				return false;
			}
			// isValid waits at most 2 seconds; any exception above is treated as a dead
			// connection.
			return con.isValid(2);
		} catch (Exception ex) {
			LOG.debug("DB connection validation failed", ex);
			return false;
		}
	}
}
