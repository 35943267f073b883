/*
 * Supplies the Oracle-specific connection settings for the PODBData base class. initIniMap loads
 * the "db_oracle" section into a map, and exportIniMap writes it back. getDBInfo and the other
 * accessors read the shared ini map to build JDBC connection data. The password is kept under
 * db_pwd_oracle only when the save flag db_pwdsv_oracle is "1". exportIniMap never writes the
 * password in clear; exportIniPwd returns it encrypted instead. Most methods reach the ini map
 * through the JPOInterface singleton, while the getters and setters use the inherited moInterface.
 */
package de.eltevio.planout.common.DB;

import de.eltevio.common.db.MDatabase;
import de.eltevio.common.util.OCCrypto;
import de.eltevio.common.util.Printf;
import de.eltevio.planout.common.Visualisierung.JPOIniInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.dataObject.JPOCryptoObject;
import de.eltevio.planout.dpi.InfoObjects.DPIDBInfo;

import java.util.Dictionary;

import javax.crypto.SecretKey;

import org.apache.commons.lang.StringUtils;

public class PODBDataOracle extends PODBData
{

	public PODBDataOracle(JPOInterface poInter, JPOIniInterface poIniSink)
	{
		super(poInter, poIniSink);

		// Both constructors set the inherited DBMS tag to the same value.
		mstrDBMS = "oracle";
	}

	public PODBDataOracle(JPOInterface poInter)
	{
		// Uses the singleton's ini as the settings sink.
		super(poInter, JPOInterface.getInstance().getIni());

		mstrDBMS = "oracle";
	}

	@Override
	public void initIniMap(JPOIniInterface poIniSink, Dictionary poMap)
	{
		
		// Every key defaults to an empty string except the save flag, which defaults to "0", so a
		// missing flag means the password is not saved.
		poMap.put("db_user_oracle",		poIniSink.getSetting("db_oracle", "db_user_oracle",""));
		poMap.put("db_password_oracle",	poIniSink.getSetting("db_oracle", "db_password_oracle",""));
		poMap.put("db_url_oracle",		poIniSink.getSetting("db_oracle", "db_url_oracle",""));
		poMap.put("db_host_oracle",		poIniSink.getSetting("db_oracle", "db_host_oracle",""));
		poMap.put("db_db_oracle",			poIniSink.getSetting("db_oracle", "db_db_oracle",""));
		poMap.put("db_port_oracle",		poIniSink.getSetting("db_oracle", "db_port_oracle",""));
		poMap.put("db_pwdsv_oracle",		poIniSink.getSetting("db_oracle", "db_pwdsv_oracle","0"));


		// Any flag value other than "1", including a missing one, blanks db_pwd_oracle so no
		// earlier password is used.
		if (!"1".equals(poMap.get("db_pwdsv_oracle")))
		{
			poMap.put("db_pwd_oracle",		"");
		}
		else
		{
			Object	loPWD;

			loPWD = poMap.get("db_password_oracle");
			// db_password_oracle wins when it is non-empty; otherwise db_pwd_oracle is read from
			// the sink, but only if the sink is not an ini file. If neither applies, db_pwd_oracle
			// is not put and keeps its previous map value.
			if (loPWD != null && !loPWD.equals(""))
				poMap.put("db_pwd_oracle",		loPWD);
			else if(!poIniSink.isIniFile())
				poMap.put("db_pwd_oracle",		poIniSink.getSetting("db_oracle", "db_pwd_oracle",""));
		}
	}

	@Override
	public void exportIniMap(JPOIniInterface poIniSink)
	{
		JPOInterface		loInterface;

		loInterface = JPOInterface.getInstance();
		// Neither password key is written here; the password goes out only through exportIniPwd.
		poIniSink.setSetting("db_oracle", "db_user_oracle",		loInterface.readIniMap("db_user_oracle"));
		poIniSink.setSetting("db_oracle", "db_url_oracle",		loInterface.readIniMap("db_url_oracle"));
		poIniSink.setSetting("db_oracle", "db_host_oracle",		loInterface.readIniMap("db_host_oracle"));
		poIniSink.setSetting("db_oracle", "db_db_oracle",			loInterface.readIniMap("db_db_oracle"));
		poIniSink.setSetting("db_oracle", "db_port_oracle",		loInterface.readIniMap("db_port_oracle"));
		poIniSink.setSetting("db_oracle", "db_pwdsv_oracle",		loInterface.readIniMap("db_pwdsv_oracle"));
	}

	@Override
	public JPOCryptoObject	exportIniPwd()
	{
		JPOInterface	loInterface;

		loInterface = JPOInterface.getInstance();
		// Returns null when the flag is not "1", so callers must handle a null result.
		if ("1".equals(loInterface.readIniMap("db_pwdsv_oracle")))
		{
			OCCrypto 		loCrypto;
			SecretKey 		Key;
			JPOCryptoObject loObj;

			loCrypto = OCCrypto.getInstance();
			Key = loCrypto.getKey();
			loObj = new JPOCryptoObject();
			// The password is encrypted with the key from the OCCrypto singleton, and m_strPwdKey
			// records which map key the ciphertext belongs to.
			loObj.m_pwdCrypto = loCrypto.encrypt(loInterface.readIniMap("db_pwd_oracle"), Key);
			loObj.m_strPwdKey = "db_pwd_oracle";

			return(loObj);
		}

		return(null);
	}

