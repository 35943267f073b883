/*
 * Loads images from the classpath as Swing icons and keeps every loaded path in a shared static
 * map, so each file is read only once. The public icon constants are filled while the class
 * initializes, and each one goes through loadIcon and loadIconResource, which look in the map,
 * then use the class loader. The sized loadIcon variant scales the cached image into a new icon on
 * every call. Further helpers open raw resource streams, draw a warning-triangle icon in code, and
 * empty the cache.
 */
package de.eltevio.planout;

import com.dlsc.djt.DjtIconList;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

import javax.swing.ImageIcon;

/**
 * Utility class for loading resources as icons and resources using <code>ClassLoader</code>.
 */
public class POResourceLoader {

	/**
	 * Maps a full resource path to its ImageIcon. A path that could not be found is stored with a
	 * null value, so it is not looked up again until clearIconBuffer runs.
	 */
	private static HashMap moIconBuffer = new HashMap();
	/**
	 * This field and the buffer must stay declared above the icon constants, because static
	 * initializers run in text order and loadIcon needs both to be set.
	 */
	private static String m_strImagePath = "de/eltevio/planout/image/";



	/**
	 * Each constant is resolved once during class initialization. If its file is missing from the
	 * classpath, the constant holds null.
	 */
	public static ImageIcon ICON_ACTIVITY_FIXED = loadIcon("FixedProc.gif");
	public static ImageIcon ICON_ACTIVITY_FIXED_WARN = loadIcon("FixedProc_warn.gif");
	public static ImageIcon ICON_ACTIVITY_CAP = loadIcon("einlast.gif");
	public static ImageIcon ICON_ACTIVITY_CAP_WARN = loadIcon("einlast_warn.gif");
	public static ImageIcon ICON_ACTIVITY_CAPFIXED = loadIcon("einlast-fixed.gif");
	public static ImageIcon ICON_ACTIVITY_CAPFIXED_WARN = loadIcon("einlast-fixed_warn.gif");

	public static ImageIcon ICON_TASK_FIXED = loadIcon("folder_fixed.gif");
	public static ImageIcon ICON_TASK_FIXED_WARN = loadIcon("folder_fixed_warn.gif");
	public static ImageIcon ICON_TASK_CAP = loadIcon("folder_cap.gif");
	public static ImageIcon ICON_TASK_CAP_WARN = loadIcon("folder_cap_warn.gif");
	public static ImageIcon ICON_TASK_CAPFIXED = loadIcon("folder_cap_fixed.gif");
	public static ImageIcon ICON_TASK_CAPFIXED_WARN = loadIcon("folder_cap_fixed_warn.gif");
	public static ImageIcon ICON_TASK_PRECISION = loadIcon("lupe.png");

	public static ImageIcon ICON_TASKOPEN_FIXED = loadIcon("folderopen_fixed.gif");
	public static ImageIcon ICON_TASKOPEN_FIXED_WARN = loadIcon("folderopen_fixed_warn.gif");
	public static ImageIcon ICON_TASKOPEN_CAP;
	public static ImageIcon ICON_TASKOPEN_CAP_WARN = loadIcon("folderopen_cap_warn.gif");
	public static ImageIcon ICON_TASKOPEN_CAPFIXED;
	public static ImageIcon ICON_TASKOPEN_CAPFIXED_WARN = loadIcon("folderopen_cap_fixed_warn.gif");

	public static ImageIcon ICON_RM_KIND_ROT = loadIcon("ressource_ohne_kapazität.png");
	public static ImageIcon ICON_RM_KIND_GELB = loadIcon("ressource_mit_kapazitätslücke.png");
	public static ImageIcon ICON_RM_KIND = loadIcon("ressource.png");

	public static ImageIcon ICON_RM_GRUPPE_ROT = loadIcon("ressourcengruppe_ohne_kapazität.png");
	public static ImageIcon ICON_RM_GRUPPE_GELB = loadIcon("ressourcengruppe_mit_kapazitätslücken.png");
	public static ImageIcon ICON_RM_GRUPPE = loadIcon("ressourcengruppe.png");
	/**
	 * This is a scaled copy made outside the cache, so it is a different object from what
	 * loadIcon("na.gif") returns.
	 */
	public static ImageIcon ICON_RM_NA = loadIcon("na.gif", 30,30);
	public static ImageIcon ICON_RM_ROLE = loadIcon("rolle.png");

	public static ImageIcon APPICON_PLANNING = loadIcon("anwendung_projektplanung.png");
	/**
	 * When both sizes are negative, getScaledInstance keeps the image's own dimensions, so this
	 * yields an unscaled copy in a new icon.
	 */
	public static ImageIcon APPIMAGE_PLANNING = loadIcon("projektplanung_150.png",-1,-1);

