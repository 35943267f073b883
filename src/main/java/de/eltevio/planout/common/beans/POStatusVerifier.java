/*
 * Accepts input only if it is an integer that exists as an external status in the application's
 * status mapping; otherwise a localized error dialog is shown.
 */
package de.eltevio.planout.common.beans;

import de.eltevio.common.JOCErrorHandler;
import de.eltevio.common.util.OCInputVerifier;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.language.JPOMessages;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class POStatusVerifier extends OCInputVerifier {

  private static final Logger LOG = LoggerFactory.getLogger(POStatusVerifier.class);

  public boolean verify(String lstrInput)
  {
    int liStatus = 0;
    boolean lbOK = false;
    
    try{
      // Non-numeric, empty or null input throws NumberFormatException, which is logged and
      // rejected like an unknown status.
      liStatus = Integer.parseInt(lstrInput);
      
      lbOK = JPOInterface.getAppExt().getStatusMapping().existsStatusExternal(liStatus);
    }catch( Exception ex ){
      LOG.error(null, ex);
      lbOK = false;
    }
    
    return lbOK;
  }

  protected void showErrorMessage(JComponent poParent)
  {
    //Message anzeigen
    String lstrError = JPOMessages.getString("Eingegebener1");
    JOCErrorHandler.showMessageDialog(poParent, lstrError, JOptionPane.ERROR_MESSAGE);
  }

}
