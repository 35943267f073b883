package de.eltevio.planout.poServer.report.jasper.reporting;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.sf.jasperreports.engine.JasperCompileManager;

/**
 * Schritt des Builds (process-classes): übersetzt jede Reportvorlage (.jrxml) unter dem
 * Quellverzeichnis in eine .jasper-Datei unter demselben relativen Pfad im Zielverzeichnis.
 * Eine Vorlage, die nicht übersetzt (z.B. weil eine Klasse, die sie nennt, noch fehlt), wird
 * gemeldet und übersprungen; die übrigen werden trotzdem übersetzt.
 * <p>
 * Aufruf: {@code POReportCompiler <Quellverzeichnis> <Zielverzeichnis>}
 */
public final class POReportCompiler {

    private POReportCompiler() {
    }

    public static void main(String[] pstrArgs) throws IOException {
        Path loSource = Paths.get(pstrArgs[0]);
        Path loTarget = Paths.get(pstrArgs[1]);
        List<Path> loTemplates;
        try (Stream<Path> loWalk = Files.walk(loSource)) {
            loTemplates = loWalk.filter(p -> p.toString().endsWith(".jrxml")).sorted().collect(Collectors.toList());
        }
        List<String> loFailed = new ArrayList<>();
        for (Path loTemplate : loTemplates) {
            String lstrRelative = loSource.relativize(loTemplate).toString();
            Path loOut = loTarget.resolve(lstrRelative.substring(0, lstrRelative.length() - ".jrxml".length()) + ".jasper");
            try {
                Files.createDirectories(loOut.getParent());
                JasperCompileManager.compileReportToFile(loTemplate.toString(), loOut.toString());
            } catch (Exception e) {
                loFailed.add(lstrRelative);
                System.err.println("[POReportCompiler] " + lstrRelative + " not compiled: " + e.getMessage());
            }
        }
        System.out.println("[POReportCompiler] " + (loTemplates.size() - loFailed.size()) + " of " + loTemplates.size()
            + " report templates compiled to " + loTarget + (loFailed.isEmpty() ? "" : "; left out: " + loFailed));
    }
}
