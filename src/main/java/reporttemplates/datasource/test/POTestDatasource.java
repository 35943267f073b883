/*
 * Supplies a Jasper report with three test rows, answering every field with the current row number
 * as text, so all fields read "1", then "2", then "3"; properties are ignored.
 */
package reporttemplates.datasource.test;

import de.eltevio.planout.poServer.report.jasper.data.interfaces.POReportDataSource;

import java.util.Map;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

/**
 * Jasper data source
 */
public class POTestDatasource implements POReportDataSource{

    public POTestDatasource() {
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
        // The field is not consulted; the value is whatever count the last next() call left.
        return String.valueOf(count);
    }

    int count = 0;
    /* (non-Javadoc)
     * @see net.sf.jasperreports.engine.JRDataSource#next()
     */
    public boolean next() throws JRException {
        // Pre-increment makes calls one to three return true and the fourth false; count is never
        // reset, so every later call also returns false.
        return ++count <= 3;
    }

}
