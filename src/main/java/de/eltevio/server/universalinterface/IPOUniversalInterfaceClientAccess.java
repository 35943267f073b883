package de.eltevio.server.universalinterface;

import java.util.Collection;
import java.util.List;

import org.w3c.dom.Document;

/**
 * Client access interface of the universal interface (import and export). 
 *
 */
public interface IPOUniversalInterfaceClientAccess
{

	/**
	 * Runs an import
	 * 
	 * @param poXML
	 *            The xml to be imported
	 * @throws Exception
	 */
	public void runImport(final Document poXML) throws Exception;
	/**
	 * Runs an import
	 * 
	 * @param poXML
	 *            The xml to be imported
	 * @throws Exception
	 */
	public void runImport(final String poXML) throws Exception;
	/**
	 * Exports the given projects to an XML document
	 * 
	 * @param poExternalIDs The external IDs of the projects to export
	 * @return the exported XML document
	 */
	@Deprecated
	public Document exportProjects(final Collection<String> poExternalIDs) throws Exception;	
	/**
	 * Exports the given single users
	 * 
	 * @param poUsers The Users To Export (IDs)
	 */
	@Deprecated
	public void exportSingleUser(final List<Long> poUsers) throws Exception;
	/**
	 * Exports the given user groups
	 * 
	 * @param poUsers The User Groups To Export (IDs)
	 */
	@Deprecated
	public void exportUserGroups(final List<Long> poUsers) throws Exception;
	
	
	
	/**
	 * Export the given projekts
	 * 
	 * @param poProjects The Projects To Export (IDs)
	 */
	public void exportProject(final List<Long> poProjects) throws Exception;
	
	/**
	 * Exports all given data
	 * 
	 * @param apoUsers the users to export
	 * @param apoCalendars the calendars to export
	 * @param apoResource the resources to export
	 * @param apoProjects the project to export
	 * @param apoCBDefs the Customfieldsdefinitionsto export
	 * @return the xml which was exported
	 * @throws Exception
	 */
	public String exportAllData(	List<Long> apoUsers, 
									final List<Long> apoCalendars,
									final List<Long> apoResource,
									final List<Long> apoProjects,
									final List<Long> apoCBDefs) throws Exception;
	
	/**
	 * Exports the given view(s)
	 * 
	 * @param aoViews List with all view ids to export
	 * @return the xml which was exported
	 * @throws Exception
	 */
	public String exportViewData(final List<Long> aoViews) throws Exception;

	/**
	 * Exports one project to the XML format without any internal IDs.
	 * 
	 * @param plProjectID The ID of the project to export.
	 * @return XML representation of the project
	 * @throws Exception
	 */
	public String exportProjectWithoutInternalIds(final long plProjectID)
			throws Exception;

	/**
	 * Exports one project without internal IDs and stores the result in a
	 * specific file.
	 * 
	 * @param plProjectID
	 *            The ID of the project to export.
	 * @param pstrFilePath
	 *            Target file for the generated XML document.
	 * @return The absolute file path of the generated XML document.
	 * @throws Exception
	 */
	public String exportProjectWithoutInternalIdsToFile(final long plProjectID,
			final String pstrFilePath) throws Exception;

}
