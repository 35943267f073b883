/*
 * Builds the right-click menu for a project row: field initializers create one menu item per
 * project action, with no frame or diagram bound yet, and the constructor arranges them through
 * jbInit before running the ProjectCreatePopupMenu user exit. Each time the popup is shown for a
 * diagram, init decides whether the pass-through submenu is visible and hands the diagram to the
 * reporting action. It then runs the ProjectInitPopupMenu user exit when the diagram carries a
 * JPOGanttProject. Both user exits receive this popup, so scripts can change items after the
 * built-in layout is in place.
 */
package de.eltevio.planout.common.Visualisierung.Listeners;

import com.dlsc.djt.gantt.DjtDiagram;

import de.eltevio.planout.common.Visualisierung.Actions.ActionShowCPM;
import de.eltevio.planout.common.Visualisierung.Actions.JPOActionAddProcess;
import de.eltevio.planout.common.Visualisierung.Actions.JPOActionInsertProcess;
import de.eltevio.planout.common.Visualisierung.Actions.JPODjtActionSaveProject;
import de.eltevio.planout.common.Visualisierung.Actions.JPODjtActionTermProject;
import de.eltevio.planout.common.Visualisierung.Actions.POActionAttachProject;
import de.eltevio.planout.common.Visualisierung.Actions.POActionAttachProjectAtEnd;
import de.eltevio.planout.common.Visualisierung.Actions.POActionChangeResources;
import de.eltevio.planout.common.Visualisierung.Actions.POActionDeleteElement;
import de.eltevio.planout.common.Visualisierung.Actions.POActionDispatchProject;
import de.eltevio.planout.common.Visualisierung.Actions.POActionEditUsercomment;
import de.eltevio.planout.common.Visualisierung.Actions.POActionExport;
import de.eltevio.planout.common.Visualisierung.Actions.POActionFixProject;
import de.eltevio.planout.common.Visualisierung.Actions.POActionLockProject;
import de.eltevio.planout.common.Visualisierung.Actions.POActionMpxjExport;
import de.eltevio.planout.common.Visualisierung.Actions.POActionPass;
import de.eltevio.planout.common.Visualisierung.Actions.POActionPassStatus;
import de.eltevio.planout.common.Visualisierung.Actions.POActionPassThroughCategory;
import de.eltevio.planout.common.Visualisierung.Actions.POActionPassThroughColor;
import de.eltevio.planout.common.Visualisierung.Actions.POActionPassThroughFixed;
import de.eltevio.planout.common.Visualisierung.Actions.POActionPassThroughIDNumber;
import de.eltevio.planout.common.Visualisierung.Actions.POActionPassThroughProgress;
import de.eltevio.planout.common.Visualisierung.Actions.POActionPassThroughResponsible;
import de.eltevio.planout.common.Visualisierung.Actions.POActionPassThroughShortName;
import de.eltevio.planout.common.Visualisierung.Actions.POActionPassThroughUseCapacity;
import de.eltevio.planout.common.Visualisierung.Actions.POActionReleaseProject;
import de.eltevio.planout.common.Visualisierung.Actions.POActionShowProperties;
import de.eltevio.planout.common.Visualisierung.Actions.POActionStartProjectReporting;
import de.eltevio.planout.common.Visualisierung.Actions.POActionUnlockProject;
import de.eltevio.planout.common.Visualisierung.JPODjtDataDiagram;
import de.eltevio.planout.common.Visualisierung.JPODjtFrame;
import de.eltevio.planout.common.Visualisierung.JPOGanttProcess;
import de.eltevio.planout.common.Visualisierung.JPOGanttProject;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.dataObject.POIdentifier;
import de.eltevio.planout.common.dataObject.POStatusElement;
import de.eltevio.planout.common.gui.POCheckBoxMenuItem;
import de.eltevio.planout.common.gui.POMenuItem;
import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.planout.common.util.POMenu;
import de.eltevio.planout.python.exception.POScriptException;
import de.eltevio.planout.python.userexit.ProjectCreatePopupMenu;
import de.eltevio.planout.python.userexit.ProjectInitPopupMenu;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Kontext-Menu eines Projektes
 */
public class POProjectPopup extends POTableEntryPopup
{
  private static final Logger LOG = LoggerFactory.getLogger(POProjectPopup.class);

