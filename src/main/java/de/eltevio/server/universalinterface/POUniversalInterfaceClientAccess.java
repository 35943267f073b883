/*
 * Builds XML exports and runs XML imports on top of the universal interface and its exporter.
 * exportAllData exports users, custom field definitions, resources, projects and each calendar as
 * separate documents and copies their top sections under one PLANOUT root before serializing. The
 * project export without internal IDs builds a project document, strips its internal ID elements
 * and attributes, then either pretty-prints it or writes it to a file. Export settings go into the
 * static POUniversalInterfaceConfig before exporting, and each of these paths calls its cleanup in
 * a finally block. String imports are parsed here with external entity features turned off.
 */
package de.eltevio.server.universalinterface;

import de.eltevio.server.common.POBaseService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Implementation of the client access interface of the universal interface. 
 * 
 */
@Service
public class POUniversalInterfaceClientAccess extends POBaseService implements IPOUniversalInterfaceClientAccess
{
	
	private static final Logger LOG = LoggerFactory.getLogger(POUniversalInterfaceClientAccess.class);

	@Autowired
	private IPOUniversalInterface moInterface;
	@Autowired
	private IPOUniversalInterfaceExporter moExporter;

	@Override
	public String exportAllData(final List<Long> apoUsers, 
								final List<Long> apoCalendars,
								final List<Long> apoResource,
								final List<Long> apoProjects,
								final List<Long> apoCBDefs) throws Exception {
		try
		{
			// These flags are set before any export starts, and the finally block calls cleanup
			// whether the export succeeds or fails.
			POUniversalInterfaceConfig.setProperty("RES_EXPORT_CALENDAR", 		false);
			POUniversalInterfaceConfig.setProperty("RES_EXPORT_CAPACITY_CHANGES",	false);
			POUniversalInterfaceConfig.setProperty("RES_EXPORT_COMPANY", 		false);
			POUniversalInterfaceConfig.setProperty("RES_EXPORT_RESPONSIBLE", 	false);
			POUniversalInterfaceConfig.setProperty("TASK_EXPORT_RESPONSIBLE", 	false);
			POUniversalInterfaceConfig.setProperty("COMMON_EXPORT_INTERNAL_IDS",false);
			
			//Create new XML document
			final Document loDoc = DocumentBuilderFactory
					.newInstance().newDocumentBuilder().newDocument();
			// The root is created first so that the "/PLANOUT" lookup below finds it as the target
			// for every copied section.
			loDoc.appendChild(loDoc.createElement("PLANOUT"));			
			
			//Export the data from the interface
			final Document loUserDoc	= moInterface.exportUsers(apoUsers);
			final Document loCBDoc		= moInterface.exportCBDefs(apoCBDefs);
			final Document loResDoc 	= moInterface.exportResources(apoResource);
			final Document loProjDoc 	= moInterface.exportProjects(apoProjects);
			
			final XPath loPath = XPathFactory.newInstance().newXPath();
			
			//Get planout node
			final Element loPlanoutNode = (Element)loPath.evaluate("/PLANOUT", loDoc,XPathConstants.NODE);
			
			//Get user node
			final Element loUserNode = (Element)loPath.evaluate("/PLANOUT/USERS", loUserDoc,XPathConstants.NODE);
			// importNode with deep copy is needed because DOM does not allow appending a node
			// owned by another document; the copy brings the whole USERS subtree into loDoc.
			loPlanoutNode.appendChild(loDoc.importNode(loUserNode, true));
			
			//Get the calendar node of each calendar, all in one calendars node
			final Element loCalendarsNode = (Element)loPlanoutNode.appendChild(loDoc.createElement("CALENDARS"));
			// Each calendar ID is exported on its own, and XPathConstants.NODE yields only the
			// first child of that document's CALENDARS element. An empty ID list leaves an empty
			// CALENDARS element in the output.
			for (final Long loCalendarID : apoCalendars) {
				final Node loCalendarNode = (Node)loPath.evaluate("/PLANOUT/CALENDARS/*", moInterface.exportWorkcalendar(loCalendarID), XPathConstants.NODE);
				loCalendarsNode.appendChild(loDoc.importNode(loCalendarNode, true));
			}
			
			//Get cbdeft node
			final Element loCBDefNode = (Element)loPath.evaluate("/PLANOUT/CB_DEFS", loCBDoc,XPathConstants.NODE);
			// CB_DEFS and RESOURCES are appended only when the exported document contains them;
			// USERS and PROJECTS are imported without this check.
			if(null != loCBDefNode) {
				loPlanoutNode.appendChild(loDoc.importNode(loCBDefNode, true));
			}
			
			//Get res node
			final Element loResNode = (Element)loPath.evaluate("/PLANOUT/RESOURCES", loResDoc,XPathConstants.NODE);
			if(null != loResNode) {
				loPlanoutNode.appendChild(loDoc.importNode(loResNode, true));
			}
			
			//Get proj node
			final Element loProjectNode = (Element)loPath.evaluate("/PLANOUT/PROJECTS", loProjDoc,XPathConstants.NODE);
			loPlanoutNode.appendChild(loDoc.importNode(loProjectNode, true));

			//Prepare to serialize the data
			final ByteArrayOutputStream loByteOut 	= new ByteArrayOutputStream();
			final TransformerFactory loTransFac 	= TransformerFactory.newInstance();
			Transformer loSeri;

			//Serialize data
			loSeri = loTransFac.newTransformer();
			loSeri.setOutputProperty(OutputKeys.INDENT, "yes");
			// This output property is read by the JDK's built-in transformer and sets two spaces
			// per nesting level.
			loSeri.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			loSeri.transform(new DOMSource(loDoc),new StreamResult(loByteOut));
									
			// The XML output method writes UTF-8 unless another encoding is set, so the bytes are
			// decoded the same way.
			return new String(loByteOut.toByteArray(), StandardCharsets.UTF_8);
		}
		catch(final Exception ex) {
			LOG.error("Unexpected error", ex);
			// Only the message travels in the RemoteException; the full stack trace of the cause
			// is in the log entry above.
			throw new RemoteException(ex.getMessage());
		}
		finally {
			POUniversalInterfaceConfig.cleanup();;
		}
	}

