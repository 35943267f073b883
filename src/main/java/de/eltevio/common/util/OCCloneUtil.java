/*
 * Deep-copies an object by serializing it into memory and reading it back; every object it reaches
 * must be serializable.
 */
package de.eltevio.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Tiefe Kopie eines serialisierbaren Objekts.
 */
public final class OCCloneUtil {

    private OCCloneUtil() {
    }

    public static Object clone(Object poObject) throws IOException, ClassNotFoundException {
        ByteArrayOutputStream loBytes = new ByteArrayOutputStream();
        try (ObjectOutputStream loOut = new ObjectOutputStream(loBytes)) {
            loOut.writeObject(poObject);
        }
        // The output stream is closed first, so every written byte is already in the buffer before
        // it is read back.
        try (ObjectInputStream loIn = new ObjectInputStream(new ByteArrayInputStream(loBytes.toByteArray()))) {
            return loIn.readObject();
        }
    }
}
