package de.eltevio.planout.common.Visualisierung;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Einstellungen der Anwendung in Abschnitten ([Abschnitt] Schlüssel=Wert). Entweder aus einer
 * Ini-Datei gelesen und mit {@link #save()} dorthin zurückgeschrieben, oder nur im Speicher (z.B.
 * auf dem Server, dessen Einstellungen aus der Datenbank kommen); {@link #isIniFile()} sagt,
 * welches.
 */
public class JPOIniInterface {

    private static final Logger LOG = LoggerFactory.getLogger(JPOIniInterface.class);

    /**
     * Abschnitt → (Schlüssel → Wert), jeweils in der Reihenfolge des ersten Auftretens.
     */
    private final Map<String, Map<String, String>> moSections = new LinkedHashMap<>();

    /**
     * Die Ini-Datei, null bei Einstellungen nur im Speicher.
     */
    private final File moFile;

    /**
     * true, wenn die vorhandene Ini-Datei nicht gelesen werden konnte; sie wird dann nicht
     * überschrieben.
     */
    private boolean mbUnreadable;

    /**
     * Einstellungen nur im Speicher.
     */
    public JPOIniInterface() {
        moFile = null;
    }

    /**
     * Einstellungen der Ini-Datei; fehlt sie, beginnt die Anwendung mit leeren Einstellungen und
     * {@link #save()} legt sie an.
     */
    public JPOIniInterface(File poFile) {
        moFile = poFile;
        if (poFile.isFile()) {
            try {
                load();
            } catch (IOException ex) {
                LOG.error("Ini-Datei " + poFile + " nicht lesbar", ex);
                mbUnreadable = true;
            }
        }
    }

    /**
     * true, wenn die Einstellungen aus einer Ini-Datei stammen.
     */
    public boolean isIniFile() {
        return null != moFile;
    }

    /**
     * Der Wert des Schlüssels im Abschnitt, pstrDefault wenn er fehlt.
     */
    public synchronized String getSetting(String pstrSection, String pstrKey, String pstrDefault) {
        Map<String, String> loSection = moSections.get(pstrSection);
        String lstrValue = loSection == null ? null : loSection.get(pstrKey);
        return lstrValue == null ? pstrDefault : lstrValue;
    }

    /**
     * Setzt den Wert (null wird als leerer Text gespeichert) und legt den Abschnitt bei Bedarf an.
     */
    public synchronized void setSetting(String pstrSection, String pstrKey, String pstrValue) {
        moSections.computeIfAbsent(pstrSection, k -> new LinkedHashMap<>()).put(pstrKey, pstrValue == null ? "" : pstrValue);
    }

    /**
     * Die Namen der Abschnitte (Kopie).
     */
    public synchronized List<String> getSections() {
        return new ArrayList<>(moSections.keySet());
    }

    /**
     * Die Schlüssel des Abschnitts (Kopie, leer wenn es ihn nicht gibt).
     */
    public synchronized List<String> getKeys(String pstrSection) {
        Map<String, String> loSection = moSections.get(pstrSection);
        return loSection == null ? new ArrayList<String>() : new ArrayList<>(loSection.keySet());
    }

    /**
     * Schreibt die Einstellungen in die Ini-Datei; ohne Datei geschieht nichts.
     */
    public synchronized void save() throws IOException {
        if (null == moFile) {
            return;
        }
        if (mbUnreadable) {
            throw new IOException("Ini-Datei " + moFile + " wurde nicht gelesen und wird nicht überschrieben");
        }
        try (BufferedWriter loOut = Files.newBufferedWriter(moFile.toPath(), StandardCharsets.UTF_8)) {
            for (Map.Entry<String, Map<String, String>> loSection : moSections.entrySet()) {
                loOut.write("[" + loSection.getKey() + "]");
                loOut.newLine();
                for (Map.Entry<String, String> loEntry : loSection.getValue().entrySet()) {
                    loOut.write(loEntry.getKey() + "=" + loEntry.getValue());
                    loOut.newLine();
                }
                loOut.newLine();
            }
        }
    }

    /**
     * Liest die Datei: Zeilen vor dem ersten Abschnitt, Kommentare (; oder #) und Zeilen ohne '='
     * werden übergangen.
     */
    private void load() throws IOException {
        String lstrSection = null;
        try (BufferedReader loIn = Files.newBufferedReader(moFile.toPath(), StandardCharsets.UTF_8)) {
            String lstrLine;
            while ((lstrLine = loIn.readLine()) != null) {
                lstrLine = lstrLine.trim();
                if (lstrLine.isEmpty() || lstrLine.startsWith(";") || lstrLine.startsWith("#")) {
                    continue;
                }
                if (lstrLine.startsWith("[") && lstrLine.endsWith("]")) {
                    lstrSection = lstrLine.substring(1, lstrLine.length() - 1).trim();
                    continue;
                }
                int liEq = lstrLine.indexOf('=');
                if (liEq <= 0 || lstrSection == null) {
                    continue;
                }
                setSetting(lstrSection, lstrLine.substring(0, liEq).trim(), lstrLine.substring(liEq + 1).trim());
            }
        }
    }
}
