/*
 * Lists the ini files in the application directory as profiles. findProfiles filters by suffix,
 * sorts the files, and wraps each regular file in a ProfileInfo with its name, absolute path and
 * modification time.
 */
package de.eltevio.planout.common.util;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Sucht die Profile im Anwendungsverzeichnis: jede Datei *.ini dort ist ein Profil.
 */
public final class POProfileFinder {

    private static final String INI_SUFFIX = ".ini";

    private POProfileFinder() {
    }

    /**
     * Beschreibung eines Profils: Name (Dateiname ohne .ini), Pfad und letzte Änderung.
     */
    public static class ProfileInfo implements Serializable {

        private static final long serialVersionUID = 1L;

        private final String mstrName;
        private final String mstrPath;
        private final long mlLastModified;

        public ProfileInfo(String pstrName, String pstrPath, long plLastModified) {
            mstrName = pstrName;
            mstrPath = pstrPath;
            mlLastModified = plLastModified;
        }

        public String getName() {
            return mstrName;
        }

        public String getPath() {
            return mstrPath;
        }

        public long getLastModified() {
            return mlLastModified;
        }
    }

    /**
     * Liefert die Profile nach Namen sortiert; leer, wenn es keine gibt.
     */
    public static List<ProfileInfo> findProfiles() {
        List<ProfileInfo> loProfiles = new ArrayList<>();
        File[] loFiles = POOSSupport.getPlanoutApplicationDirectory()
                .listFiles((poDir, pstrName) -> pstrName.toLowerCase().endsWith(INI_SUFFIX));
        // listFiles returns null when the directory cannot be read; the caller then gets an empty
        // list.
        if (null == loFiles) {
            return loProfiles;
        }
        // File order is pathname order. Since all files share one directory, this is effectively
        // order by file name.
        Arrays.sort(loFiles);
        for (File loFile : loFiles) {
            // A directory whose name ends in ".ini" is skipped.
            if (loFile.isFile()) {
                String lstrName = loFile.getName();
                // Cuts the last four characters whatever their case, so "Team.INI" gives the
                // profile name "Team".
                loProfiles.add(new ProfileInfo(lstrName.substring(0, lstrName.length() - INI_SUFFIX.length()),
                        loFile.getAbsolutePath(), loFile.lastModified()));
            }
        }
        return loProfiles;
    }
}
