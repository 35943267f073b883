/*
 * Checks that the properties store writes each setValue to its file at once: load rereads the
 * file, so a value still seen after load came from disk, a null value removes the key, and with
 * persistence switched off nothing is written.
 */
package de.eltevio.server.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class POServerPropertiesStoreTest {

    @Test
    void valueSurvivesReloadAndNullRemovesIt(@TempDir Path poDir) throws Exception {
        POServerPropertiesStore loStore = POServerPropertiesStore.forPath(poDir.resolve("server.properties"));
        loStore.setValue("smtp", "smtp_host", "mail.local");
        loStore.load();
        assertEquals("mail.local", loStore.getValue("smtp", "smtp_host"));

        loStore.setValue("smtp", "smtp_host", null);
        loStore.load();
        assertNull(loStore.getValue("smtp", "smtp_host"));
    }

    @Test
    void disabledPersistenceWritesNoFile(@TempDir Path poDir) throws Exception {
        POServerPropertiesStore loStore = POServerPropertiesStore.forPath(poDir.resolve("db.properties"));
        loStore.setPersistEnabled(false);
        loStore.setValue("", "http_port", "8080");
        // load replaces the in-memory value with the file's content, which is why the value set
        // just before is gone.
        loStore.load();
        assertNull(loStore.getValue("", "http_port"));
    }
}
