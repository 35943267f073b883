/*
 * Exports the project behind a row's context menu to an XML file that the user chooses. The
 * project is resolved through the shared contextProject helper, and its readability is checked. A
 * save dialog is offered with the project name as the preset file name. The XML is fetched by
 * project ID from the universal-interface client bean of the application context and then written
 * as UTF-8. Failures from the fetch or the write are logged and shown over the sheet.
 */
package de.eltevio.planout.common.Visualisierung.Actions;

import de.eltevio.common.JOCErrorHandler;
import de.eltevio.planout.common.Visualisierung.JPODjtFrame;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.POProjectAdapter;
import de.eltevio.planout.common.dataObject.POIdentifier;
import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.server.universalinterface.IPOUniversalInterfaceClientAccess;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JFileChooser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Kontextmenü eines Projekts: exportiert das Projekt über die Universalschnittstelle des Servers
 * (XML ohne interne IDs) in eine Datei, die der Benutzer wählt.
 */
public class POActionExport extends JPODjtAction {

    private static final long serialVersionUID = 1L;
    private static final Logger LOG = LoggerFactory.getLogger(POActionExport.class);

    public POActionExport(JPODjtFrame poFrame) {
        super(new POIdentifier("Projektplanung.Aktionen", "Export"), poFrame, null, JPOMessages.getString("l_Projekt_exportieren"));
    }

    @Override
    public void actionPerformed(ActionEvent poEvent) {
        super.actionPerformed(poEvent);
        POProjectAdapter loProject = JPODjtActionTermProject.contextProject(isContextAction(poEvent));
        if (loProject == null) {
            return;
        }
        // An unreadable project shows the two-part insufficient-rights message and stops before
        // any file dialog appears.
        if (!loProject.isReadable()) {
            JOCErrorHandler.showMessageDialog(getSheet(), JPOMessages.getString("p_com_DE_ungenuegRechte1") + JPOMessages.getString("p_com_DE_ungenuegRechte2"));
            return;
        }
        JFileChooser loChooser = new JFileChooser();
        // The name is preset in the chooser's current directory; for example, a project named
        // Alpha is offered as Alpha.xml.
        loChooser.setSelectedFile(new File(loProject.getName() + ".xml"));
        // Cancelling or closing the chooser returns a value other than APPROVE_OPTION and ends the
        // action without contacting the server.
        if (loChooser.showSaveDialog(getSheet()) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        try {
            String lstrXML = JPOInterface.getInstance().getApplicationContext().getBean(IPOUniversalInterfaceClientAccess.class)
                .exportProjectWithoutInternalIds(loProject.getID());
            // Files.write with no options creates the file or truncates an existing one, so a
            // chosen existing file is replaced.
            Files.write(loChooser.getSelectedFile().toPath(), lstrXML.getBytes(StandardCharsets.UTF_8));
        } catch (Exception ex) {
            LOG.error("Export fehlgeschlagen", ex);
            // Any exception from the bean lookup, the server call or the file write ends up here,
            // and the file is then either unwritten or incomplete.
            JOCErrorHandler.showMessageDialog(getSheet(), ex.getMessage(), JOCErrorHandler.ERROR_MESSAGE);
        }
    }
}
