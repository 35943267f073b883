package de.eltevio.planout.common.Visualisierung;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Die Belastungen einer Ressource an einem Tag (Tage seit 1970): die Belastungselemente der
 * Vorgänge und ihre Summe. Serialisierbar, da die Ressourcen sie zu den Clients mitnehmen.
 */
public class JPOBurdonDay implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long mlDay;
    private final List<JPOInterfaceBurdonElement> moBurdonObjects = new ArrayList<>();

    public JPOBurdonDay(long plDay) {
        mlDay = plDay;
    }

    public long getDay() {
        return mlDay;
    }

    public void addBurdonObject(JPOInterfaceBurdonElement poElement) {
        moBurdonObjects.add(poElement);
    }

    /**
     * Die Belastungselemente des Tages (die Liste selbst).
     */
    public List<JPOInterfaceBurdonElement> getBurdonObjects() {
        return moBurdonObjects;
    }

    /**
     * Summe der Belastungen des Tages.
     */
    public long getBurdon() {
        long llSum = 0L;
        for (JPOInterfaceBurdonElement loElement : moBurdonObjects) {
            llSum += loElement.getBurdon();
        }
        return llSum;
    }
}
