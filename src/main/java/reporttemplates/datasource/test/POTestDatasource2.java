/*
 * Supplies a Jasper report with three test rows per pass and answers every field with the same
 * snoopValue; properties are ignored.
 */
package reporttemplates.datasource.test;

import de.eltevio.planout.poServer.report.jasper.data.interfaces.POReportDataSource;

import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

/**
 * Jasper data source
 */
public class POTestDatasource2 implements POReportDataSource{

    /**
     * Rows handed out in the current pass; next() resets it to 0 when a pass ends.
     */
    int count = 0;
    String snoopValue;

    public POTestDatasource2(JRDataSource poDataSource) {
        // The given data source is ignored
    }

    /* (non-Javadoc)
     * @see de.eltevio.planout.poServer.report.jasper.data.interfaces.POReportDataSource#setProperties(java.util.Map)
     */
    @Override
    public void setProperties(Map<String, Object> poProper) {
        // Void
    }

    /* (non-Javadoc)
     * @see net.sf.jasperreports.engine.JRDataSource#getFieldValue(net.sf.jasperreports.engine.JRField)
     */
    public Object getFieldValue(JRField field) throws JRException {
        // The field name is not checked, and the value stays null unless something assigns
        // snoopValue.
        return snoopValue;
    }

    /* (non-Javadoc)
     * @see net.sf.jasperreports.engine.JRDataSource#next()
     */
    public boolean next() throws JRException {
        // Pre-increment gives true on calls one to three; the fourth call returns false and resets
        // count to 0, so the following call starts another pass of three rows.
        if(++count <= 3){
            return true;
        }else{
            count = 0;
            return false;
        }
    }

}