	@Override
	public String exportProjectWithoutInternalIds(final long plProjectID)
			throws Exception {
		try {
			return moInterface
					.prettyPrint(buildProjectExportWithoutInternalIds(plProjectID));
		} catch (final Exception ex) {
			LOG.error("Unexpected error", ex);
			throw new RemoteException(ex.getMessage());
		} finally {
			// Cleanup is needed here because the build step sets COMMON_EXPORT_INTERNAL_IDS in the
			// shared config.
			POUniversalInterfaceConfig.cleanup();;
		}
	}

	@Override
	public String exportProjectWithoutInternalIdsToFile(final long plProjectID,
			final String pstrFilePath) throws Exception {
		LOG.info("Starting project XML export to {}", pstrFilePath);
		OutputStreamWriter loWriter = null;
		try {
			final Document loDoc = buildProjectExportWithoutInternalIds(plProjectID);

			final File loFile = new File(pstrFilePath);
			// getParentFile is null for a bare name such as "p.xml", so no directory is created;
			// for "out/p.xml" the missing "out" directory is created, and a failed mkdirs aborts
			// the export.
			final File loParent = loFile.getParentFile();
			if (loParent != null && !loParent.exists()) {
				if (!loParent.mkdirs()) {
					throw new RemoteException(
							"Cannot create export directory: "
									+ loParent.getAbsolutePath());
				}
			}

			final Transformer loSeri = TransformerFactory.newInstance()
					.newTransformer();
			loSeri.setOutputProperty(OutputKeys.INDENT, "yes");
			loSeri.setOutputProperty(
					"{http://xml.apache.org/xslt}indent-amount", "2");
			// The declared encoding matches the UTF-8 writer below, so the XML declaration agrees
			// with the bytes in the file.
			loSeri.setOutputProperty(OutputKeys.ENCODING, "UTF-8");

			loWriter = new OutputStreamWriter(new FileOutputStream(loFile),
					StandardCharsets.UTF_8);
			loSeri.transform(new DOMSource(loDoc), new StreamResult(loWriter));
			// The writer is flushed before the success is logged and the path returned; closing
			// happens in the finally block.
			loWriter.flush();
			LOG.info("Finished writing project XML export to {}", loFile.getAbsolutePath());

			return loFile.getAbsolutePath();
		} catch (final Exception ex) {
            LOG.error("Unexpected error", ex);
			throw new RemoteException(ex.getMessage());
		} finally {
			// A failure to close the file is only logged, so it neither replaces the returned path
			// nor hides an exception thrown earlier.
			if (loWriter != null) {
				try {
					loWriter.close();
				} catch (final Exception exClose) {
                    LOG.warn("Could not close export file {}", pstrFilePath, exClose);
				}
			}
			POUniversalInterfaceConfig.cleanup();;
			LOG.info("Closed project XML export to {}", pstrFilePath);
		}
	}

