/*
 * Shows a Swing panel with an enlarged headline above a combo box that lists the values already
 * present for the database lookup on T_RES and FREE3_CAT. All values are built once, in the
 * constructor. The report framework then reads and writes the combo selection through maps under
 * the shared key RES_CAT_3.
 */
package reporttemplates.datasource.weekplan;

import de.eltevio.planout.common.DB.JPOGetDBInterface;
import de.eltevio.planout.poServer.report.jasper.gui.widgets.PORepBooleanWidget;
import de.eltevio.planout.poServer.report.jasper.gui.widgets.POReportingWidgets;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PORepResourceFreeCat3Widget extends JPanel implements POReportingWidgets {
  private static final Logger	LOG	=	LoggerFactory.getLogger(PORepBooleanWidget.class);

  private JLabel moHeadLine = new JLabel();
  private JComboBox moCombo = null;

  private static final String DEFAULTVALUE = "defaultValue";
  private static final String REPORTKEY = "reportKey";
  private static final String HEADLINE = "headLine";
  private static final String LABELBOX = "label";

  public PORepResourceFreeCat3Widget() {
	initGUI();
  }

  private void initGUI() {
	// One-element placeholder list, kept if the database lookup throws, so the combo box is still
	// built.
	Object[]	vals	=	new String[]{""};
		
	try {
		vals	=	JPOGetDBInterface.getDBInstance().getExistentValues(new String[]{"T_RES", "FREE3_CAT", null}).toArray();
		} catch (Exception e) { LOG.error("Unexpected error", e); }

		
	moCombo	=	new JComboBox(vals);
	
    setLayout(new GridBagLayout());
    GridBagConstraints loConstraints = new GridBagConstraints();
    loConstraints.insets = new Insets(5, 5, 5, 5);
    loConstraints.gridx = 0;
    loConstraints.gridy = 0;
    // Makes the headline two points larger than a default label's font.
    moHeadLine.setFont(new JLabel().getFont().deriveFont(new JLabel().getFont().getSize2D() + 2f));
    moHeadLine.setText("Freie Kategorie 3");
    add(moHeadLine, loConstraints);

    // Puts the combo one row below the headline, stretched to the panel width.
    loConstraints.gridy++;
    loConstraints.fill = GridBagConstraints.HORIZONTAL;
    loConstraints.weightx = 1;
    add(moCombo, loConstraints);
  }
  
  @Override
  public void getValues(Map<String, Object> poReturnMap) {
    // Stores the selected item object itself, not its string form.
    poReturnMap.put("RES_CAT_3", moCombo.getSelectedItem());    
  }

  @Override
  public void setValues(Map<String, String> poValueMap) {
    // Leaves the selection unchanged when the key is absent. A value that is not in the list is
    // ignored by a non-editable combo.
    if (poValueMap.containsKey("RES_CAT_3"))
      moCombo.setSelectedItem(poValueMap.get("RES_CAT_3"));
  }

  @Override
  public void getValuesMapForReInit(Map<String, String> poReturnMap) {
    poReturnMap.put(HEADLINE, moHeadLine.getText());
    // String.valueOf turns a missing selection into the text "null".
    poReturnMap.put(LABELBOX, String.valueOf(moCombo.getSelectedItem()));
    poReturnMap.put(REPORTKEY, "RES_CAT_3");
  }
}
