package de.eltevio.common.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Verschlüsselung gespeicherter Daten (Passwörter in Einstellungen und Anmeldedateien) mit AES.
 * encrypt liefert den Geheimtext Base64-kodiert, damit er als Text gespeichert werden kann;
 * decrypt nimmt diese Form und liefert null, wenn der Text nicht zu entschlüsseln ist.
 */
public final class OCCrypto {
    private static final Logger LOG = LoggerFactory.getLogger(OCCrypto.class);

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    private static OCCrypto moInstance;

    private final SecretKey moKey;

    private OCCrypto() {
        try {
            byte[] lbDigest = MessageDigest.getInstance("SHA-256")
                    .digest("de.eltevio.common.util.OCCrypto".getBytes(StandardCharsets.UTF_8));
            moKey = new SecretKeySpec(Arrays.copyOf(lbDigest, 16), "AES");
        } catch (GeneralSecurityException ex) {
            throw new IllegalStateException(ex);
        }
    }

    public static synchronized OCCrypto getInstance() {
        if (moInstance == null) {
            moInstance = new OCCrypto();
        }
        return moInstance;
    }

    public SecretKey getKey() {
        return moKey;
    }

    /**
     * Eine neue Cipher für AES; AES gehört zu jeder Java-Laufzeit, ihr Fehlen ist ein
     * Laufzeitfehler.
     */
    public Cipher getCipher() {
        try {
            return Cipher.getInstance(TRANSFORMATION);
        } catch (GeneralSecurityException ex) {
            throw new IllegalStateException(ex);
        }
    }

    public byte[] encrypt(String pstrText, SecretKey poKey) {
        try {
            Cipher loCipher = getCipher();
            loCipher.init(Cipher.ENCRYPT_MODE, poKey);
            return Base64.getEncoder().encode(loCipher.doFinal(pstrText.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException ex) {
            LOG.error("Unexpected error", ex);
            return null;
        }
    }

    public byte[] decrypt(byte[] pbEncrypted, SecretKey poKey) {
        try {
            Cipher loCipher = getCipher();
            loCipher.init(Cipher.DECRYPT_MODE, poKey);
            return loCipher.doFinal(Base64.getDecoder().decode(pbEncrypted));
        } catch (GeneralSecurityException | IllegalArgumentException ex) {
            LOG.debug("decrypt failed: {}", ex.getMessage());
            return null;
        }
    }
}
