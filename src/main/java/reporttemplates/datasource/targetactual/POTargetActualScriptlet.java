/*
 * Serves a Jasper report as a scriptlet whose lifecycle hooks all do nothing; its one working
 * method turns a duration in milliseconds into an hours label ending in " Std", which report
 * expressions can call.
 */
package reporttemplates.datasource.targetactual;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import net.sf.jasperreports.engine.JRAbstractScriptlet;
import net.sf.jasperreports.engine.JRScriptletException;

public class POTargetActualScriptlet extends JRAbstractScriptlet {

    /**
     * 3,600,000 milliseconds in one hour, used as the divisor for converting durations.
     */
    private final static long HOURINMILLIS =  3600*1000;

    public POTargetActualScriptlet(){
        super();
    }

    public void afterColumnInit() throws JRScriptletException {
    }

    public void afterDetailEval() throws JRScriptletException {
    }

    public void afterGroupInit(String pstrGroupName) throws JRScriptletException {
    }

    public void afterPageInit() throws JRScriptletException {
    }

    public void afterReportInit() throws JRScriptletException {
    }

    public void beforeColumnInit() throws JRScriptletException {
    }

    public void beforeDetailEval() throws JRScriptletException {
    }

    public void beforeGroupInit(String pstrGroupName) throws JRScriptletException {
    }

    public void beforePageInit() throws JRScriptletException {
    }

    public void beforeReportInit() throws JRScriptletException {
    }

    public String createTimeAmountString(Long plTimeAmount){
        String lstrReturn = "0 Std";

        double llHours = 0.0;

        // Null, zero and negative amounts all keep the "0 Std" default. For 5,400,000 ms the
        // division gives 1.5 hours, which is formatted as "1.500 Std" with the default locale's
        // decimal separator.
        if(null != plTimeAmount && plTimeAmount > 0){
            //Umrechnen
            llHours = plTimeAmount/(double)HOURINMILLIS;

            NumberFormat loFormatter = NumberFormat.getInstance();

            // Exactly three fraction digits are forced only when the locale's formatter is a
            // DecimalFormat; any other formatter keeps its default rounding.
            if(loFormatter instanceof DecimalFormat){
                ((DecimalFormat)loFormatter).setMaximumFractionDigits(3);
                ((DecimalFormat)loFormatter).setMinimumFractionDigits(3);
           }
           lstrReturn = loFormatter.format(llHours) + " Std";
        }

        return lstrReturn;
    }
    
}
