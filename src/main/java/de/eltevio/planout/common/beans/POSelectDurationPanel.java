/*
 * Lets the user enter a duration as a number plus a unit: minutes, hours, work days or calendar
 * days. The panel always keeps the value internally in minutes. calculateDuration converts the
 * typed text to minutes; it runs on Enter and when the input verifier lets focus go. Changing the
 * unit in the combo converts the stored minutes back into the new unit for display. Work-day
 * conversion uses the working minutes of the process start day from the work calendar, so init
 * must supply the process first. Switching between calendar days and any other unit recomputes the
 * minutes from the process start and end dates.
 */
package de.eltevio.planout.common.beans;

import de.eltevio.common.JOCErrorHandler;
import de.eltevio.common.util.OCAction;
import de.eltevio.common.util.OCInputVerifier;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceProcess;
import de.eltevio.planout.common.dataObject.POIdentifier;
import de.eltevio.planout.common.dataObject.POWorkCalendar;
import de.eltevio.planout.common.dataObject.POWorkCalendarDay;
import de.eltevio.planout.common.exception.POExcWorkCalendarExceeded;
import de.eltevio.planout.common.gui.POIdentifiedFormattedTextField;
import de.eltevio.planout.common.gui.POPanel;
import de.eltevio.planout.common.language.JPOMessages;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.Serializable;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Date;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class POSelectDurationPanel extends POPanel implements Serializable, IPOSelectDurationPanel {

  private static final Logger LOG = LoggerFactory.getLogger(POSelectDurationPanel.class);

  protected static final String DAUER_STUNDEN = JPOMessages.getString("l_Stunden");

  protected static final String DAUER_MINUTEN = JPOMessages.getString("l_Minuten");

  protected static final String DAUER_BKT = JPOMessages.getString("l_Betriebstage");

  protected static final String DAUER_KT = JPOMessages.getString("l_Kalendertage");

  /**
   * Flags for which units the combo offers; deactivateUnits changes them and rebuilds the list.
   */
  protected boolean mb_activeMinutes = true;

  protected boolean mb_activeHours = true;

  protected boolean mb_activeBKT = true;

  protected boolean mb_activeKT = true;

  /*
   * Dauer wird immer in Minuten gehalten!
   */
  protected double mlCurDuration = 0.0;

  protected NumberFormat mo_numberFormat;

  protected int mi_textwidthpercent = 33;

  protected int mi_gap = 5;

  /**
   * Unit and type codes last seen, coded as in getDurationUnit and getDurationType;
   * jCBDTyp_actionPerformed compares against them to spot a changed selection.
   */
  protected long ml_lastDurationUnit = 0;

  protected long ml_lastDurationType = 0;

  /**
   * Minutes value before the latest change; the verifier runs the OK action only when this differs
   * from mlCurDuration or the type changed.
   */
  protected double ml_lastDuration = 0.0;

  /**
   * When false, the verifier rejects negative input.
   */
  boolean mbAllowNegative = false;

  protected String oldDauerText;

  /**
   * Keeps the text field disabled even while the panel itself is enabled; see setEnabled.
   */
  boolean mbDisableInput = false;

  /*
   * Solange die Dauer extern gesetzt wird, wird sie nicht aus dem Eingabefeld neu berechnet.
   */
  private boolean mbPreserveExternalDuration = false;

  POIdentifiedFormattedTextField tGesamtdauer = null;

  GridBagLayout moGridLayout = new GridBagLayout();

  JComboBox jCBDTyp = new JComboBox();

  /**
   * Fetched once at construction; supplies day lengths for work days and the duration between
   * process dates.
   */
  POWorkCalendar moWorkCalendar = JPOInterface.getAppExt().getWorkCalendar();

  /**
   * Its dates drive work-day and calendar-day conversions; only init sets it, so it stays null
   * until then.
   */
  JPOInterfaceProcess moProces = null;

  public POSelectDurationPanel(boolean pbAllowNegative) {
    this(null, pbAllowNegative);
  }

  public POSelectDurationPanel(POIdentifier poIdent, boolean pbAllowNegative) {
    super(poIdent);
    // Displayed values use the default locale with at most two fraction digits; errors while
    // building the components are only logged.
    mo_numberFormat = NumberFormat.getInstance();
    mo_numberFormat.setMaximumFractionDigits(2);
    mbAllowNegative = pbAllowNegative;

    try {
      jbInit();
    }
    catch (Exception e) {
      LOG.error("Unexpected error", e); //$NON-NLS-1$
    }
  }

  public POSelectDurationPanel(boolean pbAllowNegative, boolean pbDisableInput) {
    // The disable-input flag is applied after the base constructor, and setEnabled then gives the
    // text field its final state.
    this(pbAllowNegative);
    mbDisableInput = pbDisableInput;
    setEnabled(true);
  }

  public POSelectDurationPanel(POIdentifier poIdent, boolean pbAllowNegative, boolean pbDisableInput) {
    this(poIdent, pbAllowNegative);
    mbDisableInput = pbDisableInput;
    setEnabled(true);
  }

  private void jbInit() throws Exception {
    tGesamtdauer = new POIdentifiedFormattedTextField(moIdentifier, mo_numberFormat);
    tGesamtdauer.setColumns(5);

    tGesamtdauer.setText("0.0");

    tGesamtdauer.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        tGesamtdauer_keyPressed(e);
      }
    });
    tGesamtdauer.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent e) {
        tGesamtdauer_focusLost(e);
      }
    });
    // The listener is attached before updateDisplayedUnits fills the combo, so item changes made
    // while filling also reach jCBDTyp_actionPerformed.
    mlCurDuration = 0.0;    jCBDTyp.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jCBDTyp_actionPerformed(e);
      }
    });

    this.setLayout(moGridLayout);


    this.add(tGesamtdauer,
             new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                    new Insets(0, 0, 0, 0), 0, 0));
    this.add(jCBDTyp,
             new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0,
                0), 0, 0));

    //Damit wir vorhandene Einheiten sehen
    updateDisplayedUnits();

    // The verifier validates on focus loss and then converts the text to minutes.
    tGesamtdauer.setInputVerifier(new PODurationSelectionVerifier());

  }

  /**
   * Rebuilds the combo items in a fixed order (minutes, hours, work days, calendar days) and tries
   * to restore the previous selection.
   */
  protected void updateDisplayedUnits() {
    Object loLastSelect = jCBDTyp.getSelectedItem();

    jCBDTyp.removeAllItems();
    if (mb_activeMinutes) {
      jCBDTyp.addItem(DAUER_MINUTEN);
    } // endif
    if (mb_activeHours) {
      jCBDTyp.addItem(DAUER_STUNDEN);
    } // endif
    if (mb_activeBKT) {
      jCBDTyp.addItem(DAUER_BKT);
    } // endif
    if (mb_activeKT) {
      jCBDTyp.addItem(DAUER_KT);
    }


    jCBDTyp.setSelectedItem(loLastSelect);
    // With a single unit there is nothing to choose, so the combo is disabled.
    if (jCBDTyp.getModel().getSize() == 1) {
      jCBDTyp.setEnabled(false);
    }
  }


  /**
   * Despite the name, the arguments are show flags: true keeps that unit in the combo.
   */
  public void deactivateUnits(boolean pb_showMinutes, boolean pb_showHours, boolean pb_showBKT, boolean pb_showKT) {

    mb_activeMinutes = pb_showMinutes;
    mb_activeHours = pb_showHours;
    mb_activeBKT = pb_showBKT;
    mb_activeKT = pb_showKT;

    updateDisplayedUnits();
  }

  // Prozeduren für den normalen Gebrauch...
  public void init(int pi_durationType, int pi_durationUnit, long pl_duration, JPOInterfaceProcess poProc) {

    // Loads stored minutes and shows them in the unit given by the codes: type 1 means calendar
    // days whatever the unit; otherwise unit 0 is minutes, 1 hours and 2 work days. For example,
    // type 1 with 2880 minutes shows 2, and type 0, unit 1 with 90 shows 1.5. The process and the
    // type are set before the unit is selected because selecting fires the combo listener, which
    // may convert work days and compares the type. The unit is recorded as the last one before it
    // is selected, so the listener keeps the loaded minutes instead of recomputing them from the
    // process dates as a change to or from calendar days does.
    moProces = poProc;
    float dauer = 0;
    ml_lastDurationType = pi_durationType;
    ml_lastDurationUnit = pi_durationUnit;
    mlCurDuration = (double) pl_duration;
    ml_lastDuration = (double) pl_duration;

    String ls_typ = DAUER_STUNDEN;
    // Type 1 wins over the unit code, at 1440 minutes per calendar day.
    if (pi_durationType == 1) {
      dauer = (float) pl_duration / (float) (24 * 60);
      ls_typ = DAUER_KT;
    }
    else {

      switch (pi_durationUnit) {
        case 0:
          ls_typ = DAUER_MINUTEN;
          dauer = pl_duration;
          break;
        case 1:
          ls_typ = DAUER_STUNDEN;
          dauer = (float) pl_duration / (float) 60;

          break;
        case 2:
          ls_typ = DAUER_BKT;
          dauer = calcWorkDays(pl_duration);
          break;
        default:
          break;
      }
    }

    tGesamtdauer.setText(mo_numberFormat.format(dauer));
    lastType = ls_typ;
    jCBDTyp.setSelectedItem(ls_typ);
  }

  /**
   * Divides minutes by the working minutes of the process start day; for example, 960 minutes with
   * a 480-minute day gives 2. A day with no working time gives 0, and any exception, including a
   * missing process, gives 1.
   */
  private float calcWorkDays(long plDuration) {
    long llWorkTime;
    try {
      POWorkCalendarDay loDay = moWorkCalendar.getDayObject(new Date(moProces.getStartDate()));
      llWorkTime = loDay.getTimeAfter(loDay.getIntervalFrom().getTime()) / 1000 / 60;
      if (llWorkTime == 0) {
        return 0;
      }
    }
    catch (Exception ex) {
      LOG.error("Unexpected error", ex); //$NON-NLS-1$
      return 1;
    }
    return (float) plDuration / (float) llWorkTime;
  }

  /**
   * Erlaubt die Vorbelegung der Eingabe mit einem festen Text.
   */
  public void setText(String ps_text) {
    tGesamtdauer.setText(ps_text);
  }

  public String getText() {
    return tGesamtdauer.getText();
  }

  /**
   * Maps the selected label to a unit code: work days and calendar days both give 2, hours 1,
   * minutes 0, any other label 1. Only getDurationType tells calendar days apart.
   */
  public int getDurationUnit() {
    String ls_typ = (String) jCBDTyp.getSelectedItem();
    // Defaultmässig unsere Einheit.

    if (ls_typ.equals(DAUER_KT) || ls_typ.equals(DAUER_BKT)) {
      return 2;
    }
    else {
      if (ls_typ.equals(DAUER_STUNDEN)) {
        return 1;
      }
      else {
        if (ls_typ.equals(DAUER_MINUTEN)) {
          return 0;
        }
        else {
          return 1;
        }
      }
    }
  }

  /**
   * Compares by reference, so it returns 1 only when the selected item is the DAUER_KT string
   * object itself, as it is for items the combo was filled with; anything else gives 0.
   */
  public int getDurationType() {
    String ls_typ = (String) jCBDTyp.getSelectedItem();
    // Defaultmässig unsere Einheit.
    if (ls_typ == DAUER_KT) {
      return 1;
    }
    else {
      return 0;
    }
  }

  /**
   * Liefert immer die Dauer in Minuten zurück.
   */

  public double getDuration() {
    // Reflects the last conversion only; text typed but not yet confirmed by Enter or the verifier
    // is not included.
    return mlCurDuration;

  }

  /**
   * Stores minutes and redisplays them in the selected unit without running the verifier or the OK
   * action; the previous value moves to ml_lastDuration.
   */
  public void setDuration(double pl_duration) {

    ml_lastDuration = mlCurDuration;
    mlCurDuration = pl_duration;
    showDuration(mlCurDuration);
  }

  /**
   * Like setDuration, but then runs the verifier so the OK action can fire. The flag stops
   * calculateDuration from re-parsing the rounded text: 100 minutes shown as 0.07 calendar days
   * would come back as 101. finally clears the flag even if the verifier throws.
   */
  @Override
  public void setAndValidateDuration(double plDuration, boolean pbWithUI) {

    ml_lastDuration = mlCurDuration;
    mlCurDuration = plDuration;
    mbPreserveExternalDuration = true;
    try {
      showDuration(plDuration);

      if (tGesamtdauer.getInputVerifier() instanceof OCInputVerifier) {
        ((OCInputVerifier) tGesamtdauer.getInputVerifier()).shouldYieldFocus(tGesamtdauer, pbWithUI);
      }
    } finally {
      mbPreserveExternalDuration = false;
    }
  }

  /**
   * Shows minutes in the selected unit: divided by 60 for hours, by 1440 for calendar days,
   * through calcWorkDays for work days; an unknown label shows 0. A selected item must exist.
   */
  private void showDuration(double plDuration) {
    String ls_typ = jCBDTyp.getSelectedItem().toString();
    double ld_dauer = 0;
    if (ls_typ.equals(DAUER_MINUTEN)) {
      ld_dauer = plDuration;
    }
    else {
      if (ls_typ.equals(DAUER_STUNDEN)) {
        ld_dauer = plDuration / 60;
      }
      else {
        if (ls_typ.equals(DAUER_BKT)) {
          ld_dauer = calcWorkDays( (long) plDuration);
        }
        else {
          if (ls_typ.equals(DAUER_KT)) {
            ld_dauer = plDuration / 60 / 24;
          }
        }
      }

    }

    this.tGesamtdauer.setText(mo_numberFormat.format(ld_dauer));

  }

  private String lastType = null;

  /**
   * Runs on every combo action, including programmatic selections. The stored minutes are kept and
   * only redisplayed in the new unit, except across the calendar-day boundary, where the process
   * dates recompute them first.
   */
  void jCBDTyp_actionPerformed(ActionEvent e) {
    // Bei Änderung mlCurDuration umrechnen gemäss Einheit !
    Object selected = jCBDTyp.getSelectedItem();
    // Clearing the combo in updateDisplayedUnits leaves no selection, so there is nothing to
    // convert.
    if( selected == null )
    {
      return;
    }
    
    String newType = selected.toString();
    String oldType = lastType;

    // Beim Wechsel zwischen Kalendertagen und einer anderen Einheit die Dauer neu berechnen
    if (oldType != null && !oldType.equals(newType)) {

      boolean oldWasKT = DAUER_KT.equals(oldType);
      boolean newIsKT = DAUER_KT.equals(newType);

      // Minutes to hours, for instance, keeps the value; only leaving or entering calendar days
      // triggers recomputation.
      if (oldWasKT != newIsKT) {
        onDurationTypeChangedBetweenKTAndOther(oldType, newType);
      }
    }
    // Remembered before the redisplay so the next event compares against this selection.
    lastType = newType;

    showDuration(mlCurDuration);

    // WurdeType im Kombifeld geändert ?
    long ll_newDurationType = this.getDurationType();
    // eine neuer Type ?
    if (ml_lastDurationType != ll_newDurationType) {
      // Input überprüfen
      if (tGesamtdauer.getInputVerifier() instanceof OCInputVerifier) {
        ((OCInputVerifier) tGesamtdauer.getInputVerifier()).shouldYieldFocus(tGesamtdauer, false);
      } // endif
        // speichern der neuen duration Type
      ml_lastDurationType = ll_newDurationType;
    }

    // WurdeEinheit im Kombifeld geändert ?
    long ll_newDurationUnit = this.getDurationUnit();
    // The unit code is only recorded; no conversion or verification follows from it.
    if (ml_lastDurationUnit != ll_newDurationUnit) {
      // speichern der neuen duration Unit
      ml_lastDurationUnit = ll_newDurationUnit;
    }

  }

  /**
   * Replaces the minutes with the calendar duration between process start and end. It passes 0
   * when leaving calendar days and 1 when entering them, matching getDurationType's codes. If the
   * calendar range is exceeded, the old minutes stay and the error is logged.
   */
  protected void onDurationTypeChangedBetweenKTAndOther(String oldType, String newType) {

    try {
      // Dauer aus Start- und Endezeit des Prozesses im neuen Typ berechnen
      if (DAUER_KT.equals(oldType)) {
        mlCurDuration = moWorkCalendar.calcDuration(
            moProces.getStartDate(), moProces.getEndDate(),
            0);
      }
      else {
        mlCurDuration = moWorkCalendar.calcDuration(
            moProces.getStartDate(), moProces.getEndDate(),
            1);
      }
    }
    catch (POExcWorkCalendarExceeded ex) {
      LOG.error("Unexpected error", ex); //$NON-NLS-1$
    }

  }


  /**
   * The combo follows the panel, but the text field is enabled only if input is not disabled;
   * setEnabled(true) with mbDisableInput true leaves the field disabled.
   */
  public void setEnabled(boolean bEnabled) {
    super.setEnabled(bEnabled);
    this.jCBDTyp.setEnabled(bEnabled);
    this.tGesamtdauer.setEnabled(bEnabled & !mbDisableInput);
  }

  /**
   * Editierbare Duration ein oder ausschalten
   *
   */
 public void enableInput(boolean pbEnable) {
    // The flag is stored so a later setEnabled(true) keeps the field in the state chosen here.
    mbDisableInput = !pbEnable;
    tGesamtdauer.setEnabled(pbEnable);
 }

  /**
   * Parses the field in the current unit and stores whole minutes in mlCurDuration, saving the old
   * value in ml_lastDuration. Unparsable text or no selection leaves both unchanged.
   */
  protected void calculateDuration() {

    // Wenn wir uns gerade extern gesetzt haben, können wir hier zurückkehren.
    if (mbPreserveExternalDuration) {
      return;
    }

    if (jCBDTyp.getSelectedItem() == null) {
      return;
    }


    String ls_typ = jCBDTyp.getSelectedItem().toString();
    // Defaultmässig unsere Einheit.
    float ld_dauer = 0;
    double value;
    try {
        value = mo_numberFormat.parse(tGesamtdauer.getText()).doubleValue();
        double fraction = value - Math.floor(value);
        // The two-decimal display turns thirds into .33 or .67; snapping restores exact thirds, so
        // 0.33 calendar days gives 480 minutes instead of 475.
        if (Math.abs(fraction - 0.33) < 0.001) value = Math.floor(value) + (1.0 / 3.0);
        else if (Math.abs(fraction - 0.67) < 0.001) value = Math.floor(value) + (2.0 / 3.0);
    } catch (ParseException pe) {
        return;
    }
    ld_dauer= (float)value;

    ml_lastDuration = this.mlCurDuration;

    if (ls_typ.equals(DAUER_MINUTEN)) {
      mlCurDuration = Math.round(ld_dauer); // wenn kaufmänisch runden reicht dann brauchen wird keine NumberFormat...
    }
    else {
      if (ls_typ.equals(DAUER_STUNDEN)) {
        mlCurDuration = Math.round(ld_dauer * 60);
      }
      else {
        if (ls_typ.equals(DAUER_BKT)) {
          try {
            // Proc hat ja eine Startzeit, und wir nehmen den Tag, an dem sie startet.
            POWorkCalendarDay loDay = moWorkCalendar.getDayObject(new Date(moProces.getStartDate()));

            // Stundenumrechnung und x Betriebstage bestimmen
            long llWorkTime = loDay.getTimeAfter(loDay.getIntervalFrom().getTime()) / 1000 / 60;

            // Work days scale by the start day's working minutes; 1.5 with a 480-minute day gives
            // 720.
            mlCurDuration = Math.round(ld_dauer * llWorkTime);
          }
          catch (Exception ex) {
            LOG.error("Unexpected error", ex); //$NON-NLS-1$
            // On any exception, including a missing process, the result is 480 minutes whatever
            // was entered.
            mlCurDuration = (float) (8 * 60); // Default
          }
        }
        else {
          if (ls_typ.equals(DAUER_KT)) {
            mlCurDuration = Math.round(ld_dauer * 60 * 24);
          }
        }
      }
    }
  }


  /**
   * The result of getDuration is discarded, so this handler changes nothing; the verifier does the
   * validation and conversion on focus loss.
   */
  void tGesamtdauer_focusLost(FocusEvent e) {
    // Gültigkeit im Input Verifier!
    getDuration();
  }


  /**
   * Enter runs the verifier as leaving the field does, without showing its message: valid text is
   * converted to minutes and a change runs the OK action, so leaving the field afterwards finds
   * nothing left to report.
   */
  void tGesamtdauer_keyPressed(KeyEvent e) {

    if (e.getKeyChar() == KeyEvent.VK_ENTER) {
      // Verarbeiten
      ((OCInputVerifier) tGesamtdauer.getInputVerifier()).shouldYieldFocus(tGesamtdauer, false);
    } // endif

  }

  /**
   * Validates the field on focus transfer and, on success, converts the text to minutes before
   * running the OK action.
   */
  private class PODurationSelectionVerifier extends OCInputVerifier {

    public PODurationSelectionVerifier() {
      super();
    }

    public boolean shouldYieldFocus(JComponent poInput, boolean pbUserInteraction) {

      // Die Aktion erst nach der Neuberechnung der Dauer ausführen
      OCAction loAction = moActionVerifyOK;
      // Hiding the action from the base class keeps it from running on the old duration; it is
      // restored right after.
      moActionVerifyOK = null;
      boolean lbResult = super.shouldYieldFocus(poInput, pbUserInteraction);
      moActionVerifyOK = loAction;

      if (lbResult) {
        calculateDuration();

        if (moActionVerifyOK != null) {
          // The action fires only on a real change; confirming the same 90 minutes with the same
          // type again does nothing. Its exceptions are logged and do not block the focus change.
          if (ml_lastDuration != mlCurDuration || ml_lastDurationType != getDurationType()) {
            try {
              moActionVerifyOK.executeAction();
            }
            catch (Exception ex) {
              LOG.error("Unexpected error", ex); //$NON-NLS-1$
            }
          } // endif
        }
        return true;
      }
      else {
        // Error
        return false;
      }
    }

    /**
     * Accepts text that the default-locale NumberFormat can parse. Null or empty text fails, and
     * so does a negative value unless the constructor allowed negatives; parse errors are logged
     * and fail.
     */
    protected boolean verify(String pstrDuration) {

      boolean lbOK = false;
      double ldNewValue = 0.0D;

      if (null == pstrDuration || "".equals(pstrDuration)) {
        lbOK = false;
      }
      else {
        try{
          NumberFormat numberFormat = NumberFormat.getInstance();
          ldNewValue = numberFormat.parse(pstrDuration).doubleValue();
          if (!mbAllowNegative && ldNewValue < 0L )
            lbOK = false;
          else
            lbOK = true;
        } catch (Exception ex) {
          LOG.error(null, ex); //$NON-NLS-1$
          lbOK = false;
        }
      }
      return lbOK;
    }

    protected void showErrorMessage(JComponent poParent) {

      String lstrError = JPOMessages.getString("Eingegebener_Bedarf");
      JOCErrorHandler.showMessageDialog(poParent, lstrError, JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Returns the field's verifier, or null if it is not an OCInputVerifier.
   */
  public OCInputVerifier getDataInputVerifier() {
    if (this.tGesamtdauer.getInputVerifier() instanceof OCInputVerifier) {
      return (OCInputVerifier) tGesamtdauer.getInputVerifier();
    }

    return null;
  }

  /**
   * Focus, focus listeners and column width all go to the text field rather than the panel.
   */
  public void requestFocus() {
    tGesamtdauer.requestFocus();
  }

  public synchronized void addDataFocusListener(FocusListener l) {
    tGesamtdauer.addFocusListener(l);
  }

  public void setDataColumns(int piColumns) {

    tGesamtdauer.setColumns(piColumns);
  }

}
