/*
 * Serializable holder of one report's short description for the clients' report lists. The public
 * fields are written directly, and the getters only read them back. By default the texts are empty
 * and the report is listed, is not a context report and may not run on a view.
 */
package de.eltevio.planout.common.reporter;

import java.io.Serializable;

/**
 * Kurzinfo eines Reports; der Reportmanager füllt die Felder aus dem Reportkopf.
 */
public class POReportShortInfo_impl implements POReportShortInfo, Serializable {

    private static final long serialVersionUID = 1L;

    public String mstrReportIdentifier = "";
    public String mstrReportName = "";
    public String mstrDescription = "";
    public String mstrStartPoint = "";
    public boolean mbIsContextReport = false;
    public boolean mbIsListedReport = true;
    public boolean mbAllowExecuteOnView = false;

    @Override
    public String getIdentifier() {
        return mstrReportIdentifier;
    }

    @Override
    public String getReportName() {
        return mstrReportName;
    }

    public void setReportName(String pstrReportName) {
        mstrReportName = pstrReportName;
    }

    @Override
    public String getDescription() {
        return mstrDescription;
    }

    @Override
    public String getStartPoint() {
        return mstrStartPoint;
    }

    @Override
    public boolean isContextReport() {
        return mbIsContextReport;
    }

    @Override
    public boolean isListedReport() {
        return mbIsListedReport;
    }

    @Override
    public boolean isAllowExecuteOnView() {
        return mbAllowExecuteOnView;
    }

    @Override
    public String toString() {
        // Lists and combo boxes that render entries through toString show the display name, not
        // the identifier.
        return mstrReportName;
    }
}
