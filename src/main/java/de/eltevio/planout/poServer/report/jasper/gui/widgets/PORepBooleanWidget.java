/*
 * Report parameter widget with a headline above a checkbox. setValues configures it from
 * header-file entries, and getValues puts the checkbox state as a Boolean under the report key.
 * getValuesMapForReInit writes the current state with the same keys, so the map can be fed back
 * into setValues.
 */
package de.eltevio.planout.poServer.report.jasper.gui.widgets;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Locale;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Widget für einen Ja/Nein-Parameter: Überschrift und eine Checkbox. Werte der Kopfdatei:
 * reportKey (Parametername), defaultValue (true/false), headLine, label (Text der Checkbox).
 */
public class PORepBooleanWidget extends JPanel implements POReportingWidgets {

    private static final String DEFAULTVALUE = "defaultValue";
    private static final String REPORTKEY = "reportKey";
    private static final String HEADLINE = "headLine";
    private static final String LABELBOX = "label";

    private final JLabel moHeadLine = new JLabel();
    private final JCheckBox moCheckBox = new JCheckBox();
    /**
     * Parameter name used while the header gives no non-empty reportKey.
     */
    private String mstrReportKey = "value";

    public PORepBooleanWidget() {
        setLayout(new GridBagLayout());
        GridBagConstraints loConstraints = new GridBagConstraints();
        loConstraints.insets = new Insets(5, 5, 5, 5);
        loConstraints.gridx = 0;
        loConstraints.gridy = 0;
        // The headline font is the default label font two points larger.
        moHeadLine.setFont(new JLabel().getFont().deriveFont(new JLabel().getFont().getSize2D() + 2f));
        add(moHeadLine, loConstraints);
        loConstraints.gridy++;
        loConstraints.fill = GridBagConstraints.HORIZONTAL;
        loConstraints.weightx = 1;
        add(moCheckBox, loConstraints);
    }

    @Override
    public void getValues(Map<String, Object> poReturnMap) {
        poReturnMap.put(mstrReportKey, Boolean.valueOf(moCheckBox.isSelected()));
    }

    @Override
    public void setValues(Map<String, String> poValueMap) {
        // An empty reportKey is ignored and the previous key is kept.
        if (poValueMap.containsKey(REPORTKEY) && poValueMap.get(REPORTKEY).length() > 0) {
            mstrReportKey = poValueMap.get(REPORTKEY);
        }
        if (poValueMap.containsKey(DEFAULTVALUE)) {
            // Only "true" in any letter case, with blanks around it, selects the box: " TRUE "
            // selects it, "yes" clears it.
            moCheckBox.setSelected("true".equals(poValueMap.get(DEFAULTVALUE).trim().toLowerCase(Locale.ENGLISH)));
        }
        if (poValueMap.containsKey(HEADLINE)) {
            moHeadLine.setText(poValueMap.get(HEADLINE));
        }
        if (poValueMap.containsKey(LABELBOX)) {
            moCheckBox.setText(poValueMap.get(LABELBOX));
        }
    }

    @Override
    public void getValuesMapForReInit(Map<String, String> poReturnMap) {
        poReturnMap.put(REPORTKEY, mstrReportKey);
        // The current checkbox state is saved as the default, so re-initialising restores the
        // user's choice rather than the header's original default.
        poReturnMap.put(DEFAULTVALUE, String.valueOf(moCheckBox.isSelected()));
        poReturnMap.put(HEADLINE, moHeadLine.getText());
        poReturnMap.put(LABELBOX, moCheckBox.getText());
    }
}
