/*
 * Keeps the expansion state of a filter tree dialog across sessions. The constructor registers a
 * listener that, on every expand or collapse, serializes all expanded paths below the first row
 * into the ini entry "set_last_tree" and writes the ini file. It also schedules a restore on the
 * event thread that reads that entry back and expands the stored resource paths.
 */
package de.eltevio.planout.common.util;

import de.eltevio.common.util.OCFilterTreeDialog;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.dataObject.POResourceCompany;
import de.eltevio.planout.common.dataObject.POResourceShortInfo;

import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Hilfsklasse zum Speichern und Wiederherstellen eines ExpansionsPaths im Filter-Tree
 *
 */
    public class POFilterTreeRestore {

    	private static final Logger LOG  = LoggerFactory.getLogger(POFilterTreeRestore.class);
	   	
    	/**
    	 * The dialog whose tree is observed and restored, set once in the constructor.
    	 */
    	private OCFilterTreeDialog moDialog;
    	
		/////////////////
		public POFilterTreeRestore(final OCFilterTreeDialog poDialog) {
			super();
			moDialog = poDialog;
			
			// Expand and collapse both save the complete set of currently expanded paths, not just
			// the changed one, so the stored value mirrors the whole tree.
			moDialog.getTree().addTreeExpansionListener(new TreeExpansionListener() {
				
				@Override
				public void treeExpanded(TreeExpansionEvent event)      { exportTreePath(moDialog.getTree().getExpandedDescendants(moDialog.getTree().getPathForRow(0)));  } 
				
				@Override
				public void treeCollapsed(TreeExpansionEvent event) {
					exportTreePath(moDialog.getTree().getExpandedDescendants(moDialog.getTree().getPathForRow(0)));  
				}
			});
			
			// Den Baum wieder auf den Stand VOR dem Schließen bringen
			SwingUtilities.invokeLater(new Runnable() { public void run() { 
			  try {
			
				 	// The stored text is the List.toString form written by exportTreePath, for
				 	// example "[[Planout, R: 5], [Planout, C: 3, R: 7]]".
				 	String lstrOldPath = JPOInterface.getInstance().readIniMap("set_last_tree");
				 	
				 	// A missing entry or one shorter than 8 characters falls back to expanding
				 	// only the first row. Stripping two characters at each end turns the example
				 	// into "Planout, R: 5], [Planout, C: 3, R: 7", which is then split into paths
				 	// and path elements.
				 	if(null != lstrOldPath && lstrOldPath.length()-2 >= 6) {
				 		lstrOldPath = lstrOldPath.substring(2, lstrOldPath.length()-2);			 		
				 		for(String lstrOnePath : lstrOldPath.split("\\], \\[")) {
				 			String loPathElms[] = lstrOnePath.split(", ");
				 			List<DefaultMutableTreeNode> loPathObjects = new Vector<DefaultMutableTreeNode>();
				 			for(String lstrOnePathElm : loPathElms) {
				 				if(lstrOnePathElm.equals("Planout")) {
				 					loPathObjects.add(moDialog.getRootNode());
				 					moDialog.getTree().expandPath(moDialog.getTree().getPathForRow(0));
				 				}
				 				else if(lstrOnePathElm.startsWith("C: ")) {
				 					// keine Aktion bei Firmen
				 				}
				 				else if(lstrOnePathElm.startsWith("R: ")) {
				 					// Each "R: " element expands the tree path for that resource
				 					// ID, so "R: 7" expands the node with ID 7, while company
				 					// elements are skipped. Every expandPath here can fire the
				 					// listener above, which rewrites the stored value as restoring
				 					// proceeds.
				 					long llResId = Long.parseLong(lstrOnePathElm.substring(3, lstrOnePathElm.length()));
					 				moDialog.getTree().expandPath(moDialog.getTree().getPathForID(llResId));
				 				}
				 			}
				 		}
				 	}
				 	else {
				 		moDialog.getTree().expandPath(moDialog.getTree().getPathForRow(0));
				 	}
				 	
			  }
			  catch(Exception ex) {
				  // A malformed ID such as "R: x" throws NumberFormatException and ends the
				  // restore at that point, leaving earlier expansions in place.
				  LOG.error("Unexpected error",ex);
			  }			
			}});
		}

		//////////////////////
		private void exportTreePath(final Enumeration<TreePath> toExport) {

			// getExpandedDescendants yields null when the root path is not expanded, and then the
			// previously stored value is left unchanged.
			if(toExport == null) return;

			try {
				List<List<String>> loPaths = new Vector<List<String>>();

				while(toExport.hasMoreElements()) {
					TreePath loPath     = toExport.nextElement();
					List<String> loOnePath  = new Vector<String>();
					// Each node becomes one token: a String user object is written as "Planout", a
					// company as "C: " plus its ID and a resource as "R: " plus its ID. Other node
					// types add nothing.
					for(Object loO : loPath.getPath()) {
						if(loO instanceof DefaultMutableTreeNode) {
							DefaultMutableTreeNode loNode = (DefaultMutableTreeNode)loO;
							Object loRealObject = loNode.getUserObject();
							if(loRealObject instanceof String) {
								loOnePath.add("Planout");
							}
							else if(loRealObject instanceof POResourceCompany){
								loOnePath.add("C: "+((POResourceCompany)loRealObject).getID());
							}
							else if(loRealObject instanceof POResourceShortInfo) {
								loOnePath.add("R: "+((POResourceShortInfo)loRealObject).getID());
							}
						}

					} // for loPath.getPath()
					loPaths.add(loOnePath);
				}

				// speichern...
				JPOInterface.getInstance().writeIniMap("set_last_tree",
						                               loPaths.toString());
				// Persists the updated entry to the ini file right away.
				JPOInterface.getInstance().writeAlwaysToIniFile();
			}
			catch(Exception ex) {
				LOG.error("Unexpected error",ex);
			}
		}
    	
    }
