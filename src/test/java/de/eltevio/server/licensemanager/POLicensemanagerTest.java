/*
 * Tests POLicensemanager directly, without Spring. Before each test the licence directory system
 * property points to a fresh temporary directory, so no licence file from elsewhere is read or
 * overwritten. The property is cleared after each test. The tests cover four cases: grants refused
 * without a licence, seats counted through grant, heartbeat and release, a plain-text file refused
 * both for reading and writing, and named seat lists stored by one manager and read by a second
 * one.
 */
package de.eltevio.server.licensemanager;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.eltevio.planout.common.exception.POExpectedException;
import de.eltevio.planout.license.POLicenseData;
import de.eltevio.server.config.POLicenseFileLocation;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Lizenzvergabe hinter der Prüfung; die Lizenz setzt der Test selbst (keine Lizenzdatei).
 */
class POLicensemanagerTest {

    @TempDir
    Path moDir;

    @BeforeEach
    void setUp() {
        System.setProperty(POLicenseFileLocation.PROP_LICENSE_DIR, moDir.toString());
    }

    @AfterEach
    void tearDown() {
        System.clearProperty(POLicenseFileLocation.PROP_LICENSE_DIR);
    }

    @Test
    void withoutLicenceNothingIsGranted() {
        POLicensemanager loManager = new POLicensemanager();
        loManager.initService();
        // With an empty licence directory, initService finds nothing, and a request for "PO2" is
        // refused with POExpectedException.
        assertThrows(POExpectedException.class, () -> loManager.grantLicence("pc1", "anna", "", "PO2"));
        assertFalse(loManager.getLicensInformations().isLicenseLoaded());
        assertEquals("none", loManager.getLicensInformations().getSource());
    }

    @Test
    void seatsAreGrantedUpToTheCountAndReleased() throws Exception {
        Properties loProps = new Properties();
        // A single PO2 seat.
        loProps.setProperty("Lizenz.PO2", "1");
        POLicensemanager loManager = new POLicensemanager();
        loManager.setLicenseData(new POLicenseData(loProps), "test");

        // The first grant takes the only seat. The returned client ID is the key for the lookup,
        // the heartbeat and the release.
        long llID = loManager.grantLicence("pc1", "anna", "10.0.0.1:1", "PO2").getClientID();
        assertEquals("anna", loManager.getActiveClient(llID).getUserName());
        assertTrue(loManager.clientHeartBeat(llID));
        // The second PO2 request is refused. The licence holds no key for PO2Viewer, and that
        // request is refused as well.
        assertThrows(POExpectedException.class, () -> loManager.grantLicence("pc2", "bert", "", "PO2"));
        assertThrows(POExpectedException.class, () -> loManager.grantLicence("pc2", "bert", "", "PO2Viewer"));

        // After the release the client is gone and its heartbeat reports false. The freed seat can
        // be granted to another computer.
        loManager.releaseLicence(llID);
        assertNull(loManager.getActiveClient(llID));
        assertFalse(loManager.clientHeartBeat(llID));
        assertNotNull(loManager.getActiveClient(loManager.grantLicence("pc2", "bert", "", "PO2").getClientID()));
    }

    @Test
    void unreadableFileIsRefusedAndNothingIsWritten() throws Exception {
        // The file holds plain properties text. getLInfo refuses it with IOException rather than
        // reading the key.
        Path loFile = Files.write(moDir.resolve("fremd.txt"), "Lizenz.PO2=5\n".getBytes("UTF-8"));
        assertThrows(IOException.class, () -> POLicensemanager.getLInfo(loFile.toString()));

        Properties loProps = new Properties();
        loProps.setProperty("Lizenz.PO2", "5");
        Path loTarget = moDir.resolve(POLicenseFileLocation.LIZENZFILE);
        assertThrows(IOException.class, () -> POLicensemanager.setL(loProps, loTarget.toString()));
        assertFalse(Files.exists(loTarget));
    }

    @Test
    void namedSeatListsAreStoredAndReadAgain() throws Exception {
        POLicensemanager loManager = new POLicensemanager();
        loManager.setFullUserLicense(new String[] { "anna", "bert" });
        loManager.setViewerComputerLicense(new String[] { "pc9" });
        // Passing the current information back in stores the two seat lists in the temporary
        // licence directory. The second manager reads them from there through initService.
        loManager.setLicensInformations(loManager.getLicensInformations());

        POLicensemanager loAgain = new POLicensemanager();
        loAgain.initService();
        assertArrayEquals(new String[] { "anna", "bert" }, loAgain.getFullUserLicense());
        assertArrayEquals(new String[] { "pc9" }, loAgain.getViewerComputerLicense());
        // A list that was never set reads back as an empty array, not null.
        assertArrayEquals(new String[0], loAgain.getFullComputerLicense());
    }
}
