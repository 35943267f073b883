/*
 * Builds the menu bar of the project overview by reusing the base sheet menu and pruning it. The
 * constructors only forward to the base class, and the overridden create methods are hooks that
 * edit what the base class builds: entries are removed from the file and view menus, and the
 * insert menu is replaced by one whose actions are bound to this frame. executeUserExit lets a
 * script adjust the menu for the given frame.
 */
package de.eltevio.planout.common.Visualisierung.Listeners;

import de.eltevio.planout.common.Visualisierung.Actions.JPOActionAddProcess;
import de.eltevio.planout.common.Visualisierung.Actions.JPOActionInsertProcess;
import de.eltevio.planout.common.Visualisierung.Actions.POActionAttachProject;
import de.eltevio.planout.common.Visualisierung.Actions.POActionAttachProjectAtEnd;
import de.eltevio.planout.common.Visualisierung.Actions.POActionCreateRelation;
import de.eltevio.planout.common.Visualisierung.Actions.POActionInsertResourceSplit;
import de.eltevio.planout.common.Visualisierung.JPODjtFrame;
import de.eltevio.planout.common.dataObject.POIdentifier;
import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.planout.common.util.POBarMenu;
import de.eltevio.planout.po2.dispatcher.PO2DispExportWB;
import de.eltevio.planout.po2.dispatcher.PO2DispImportWB;
import de.eltevio.planout.python.exception.POScriptException;
import de.eltevio.planout.python.userexit.PlanningCreateProjectSheetMenu;

import javax.swing.JMenu;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Menu der Projektübersicht. Ableitung von POUniSheetMenuBase
 */
public class POProjectSheetMenu extends POUniSheetMenuBase
{
  private static final Logger LOG = LoggerFactory.getLogger(POUniSheetMenu.class);

  /**
   * Konstruktor
   * 
   * @param poIdentifier
   * @param a_frame
   */
  public POProjectSheetMenu(POIdentifier poIdentifier, JPODjtFrame a_frame)
  {
    super(poIdentifier, a_frame);

  }

  /**
   * Konstruktor
   * 
   * @param a_frame
   */
  public POProjectSheetMenu(JPODjtFrame a_frame)
  {
    super(a_frame);
  }

  @Override
  protected void executeUserExit(JPODjtFrame poFrame) throws POScriptException
  {
    // Runs the PlanningCreateProjectSheetMenu script with this menu and the frame; a script
    // failure surfaces as POScriptException to the caller.
    new PlanningCreateProjectSheetMenu(this, poFrame).execute();
  }

  /**
   * Erzeugt Datei-Menu
   * 
   * @return JMenu
   */
  @Override
  protected JMenu createMenuFile()
  {
    JMenu loFile = super.createMenuFile();

    // The base file menu is built first and then stripped of save, save-view-as, close-view and
    // save-view-content.
    loFile.remove(moSave);
    loFile.remove(moSaveViewAs);
    loFile.remove(moCloseView);
    loFile.remove(moSaveViewContent);

    // Import und Export über die Skripte PlanningImportScript bzw. PlanningExportScript, hinter
    // "Skript ausführen..."
    int liPos = loFile.getPopupMenu().getComponentIndex(moExecuteScript) + 1;
    loFile.insert(dispatchItem("Import", "Import...", PO2DispImportWB::new), liPos);
    loFile.insert(dispatchItem("Export...", PO2DispExportWB::new), liPos + 1);
    return loFile;
  }

  /**
   * Erzeugt das Ansichtenmenu
   * 
   * @return JMenu
   */
  @Override
  protected JMenu createMenuView()
  {
    JMenu loView = super.createMenuView();

    // Only the remove entry is taken out of the base view menu; every other view item is kept.
    loView.remove(moRemove);
    return loView;
  }

  /**
   * Erzeugt ein Menu mit Einfügefunktionen
   * 
   * @return JMenu
   */
  @Override
  protected JMenu createMenuInsert()
  {
    JMenu loInsert = new POBarMenu(JPOMessages.getString("m_Einfuegen"), moFrame);
    // The mnemonic is the first character of the localized label, so an empty translation would
    // throw StringIndexOutOfBoundsException.
    loInsert.setMnemonic(JPOMessages.getString("m_Einfuegen").charAt(0));
    // setAction rebinds the inherited item to a new action on moFrame, replacing its text and
    // handler.
    moInsertProcess.setAction(new JPOActionInsertProcess(moFrame));
    loInsert.add(moInsertProcess);
    moAddProcess.setAction(new JPOActionAddProcess(moFrame));
    loInsert.add(moAddProcess);
 
    moAttachProject.setAction(new POActionAttachProject(moFrame));
    loInsert.add(moAttachProject);
    
    moAttachProjectAtEnd.setAction(new POActionAttachProjectAtEnd(moFrame));
    loInsert.add(moAttachProjectAtEnd);

    loInsert.addSeparator();
    moCreateRelation.setAction(new POActionCreateRelation(moFrame));
    loInsert.add(moCreateRelation);

    loInsert.addSeparator();

    // The resource-split action gets moFrame and the localized label for the allocation unit.
    moInsertResource.setAction(new POActionInsertResourceSplit(moFrame, JPOMessages.getString("m_Belegungseinheit")));
    loInsert.add(moInsertResource);

    return loInsert;
  }
}