	public static ImageIcon APPICON_PLANNING_VIEWER = loadIcon("anwendung_viewer.png");
	public static ImageIcon APPIMAGE_PLANNING_VIEWER = loadIcon("viewer_150.png",-1,-1);
	
	/**
	 * This uses the same file as APPICON_PLANNING_VIEWER, so the cache hands both constants the
	 * same ImageIcon instance.
	 */
	public static ImageIcon APPICON_PLANNING_VISUALIZER = loadIcon("anwendung_viewer.png");
	public static ImageIcon APPIMAGE_PLANNING_VISUALIZER = loadIcon("visualizer_150.png",-1,-1);

	public static ImageIcon APPICON_REPORTER = loadIcon("anwendung_reporter.png");
	public static ImageIcon APPIMAGE_REPORTER = loadIcon("anwendung_reporter_image.png",-1,-1);

	public static ImageIcon APPICON_RESOURCES = loadIcon("anwendung_ressourcen.png");
	public static ImageIcon APPIMAGE_RESOURCES = loadIcon("ressourcenmanager_150.png",-1,-1);


	public static ImageIcon APPICON_SERVER = loadIcon("anwendung_server.png");
	public static ImageIcon APPIMAGE_SERVER = loadIcon("server_150.png",-1,-1);

	public static ImageIcon APPICON_CALENDAR = loadIcon("anwendung_betriebskalender.png");
	public static ImageIcon APPIMAGE_CALENDAR = loadIcon("anwendung_betriebskalender_image.png",-1,-1);

	public static ImageIcon APPICON_USERMANAGER = loadIcon("anwendung_benutzermanager.png");
	public static ImageIcon APPIMAGE_USERMANAGER = loadIcon("benutzermanager_150.png",-1,-1);

	public static ImageIcon APPICON_PCC = loadIcon("PCCIcon.gif",18,18);
	public static ImageIcon APPIMAGE_PCC = loadIcon("PCCIcon.gif");
	
	public static ImageIcon APPICON_CBMANAGER = loadIcon("anwendung_merkmalleisteneditor.png");
	public static ImageIcon APPIMAGE_CBMANAGER = loadIcon("anwendung_merkmalleisteneditor_image.png",-1,-1);

	public static ImageIcon PLANOUT = loadIcon("anwendung.png");

	public static ImageIcon ICON_TODO_EDIT = loadIcon("edit_ico.gif");
	public static ImageIcon ICON_TODO_NEW = loadIcon("add_ico.gif");
	public static ImageIcon ICON_TODO_DELETE = loadIcon("löschen.png");
	public static ImageIcon ICON_TODO_SORTUP = loadIcon("nach_oben.png");
	public static ImageIcon ICON_TODO_SORTDOWN = loadIcon("nach_unten.png");
	public static ImageIcon ICON_WORLD_LINK = loadIcon("world_link.png");
	public static ImageIcon ICON_DRAW_PROCESS = loadIcon("vorgang_neu_24x24.png");
	public static ImageIcon ICON_EDIT_CAPACITY = loadIcon("kapazität_editieren.png");
	public static ImageIcon ICON_DRAG_HORIZONTAL = loadIcon("nach_beidseitig.png");
	public static ImageIcon ICON_DRAG_VERTICAL = loadIcon("nach_beidseitig_vert.png");

	// Replace icons of the DJT icon list
	static {
	    // The block runs after every constant above it. The icon given at index 3 is the same
	    // cached instance as ICON_DRAG_HORIZONTAL.
	    DjtIconList.setIcon(2, loadIcon("vorgang_verschieben.png"));
	    DjtIconList.setIcon(3, loadIcon("nach_beidseitig.png"));
	    DjtIconList.setIcon(0, loadIcon("nach_links.png"));
	}
	/**
	 * Gibt den Pfad zu den Icons/Bildern an (Relativ zum Classpath)
	 * @return Pfad zu den Bildern
	 */
	public static String getImagePath() {
		return m_strImagePath;
	}

	/**
	 * Loads an user defined Icon.
	 * All images are buffered so they will only loaded once.
	 * @param strImagePath Relative (or absolute) name of the resource
	 * @return The loaded Icon or <code>null</code> if the icon couldn't be loaded
	 */
	public static ImageIcon loadUserIcon(String strImagePath)
	{
		// The path is used without the image prefix, but it shares the cache with loadIcon. For
		// example, loadUserIcon("de/eltevio/planout/image/lupe.png") returns the same object as
		// ICON_TASK_PRECISION.
		return loadIconResource(strImagePath);
	}

