// Testskript: ein Beschriftungsmodus mit Closure im Menü Ansicht > Beschriftung
import de.eltevio.planout.common.Visualisierung.Actions.POActionChangeFrameLabel2
import de.eltevio.planout.common.Visualisierung.Actions.POActionChangeFrameLabelConfig
import javax.swing.JMenu
import javax.swing.JRadioButtonMenuItem

def loView = (0..<userMenu.menuCount).collect { userMenu.getMenu(it) }.find { it?.text == 'Ansicht' }
def loLabel = loView.menuComponents.find { it instanceof JMenu }
loLabel.add(new JRadioButtonMenuItem(new POActionChangeFrameLabel2(userFrame,
        new POActionChangeFrameLabelConfig('Kurzname groß', (short) 9, { poTask -> poTask.shortName.toUpperCase() }))))
