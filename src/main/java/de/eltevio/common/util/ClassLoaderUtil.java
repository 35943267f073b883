package de.eltevio.common.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Lädt Jar-Dateien zur Laufzeit nach. Die Jars kommen in einen gemeinsamen Classloader, der als
 * Context-Classloader des aufrufenden Threads gesetzt wird.
 */
public final class ClassLoaderUtil {

    private static final class POAddableClassLoader extends URLClassLoader {
        POAddableClassLoader(ClassLoader poParent) {
            super(new URL[0], poParent);
        }

        @Override
        public void addURL(URL poUrl) {
            super.addURL(poUrl);
        }
    }

    private static POAddableClassLoader moLoader;

    private ClassLoaderUtil() {
    }

    public static synchronized void addFile(File poFile) throws MalformedURLException {
        if (moLoader == null) {
            moLoader = new POAddableClassLoader(Thread.currentThread().getContextClassLoader());
        }
        moLoader.addURL(poFile.toURI().toURL());
        Thread.currentThread().setContextClassLoader(moLoader);
    }
}