	/**
	 * Load Icon with the specified filename out of the standard image directory.
	 * All images are buffered so they will only loaded once.
	 * @param strImageName Filename of the icon file
	 * @return An ImageIcon if successful, <code>null</code> otherwise.
	 */
	public static ImageIcon loadIcon(String strImageName) {

		// For example, "lupe.png" becomes "de/eltevio/planout/image/lupe.png", which is also the
		// cache key.
		String lstrFileName = m_strImagePath + strImageName;

		return loadIconResource(lstrFileName);
	}


	private static ImageIcon loadIconResource(String pstrImagePath)
	{
		ImageIcon loIcon = null;

		// This tests containsKey rather than checking get for null, so that a cached miss also
		// counts as a hit and returns null without searching the classpath.
		if (moIconBuffer.containsKey(pstrImagePath))
			return (ImageIcon)moIconBuffer.get(pstrImagePath);

		// Class loader resource names are resolved from the classpath root and take no leading
		// slash.
		URL loUrl = POResourceLoader.class.getClassLoader().getResource(pstrImagePath);
		if (loUrl != null)
			loIcon = new ImageIcon(loUrl);

		// The result is stored even when it is null.
		moIconBuffer.put(pstrImagePath, loIcon);

		return loIcon;
	}

	public static InputStream getResourceAsStream(String pstrStream)
	{
		 // Nothing is cached here, and the caller must close the stream. The name is taken from
		 // the classpath root, not from the image folder.
		 return POResourceLoader.class.getClassLoader().getResourceAsStream(pstrStream);

	}

	public static InputStream getFileInputStream(String pstrFilename){
		// This uses the system class loader and prefixes the package folder, so "x.txt" is looked
		// up as "de/eltevio/planout/x.txt".
		return ClassLoader.getSystemResourceAsStream("de/eltevio/planout/"+pstrFilename);
	}

	/**
	 * Load an Image-Icon with the specified filename out of the standard
	 * image directory and scales it down (or up) to the specified width and height
	 * using the <i>Image.SCALE_SMOOTH</i> scaling mode.
	 * All images (without scaling) are buffered so they will only loaded once.
	 * @param pstrIconName Filename of the icon file
	 * @param piWidth Width of the scaled Image
	 * @param piHeight Height of the scaled Image
	  * @return The scaled ImageIcon
	 */
	public static ImageIcon loadIcon(String pstrIconName, int piWidth, int piHeight)
	{
		ImageIcon ret;
		ret = POResourceLoader.loadIcon(pstrIconName);
		// The base image comes from the cache, but every call wraps a new scaled instance.
		return new ImageIcon(ret.getImage().getScaledInstance(piWidth, piHeight, Image.SCALE_SMOOTH));
	}

	/**
	 * The icon is drawn into a new ARGB image of piSize by piSize, so everything outside the
	 * triangle stays transparent.
	 */
	public static ImageIcon createWarningSignIcon(int piSize) {
		BufferedImage loImage = new BufferedImage(piSize, piSize, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = loImage.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);

		// For piSize 64, the padding is max(2, 3) = 3, and the triangle points are (32,3), (61,61)
		// and (3,61).
		int liPad = Math.max(2, piSize / 20);

		int[] liX = {piSize / 2, piSize - liPad, liPad};
		int[] liY = {liPad, piSize - liPad, piSize - liPad};

		g.setColor(new Color(0xd32f2f));
		g.fillPolygon(liX, liY, 3);

		g.setColor(new Color(0xb71c1c));
		// The outline width grows with the size but is never below 2. For 64 it is 3.2, with round
		// caps and joins.
		g.setStroke(new BasicStroke(Math.max(2f, piSize * 0.05f), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		g.drawPolygon(liX, liY, 3);

		g.setColor(Color.WHITE);
		// For 64, the bar is max(5, 8) = 8 wide and max(12, 22) = 22 high, at x (64-8)/2 = 28 and
		// y 22.
		int liBarWidth = Math.max(5, piSize / 8);
		int liBarHeight = Math.max(12, piSize * 7 / 20);
		int liBarX = (piSize - liBarWidth) / 2;
		int liBarY = piSize * 7 / 20;
		g.fillRoundRect(liBarX, liBarY, liBarWidth, liBarHeight, liBarWidth / 2, liBarWidth / 2);

		int liDotSize = liBarWidth;
		// The dot sits below the bar with a gap of max(3, piSize/18). For 64 that gives y = 22 +
		// 22 + 3 = 47, and the dot is 8 by 8 and ends at 55, inside the base at 61.
		int liDotY = liBarY + liBarHeight + Math.max(3, piSize / 18);
		g.fillOval(liBarX, liDotY, liDotSize, liDotSize);

		// The graphics context is released before the image is handed to the icon.
		g.dispose();
		return new ImageIcon(loImage);
	}

	public static void clearIconBuffer() {
		// Later loads read from the classpath again. Constants that were already assigned keep
		// their old instances.
		moIconBuffer.clear();
	}
}