  /**
   * Actions here are built with a null argument, so none is tied to a frame at construction time;
   * the reporting action alone gets its diagram later, in init.
   */
  protected JMenuItem         moMenuShowCPM             = new POMenuItem(new ActionShowCPM(null));

  // moMenuPassThroughValues
  protected JMenu             moMenuPassThroughValues   = new POMenu(new POIdentifier("Projektplanung.Aktionen", "Durchreichen"),
                                                          JPOMessages.getString("m_Pass_Through_Values"));
  /**
   * Each pass-through action receives the parent POMenu as a constructor argument alongside its
   * item; the cast is needed because the field is declared as a plain JMenu.
   */
  protected JMenuItem         moMenuPassThroughColor    = new POMenuItem(new POActionPassThroughColor(null,
                                                          (POMenu) moMenuPassThroughValues));
  protected JMenuItem         moMenuPassThroughIDNumber = new POMenuItem(new POActionPassThroughIDNumber(null,
                                                          (POMenu) moMenuPassThroughValues));
  protected JMenuItem         moMenuPassThroughCategory = new POMenuItem(new POActionPassThroughCategory(null,
                                                          (POMenu) moMenuPassThroughValues));
  protected JMenuItem         moMenuPassThroughShortName    = new POMenuItem(new POActionPassThroughShortName(null,
                                                              (POMenu) moMenuPassThroughValues));
  protected JMenuItem         moMenuPassThroughFixing       = new POMenuItem(new POActionPassThroughFixed(null,
                                                              (POMenu) moMenuPassThroughValues));
  protected JMenuItem         moMenuPassThroughRespo    = new POMenuItem(new POActionPassThroughResponsible(null,
                                                          (POMenu) moMenuPassThroughValues));
  protected JMenuItem         moMenuPassThroughProgress     = new POMenuItem(new POActionPassThroughProgress(null,
                                                              (POMenu) moMenuPassThroughValues));
  protected JMenuItem         moMenuPassThroughUseCapacity  = new POMenuItem(new POActionPassThroughUseCapacity(null,
                                                              (POMenu) moMenuPassThroughValues));
  /**
   * Starts empty and is filled in jbInit with one entry per value of the status map; init never
   * toggles it directly, because hiding the parent submenu already makes it unreachable.
   */
  private   POMenu            moMenuPassThrougStatus        = new POMenu("Status");

  protected JMenuItem         moMenuScheduling          = new POMenuItem(new JPODjtActionTermProject(null));

  protected JMenuItem         moMenuAddProc             = new POMenuItem(new JPOActionAddProcess(null));
  protected JMenuItem         moMenuAttachProc          = new POMenuItem(new JPOActionInsertProcess(null));

  protected JMenuItem         moMenuSave                = new POMenuItem(new JPODjtActionSaveProject(null));

  /**
   * The POIdentifier pairs the same group key as the pass-through submenu with an entry name,
   * while the element itself is left null.
   */
  protected JMenuItem         moMenuDelete              = new POMenuItem(new POActionDeleteElement(new POIdentifier(
                                                          "Projektplanung.Aktionen", "Projekt löschen"), null));

  /**
   * The cast to JPODjtFrame picks one constructor overload for the null argument; without it a
   * call with a bare null could be ambiguous.
   */
  protected JMenuItem         moMenuProperties          = new POMenuItem(new POActionShowProperties((JPODjtFrame) null));

  protected JMenuItem         moUserComment             = new POMenuItem(new POActionEditUsercomment(null));

  protected JCheckBoxMenuItem moMenuFix                 = new POCheckBoxMenuItem(new POActionFixProject(null));

  protected JCheckBoxMenuItem moMenuDispatch            = new POCheckBoxMenuItem(new POActionDispatchProject(null));

  protected JMenuItem         moReportMenu              = new POMenuItem(new POActionStartProjectReporting());

  protected JMenuItem         moMenuRelease             = new POMenuItem(new POActionReleaseProject(null));

  protected JMenuItem         moMenuExport              = new POMenuItem(new POActionExport(null));

  protected JMenuItem         moMenuMpxjExport          = new POMenuItem(new POActionMpxjExport(null));
  