	@Override
	public DPIDBInfo getDBInfo()
	{
		JPOInterface	loInterface;
		DPIDBInfo		loDBInfo;
		
		loInterface = JPOInterface.getInstance();
		loDBInfo = new DPIDBInfo();

		loDBInfo.mDriver = "oracle.jdbc.driver.OracleDriver";
		
		loDBInfo.mUser = loInterface.readIniMap("db_user_oracle");
		loDBInfo.mPwd  = loInterface.readIniMap("db_pwd_oracle");

		// A non-empty explicit URL is used as is. Otherwise a thin-driver URL is built: host
		// "dbsrv", port "1521", db "ORCL" gives "jdbc:oracle:thin:@dbsrv:1521:ORCL".
		if (StringUtils.isNotEmpty(loInterface.readIniMap("db_url_oracle")))
			loDBInfo.mUrl = loInterface.readIniMap("db_url_oracle");
		else
		{
			loDBInfo.mUrl = Printf.format("jdbc:oracle:thin:@%s:%s:%s",
										  new String[] { loInterface.readIniMap("db_host_oracle"), 
														 loInterface.readIniMap("db_port_oracle"), 
														 loInterface.readIniMap("db_db_oracle") });
		}

		return(loDBInfo);
	}

	@Override
	public String getDBInfoShortString()
	{
		JPOInterface	loInterface;

		loInterface = JPOInterface.getInstance();
		// With db "ORCL" and host "dbsrv" this yields "ORCL@dbsrv".
		return(Printf.format("%s@%s",
							 new String[] { loInterface.readIniMap("db_db_oracle"),
											loInterface.readIniMap("db_host_oracle") }));
	}

	@Override
	public boolean isConnectDataComplete() {

		JPOInterface	loInterface = JPOInterface.getInstance();

		// All five fields must be non-empty. The URL is not checked, so a setup that gives only
		// db_url_oracle still counts as incomplete.
		if (loInterface.readIniMap("db_host_oracle").length() == 0 ||
			loInterface.readIniMap("db_port_oracle").length() == 0 ||
			loInterface.readIniMap("db_db_oracle").length()   == 0 ||
			loInterface.readIniMap("db_user_oracle").length() == 0 ||
			loInterface.readIniMap("db_pwd_oracle").length()  == 0)
			return(false);
		else
			return (true);
	}

	@Override
	public void clearConnectData()
	{
		JPOInterface	loInterface;

		loInterface = JPOInterface.getInstance();

		// Only the password is cleared; user, host, port and database stay.
		loInterface.writeIniMap("db_pwd_oracle", "");
	}


	@Override
	public String getDBComputeTimeString()
	{
		// Oracle's SQL expression for the current database time.
		return("SYSDATE");
	}
	
	@Override
	public String getDBConversionIntToString(String pstrParameter)
	{
		throw new UnsupportedOperationException("Methode getDBConversionIntToString  not yet implemented!");
	}

	@Override
	public String getDBTableAliasCommand()
	{
		// Table aliases need no keyword here, so the command is empty.
		return("");
	}


	@Override
	public JPODataInterface factoryDBInterface()
	{
		// Each call returns a new native Oracle interface.
		return(new PODBInterfaceNativeOracle());
	}

	@Override
	public int getTransactionIsolationDefault()
	{
		return(MDatabase.TRANSACTION_READ_COMMITTED);
	}

	@Override
	public void setUsername(String pstrUsername) {
		JPOInterface.getInstance().writeIniMap("db_user_oracle", pstrUsername);		
	}

	@Override
	public String getUsername() {
		return moInterface.readIniMap("db_user_oracle");
	}

	@Override
	public String getPassword() {
		return moInterface.readIniMap("db_pwd_oracle");
	}

	@Override
	public void setPassword(String pString) {
		moInterface.writeIniMap("db_pwd_oracle", pString);
	}

	@Override
	public String getHost() {
		return moInterface.readIniMap("db_host_oracle");
	}

	@Override
	public void setHost(String pString) {
		moInterface.writeIniMap("db_host_oracle", pString);		
	}

	@Override
	public String getDatabase() {
		return moInterface.readIniMap("db_db_oracle");
	}

	@Override
	public void setDatabase(String pString) {
		moInterface.writeIniMap("db_db_oracle", pString);		
	}

	@Override
	public String getPort() {
		return moInterface.readIniMap("db_port_oracle") ;
	}

	@Override
	public void setPort(String pString) {
		moInterface.writeIniMap("db_port_oracle", pString);		
	}

	@Override
	public String getHibernateDialect() {
		return "de.eltevio.server.POOracleDialect";
	}

	@Override
	public void setSavePwd(boolean pbSave) {
		// Stored as "1" or "0", the exact values initIniMap and exportIniPwd compare against.
		moInterface.writeIniMap("db_pwdsv_oracle", (pbSave)?"1":"0");
	}
}
