/*
 * Native Oracle interface on the common native base. It plugs in PODBNativeOracle as the dialect
 * object and, after a successful connect, fixes the session's date and timestamp formats.
 */
package de.eltevio.planout.common.DB;

import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PODBInterfaceNativeOracle extends PODBInterfaceNativeCommon {
	private final static Logger LOG = LoggerFactory
			.getLogger(PODBInterfaceNativeOracle.class);

	private PODBNativeOracle moDBOra = null;

	@Override
	protected IPOProgramDataFunctions createSpecificDB() {
		moDBOra = new PODBNativeOracle(m_db, this);
		moPO2DB = moDBOra;
		return moPO2DB;
	}

	@Override
	public boolean connect(String ps_db_username, String ps_db_pwd,
			int pi_mandant, String ps_rmi_poServerHost,
			String ps_rmi_poServerName) {

		boolean lbResult = super.connect(ps_db_username, ps_db_pwd, pi_mandant,
				ps_rmi_poServerHost, ps_rmi_poServerName);

		// Both formats are set only when the connect succeeded. A failing ALTER SESSION is logged,
		// and connect still reports success.
		if (lbResult) {
			try {
				moPO2DB.getDatabase().executeStatement(
						"ALTER SESSION SET NLS_TIMESTAMP_FORMAT  = 'YYYY-MM-DD HH24:MI:SS.FF'");

				moPO2DB.getDatabase().executeStatement(
						"ALTER SESSION SET NLS_DATE_FORMAT  = 'YYYY-MM-DD HH24:MI:SS'");
			} catch (SQLException ex) {
				LOG.error("Unexpected error", ex);
			}
		}
		return lbResult;
	}

	/**
	 * Keeps the base class's check unchanged.
	 */
	@Override
	protected boolean isDatabaseEmpty() throws SQLException {
		return super.isDatabaseEmpty();
	}

}
