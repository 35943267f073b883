/*
 * Encrypts a string with OCCrypto's own key, passes the result through a UTF-8 string and expects
 * to get the secret back; it also expects null for bytes that were never encrypted.
 */
package de.eltevio.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class OCCryptoTest {

    @Test
    void encryptedTextDecryptsToTheSecret() {
        OCCrypto loCrypto = OCCrypto.getInstance();
        byte[] lbStored = loCrypto.encrypt("geheim-ä", loCrypto.getKey());
        // The stored bytes go through a UTF-8 string and back, and decryption is expected to
        // survive that round trip.
        String lstrStored = new String(lbStored, StandardCharsets.UTF_8);
        byte[] lbPlain = loCrypto.decrypt(lstrStored.getBytes(StandardCharsets.UTF_8), loCrypto.getKey());
        assertEquals("geheim-ä", new String(lbPlain, StandardCharsets.UTF_8));
    }

    @Test
    void plainTextIsNotDecryptable() {
        OCCrypto loCrypto = OCCrypto.getInstance();
        // Plain bytes yield null here rather than an exception.
        assertNull(loCrypto.decrypt("klartext".getBytes(StandardCharsets.UTF_8), loCrypto.getKey()));
    }
}