  protected JMenuItem moAttaceProject = new POMenuItem(new POActionAttachProject(null));
  protected JMenuItem moAttachProjectEnd = new POMenuItem(new POActionAttachProjectAtEnd(null));
  protected JMenuItem moChangeResource = new POMenuItem(new POActionChangeResources(null));

  protected JMenuItem         moUnlockProject           = new POMenuItem(new POActionUnlockProject((JPODjtFrame) null));

  protected JMenuItem         moLockProject             = new POMenuItem(new POActionLockProject((JPODjtFrame) null));

  public POProjectPopup()
  {
    super();
    // Field initializers have already run at this point, so every item jbInit adds exists; the
    // user exit runs after jbInit so it sees the finished menu.
    try
    {
      jbInit();

      new ProjectCreatePopupMenu(this).execute();
    }
    catch (Exception e)
    {
      // Any failure in jbInit or the script is only logged, so the popup can still be constructed
      // with a partial menu; if jbInit throws, the user exit is skipped.
      LOG.error("Unexpected error", e);
    }
  }

  @Override
  public void init(DjtDiagram diag)
  {
    // The base class initialises first, before this class adjusts visibility and binds the
    // reporting action.
    super.init(diag);

    // Wenn das Projekt Kinder hat, sollte das Menu Project durchreichen dargestellt werden. Ansonsten nicht, da es dann
    // nicht ausgeführt werden kann.
    if ((diag.getChildren() != null) && ((diag.getChildren() == null) || (diag.getChildren().length != 0)))
    {
      // Reached only when getChildren returns a non-null, non-empty array; for example, a project
      // with three child rows shows all pass-through entries, while a null or zero-length array
      // hides them.
      moMenuPassThroughValues.setVisible(true);
      moMenuPassThroughIDNumber.setVisible(true);
      moMenuPassThroughColor.setVisible(true);
      moMenuPassThroughCategory.setVisible(true);
      moMenuPassThroughShortName.setVisible(true);
      moMenuPassThroughFixing.setVisible(true);
      moMenuPassThroughRespo.setVisible(true);
      moMenuPassThroughUseCapacity.setVisible(true);
      moMenuPassThroughProgress.setVisible(true);
    }
    else
    {
      // Hiding moMenuPassThroughValues also hides the entries added straight to it in jbInit, such
      // as the status and free-field actions, because they sit inside that submenu.
      moMenuPassThroughValues.setVisible(false);
      moMenuPassThroughIDNumber.setVisible(false);
      moMenuPassThroughColor.setVisible(false);
      moMenuPassThroughCategory.setVisible(false);
      moMenuPassThroughShortName.setVisible(false);
      moMenuPassThroughFixing.setVisible(false);
      moMenuPassThroughRespo.setVisible(false);
      moMenuPassThroughProgress.setVisible(false);
      moMenuPassThroughUseCapacity.setVisible(false);
    }

    ((POActionStartProjectReporting) moReportMenu.getAction()).setSourceDiagram(diag);

    // The script hook runs on every init, but only for a JPODjtDataDiagram whose data object is a
    // JPOGanttProject; other diagrams still get the visibility and reporting updates above. Only
    // POScriptException is caught here, so other exceptions reach the caller.
    try
    {
      if ((diag instanceof JPODjtDataDiagram) && (((JPODjtDataDiagram) diag).getDataObject() instanceof JPOGanttProject))
        new ProjectInitPopupMenu((JPOGanttProject) ((JPODjtDataDiagram) diag).getDataObject(), this).execute();
    }
    catch (POScriptException ex)
    {
      LOG.error("Unexpected error", ex);
    }

  }

