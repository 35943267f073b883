package de.eltevio.planout.python;

import de.eltevio.common.util.OCApplicationOptions;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.util.clientbuffer.IPOInterfaceBufferDelegate;
import de.eltevio.planout.license.POLicenseData;
import de.eltevio.planout.po2.PO2AppExtension;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Die laufende Anwendung der User-Exit-Tests: der Basis-Lizenzmanager mit der Skript-Lizenz
 * (OCApplicationOptions.SCRIPTS), die der Test setzt. Die Testskripte aus src/test/resources/userexit/
 * liegen nur bis {@link #close()} unter scripts/ im Klassenpfad, damit sie nicht in anderen Tests
 * laufen (AppInit.groovy liefe sonst bei jedem Anwendungsstart).
 */
public class POUserExitTestApplication extends JPOInterface implements AutoCloseable {

    private final JPOInterface moPrevious;
    private final List<Path> moInstalled = new ArrayList<>();

    public POUserExitTestApplication(boolean pbScriptsLicensed, String... pstrScripts) throws Exception {
        super(new PO2AppExtension());
        if (pbScriptsLicensed) {
            Properties loLicense = new Properties();
            loLicense.setProperty(OCApplicationOptions.SCRIPTS.getInternalName(), "1");
            getLicenseManager().readLicenseFromLicenseData(new POLicenseData(loLicense));
        }
        moInstalled.addAll(installScripts(pstrScripts));
        moPrevious = mJPOInterface;
        mJPOInterface = this;
    }

    /** Legt die Testskripte unter scripts/ in den Klassenpfad; der Aufrufer löscht sie wieder. */
    public static List<Path> installScripts(String... pstrScripts) throws Exception {
        Path loDir = Files.createDirectories(Paths.get(POUserExitTestApplication.class.getProtectionDomain().getCodeSource().getLocation().toURI())
                .resolve("scripts"));
        List<Path> loInstalled = new ArrayList<>();
        for (String lstrScript : pstrScripts) {
            try (InputStream loIn = POUserExitTestApplication.class.getClassLoader().getResourceAsStream("userexit/" + lstrScript)) {
                Path loTarget = loDir.resolve(lstrScript);
                Files.copy(loIn, loTarget, StandardCopyOption.REPLACE_EXISTING);
                loInstalled.add(loTarget);
            }
        }
        return loInstalled;
    }

    @Override
    public void close() throws IOException {
        mJPOInterface = moPrevious;
        for (Path loScript : moInstalled) {
            Files.deleteIfExists(loScript);
        }
    }

    @Override
    public long getClientID() {
        return 0;
    }

    @Override
    public IPOInterfaceBufferDelegate getBufferDelegate() {
        return null;
    }
}