	/**
	 * Both public export paths without internal IDs share this builder, which exports the single
	 * project and then removes every remaining internal ID marker from the document.
	 */
	private Document buildProjectExportWithoutInternalIds(
			final long plProjectID) throws Exception {
		// Disable the export of internal IDs.
		POUniversalInterfaceConfig.setProperty("COMMON_EXPORT_INTERNAL_IDS",
				false);

		final List<Long> loProjectIDs = new Vector<Long>();
		loProjectIDs.add(Long.valueOf(plProjectID));

		final Document loDoc = moInterface.exportProjects(loProjectIDs, true,
				false);
		stripInternalIds(loDoc);

		return loDoc;
	}

	private void stripInternalIds(final Document poDoc) throws Exception {
		final XPath loPath = XPathFactory.newInstance().newXPath();

		final NodeList loNodes = (NodeList) loPath.evaluate("//INTERNAL_ID",
				poDoc, XPathConstants.NODESET);
		// Walking from the last match to the first removes nested INTERNAL_ID elements before the
		// elements that contain them.
		for (int i = loNodes.getLength() - 1; i >= 0; i--) {
			final Node loNode = loNodes.item(i);
			if (loNode.getParentNode() != null) {
				loNode.getParentNode().removeChild(loNode);
			}
		}

		// Every element carrying either INTERNAL_ID or IS_INTERNAL_ID loses all four internal
		// attributes. The update attributes are removed only from such elements, and removing an
		// absent attribute does nothing.
		final NodeList loWithAttr = (NodeList) loPath.evaluate(
				"//*[@INTERNAL_ID or @IS_INTERNAL_ID]", poDoc,
				XPathConstants.NODESET);
		for (int i = 0; i < loWithAttr.getLength(); i++) {
			final Element loElm = (Element) loWithAttr.item(i);
			loElm.removeAttribute("INTERNAL_ID");
			loElm.removeAttribute("INTERNAL_UPDATED_ON");
			loElm.removeAttribute("INTERNAL_UPDATED_BY");
			loElm.removeAttribute("IS_INTERNAL_ID");
		}
	}

	@Override
	public void exportProject(final List<Long> apoProjects) throws Exception {
		//Export the given data
		moExporter.exportProject(apoProjects);	
	}

	@Override
	public Document exportProjects(final Collection<String> poExternalIDs) throws Exception {
		return moInterface.exportProjects(poExternalIDs);
	}

	@Override
	public void exportSingleUser(final List<Long> apoUser) throws Exception {
		//Export the given data
		moExporter.exportSingleUser(apoUser);	
	}

	@Override
	public void exportUserGroups(final List<Long> apoUser) throws Exception {
		//Export the given data
		moExporter.exportGroupUser(apoUser);	
	}

	@Override
	public String exportViewData(List<Long> aoViews) throws Exception {
		// Views are exported as a document and returned as pretty-printed text.
		return moInterface.prettyPrint(moInterface.exportViews(aoViews));
	}

	@Override
	public void runImport(Document poDocument) throws Exception {
		// An already parsed document is passed on as is, so the parser settings of the string
		// variant do not apply to it.
		moInterface.importDocument(poDocument);
	}

	@Override
	public void runImport(String poDocument) throws Exception {
		// Do not resolve external entities of the imported XML
		final DocumentBuilderFactory loFactory = DocumentBuilderFactory.newInstance();
		// setFeature throws ParserConfigurationException when the parser does not support a
		// feature, and that exception leaves this method before any parsing.
		loFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		loFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		loFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		loFactory.setXIncludeAware(false);
		loFactory.setExpandEntityReferences(false);
		// Parsing from a character stream means the string is already decoded, so any encoding in
		// its XML declaration is not used.
		final Document loDoc = loFactory.newDocumentBuilder().parse(new InputSource((new StringReader(poDocument))));
		moInterface.importDocument(loDoc);
	}

}
