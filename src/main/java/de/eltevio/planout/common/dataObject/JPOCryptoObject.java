package de.eltevio.planout.common.dataObject;

import java.io.Serializable;

/**
 * Verschlüsseltes Passwort zusammen mit dem Ini-Schlüssel, zu dem es gehört.
 */
public class JPOCryptoObject implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Mit OCCrypto verschlüsseltes Passwort.
     */
    public byte[] m_pwdCrypto;

    /**
     * Ini-Schlüssel des Passworts, z.B. db_pwd_oracle.
     */
    public String m_strPwdKey;
}
