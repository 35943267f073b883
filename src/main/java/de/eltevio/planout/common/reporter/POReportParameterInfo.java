package de.eltevio.planout.common.reporter;

import de.eltevio.planout.poServer.report.jasper.parse.POReportHeaderObject;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Beschreibung eines Reports aus seiner Kopfdatei: der Kopf, die Parameter, die seine Datenquelle
 * liest, und die Widgets, mit denen ein Client sie abfragt.
 */
public class POReportParameterInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private POReportHeaderObject moHeader = null;
    private final List<POParameter> moParameters = new ArrayList<>();
    private final List<POWidget> moWidgets = new ArrayList<>();

    public POReportHeaderObject getHeader() {
        return moHeader;
    }

    public void setHeader(POReportHeaderObject poHeader) {
        moHeader = poHeader;
    }

    public boolean hasHeader() {
        return null != moHeader;
    }

    /**
     * Die Parameter in der Reihenfolge der Kopfdatei (die Liste selbst).
     */
    public List<POParameter> getParameters() {
        return moParameters;
    }

    /**
     * Die Widgets in der Reihenfolge der Kopfdatei (die Liste selbst).
     */
    public List<POWidget> getWidgets() {
        return moWidgets;
    }

    /**
     * Die Vorgabewerte aller Parameter, die einen haben, als Werte ihrer Klasse (Name → Wert);
     * eine neue, veränderbare Map, wie sie createReport als Parameter nimmt.
     */
    public Map<String, Object> getDefaultValues() throws ParseException {
        Map<String, Object> loValues = new HashMap<>();
        for (POParameter loParam : moParameters) {
            if (null != loParam.mstrDefault) {
                loValues.put(loParam.mstrName, loParam.getDefaultValue());
            }
        }
        return loValues;
    }

    /**
     * Ein Parameter des Reports: Name, Klasse des Werts, Vorgabe (als Text) und Beschreibung.
     */
    public static class POParameter implements Serializable {

        private static final long serialVersionUID = 1L;

        public String mstrName;
        public String mstrClassName = "java.lang.String";
        public String mstrDefault;
        public String mstrDescription;

        /**
         * Die Vorgabe als Wert der Parameterklasse (Integer, Long, Boolean, Double, java.util.Date
         * als dd.MM.yyyy, sonst der Text); null ohne Vorgabe.
         */
        public Object getDefaultValue() throws ParseException {
            if (null == mstrDefault) {
                return null;
            }
            switch (mstrClassName) {
                case "java.lang.Integer":
                    return Integer.valueOf(mstrDefault.trim());
                case "java.lang.Long":
                    return Long.valueOf(mstrDefault.trim());
                case "java.lang.Boolean":
                    return Boolean.valueOf(mstrDefault.trim());
                case "java.lang.Double":
                    return Double.valueOf(mstrDefault.trim());
                case "java.util.Date":
                    return new SimpleDateFormat("dd.MM.yyyy").parse(mstrDefault.trim());
                default:
                    return mstrDefault;
            }
        }

        @Override
        public String toString() {
            return mstrName + " (" + mstrClassName + ")";
        }
    }

    /**
     * Ein Widget (POReportingWidgets) mit den Werten, die ihm der Client über setValues gibt.
     */
    public static class POWidget implements Serializable {

        private static final long serialVersionUID = 1L;

        public String mstrClassName;
        public final Map<String, String> moValues = new LinkedHashMap<>();
    }
}