  /**
   * Menustruktur erzeugen
   * 
   * @throws Exception
   */
  protected void jbInit() throws Exception
  {
    // Sets the top-to-bottom order of the popup: properties and comment, the pass-through submenu,
    // then groups split by separators for fix, dispatch and release; process editing and
    // scheduling; save, report, export and delete; attaching and resources; unlock and lock.
    add(moMenuProperties);

    add(moUserComment);

    // Durchreichen
    moMenuPassThroughValues.add(moMenuPassThroughIDNumber);
    moMenuPassThroughValues.add(moMenuPassThroughColor);
    moMenuPassThroughValues.add(moMenuPassThroughCategory);
    moMenuPassThroughValues.add(moMenuPassThroughShortName);
    // Each POActionPass gets a getter and setter of JPOGanttProcess plus a localized label; the
    // pair selects which process value that entry works on, so a new passable field needs only
    // another entry here.
    moMenuPassThroughValues.add(new POActionPass(JPOGanttProcess::getLongName, JPOGanttProcess::setLongName,
                                                 JPOMessages.getString("m_Pass_Through_description")));
    moMenuPassThroughValues.add(moMenuPassThroughFixing);
    moMenuPassThroughValues.add(moMenuPassThroughUseCapacity);
    moMenuPassThroughValues.add(moMenuPassThroughRespo);
    moMenuPassThroughValues.add(moMenuPassThroughProgress);
    moMenuPassThroughValues.add(moMenuPassThrougStatus);
    // The loop adds one status action per value in the app extension's status mapping, in the
    // map's iteration order; an empty map leaves the Status submenu empty. Each value is cast to
    // POStatusElement, and a value of another type throws ClassCastException, which ends jbInit
    // early.
    for (Object key : JPOInterface.getInstance().getAppExtension().getStatusMapping().getStatusMap().values())
    {
      moMenuPassThrougStatus.add(new POActionPassStatus(null, (POStatusElement) key));
    }

    // Durchreichen von freien Feldern
    moMenuPassThroughValues.add(new POActionPass(JPOGanttProcess::getFreeField1, JPOGanttProcess::setFreeField1,
                                                 JPOMessages.getString("l_free1")));
    moMenuPassThroughValues.add(new POActionPass(JPOGanttProcess::getFreeField2, JPOGanttProcess::setFreeField2,
                                                 JPOMessages.getString("l_free2")));
    moMenuPassThroughValues.add(new POActionPass(JPOGanttProcess::getFreeField3, JPOGanttProcess::setFreeField3,
                                                 JPOMessages.getString("l_free3")));
    moMenuPassThroughValues.add(new POActionPass(JPOGanttProcess::getFreeField4, JPOGanttProcess::setFreeField4,
                                                 JPOMessages.getString("l_free4")));
    moMenuPassThroughValues.add(new POActionPass(JPOGanttProcess::getFreeField5, JPOGanttProcess::setFreeField5,
                                                 JPOMessages.getString("l_free5")));
    // Freie Felder Kategorien
    moMenuPassThroughValues.add(new POActionPass(JPOGanttProcess::getFreeCat1, JPOGanttProcess::setFreeCat1,
                                                 JPOMessages.getString("l_free1_cat")));
    moMenuPassThroughValues.add(new POActionPass(JPOGanttProcess::getFreeCat2, JPOGanttProcess::setFreeCat2,
                                                 JPOMessages.getString("l_free2_cat")));
    moMenuPassThroughValues.add(new POActionPass(JPOGanttProcess::getFreeCat3, JPOGanttProcess::setFreeCat3,
                                                 JPOMessages.getString("l_free3_cat")));
    moMenuPassThroughValues.add(new POActionPass(JPOGanttProcess::getFreeCat4, JPOGanttProcess::setFreeCat4,
                                                 JPOMessages.getString("l_free4_cat")));
    moMenuPassThroughValues.add(new POActionPass(JPOGanttProcess::getFreeCat5, JPOGanttProcess::setFreeCat5,
                                                 JPOMessages.getString("l_free5_cat")));

    // Element
    moMenuPassThroughValues.add(new POActionPass(JPOGanttProcess::getElement, JPOGanttProcess::setElement,
                                                 JPOMessages.getString("element")));

    // The submenu is attached only after all its entries are added, so it sits below the comment
    // item.
    add(moMenuPassThroughValues);

    addSeparator();
    add(moMenuFix);
    add(moMenuDispatch);
    add(moMenuRelease);

    addSeparator();
    add(moMenuAddProc);
    add(moMenuAttachProc);
    add(moMenuScheduling);
    add(moMenuShowCPM);

    addSeparator();
    add(moMenuSave);
    add(moReportMenu);
    add(moMenuExport);
    add(moMenuMpxjExport);
    add(moMenuDelete);

    addSeparator();
    add(moAttaceProject);
    add(moAttachProjectEnd);
    add(moChangeResource);
    
    addSeparator();
    add(moUnlockProject);
    add(moLockProject);
  }

}
