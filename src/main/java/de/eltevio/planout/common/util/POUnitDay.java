package de.eltevio.planout.common.util;

/**
 * Ein einzelner Tag als Zeitraum.
 */
public class POUnitDay extends POTimeUnit {

    private static final long serialVersionUID = 1L;

    private final long mlDay;

    /**
     * @param plDaySince1970 der Tag (Millisekunden seit 1970 / 86.400.000)
     */
    public POUnitDay(long plDaySince1970) {
        mlDay = plDaySince1970;
    }

    @Override
    public long getFirstDay() {
        return mlDay;
    }

    @Override
    public long getLastDay() {
        return mlDay;
    }
}
