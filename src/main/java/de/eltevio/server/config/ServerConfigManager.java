/*
 * Provides one process-wide access point to two configuration sources: a properties store and the
 * webapp's WEB-INF/web.xml. Property calls delegate directly to POServerPropertiesStore. The
 * web.xml file is parsed once into a DOM; the startup context-param is read and edited in memory,
 * and every edit rewrites the whole file. All DOM access is serialized on xmlLock.
 * reloadContextJmx asks the servlet container's Catalina Context MBeans for this context path to
 * reload the application.
 */
package de.eltevio.server.config;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ServerConfigManager {
	/**
	 * Created by the first getInstance call; the ServletContext given then is used for the life of
	 * the instance.
	 */
	private static ServerConfigManager instance;
	private final ServletContext ctx;
	private final Path webXmlPath;
	private final POServerPropertiesStore store;
	private Document webXmlDoc;
	private final Object xmlLock = new Object();

	private ServerConfigManager(ServletContext servletContext) throws ServletException {
		this.ctx = servletContext;
		this.webXmlPath = Paths.get(ctx.getRealPath("/WEB-INF/web.xml"));
		this.store = POServerPropertiesStore.getDefault();
		// Parsing in the constructor means a broken web.xml makes getInstance throw, and instance
		// stays null, so the next call tries again.
		loadWebXml();
	}

	public static synchronized ServerConfigManager getInstance(ServletContext ctx) throws ServletException {
		// Later calls return the existing instance and ignore their ctx argument.
		if (instance == null)
			instance = new ServerConfigManager(ctx);
		return instance;
	}

	// —- Properties-Methoden —-
	public Path getConfigPath() {
		return store.getPath();
	}

	public String getValue(String section, String key) {
		return store.getValue(section, key);
	}

	public void setValue(String section, String key, String value) throws ServletException {
		try {
			// The store's IOException is wrapped so servlet callers deal only with
			// ServletException.
			store.setValue(section, key, value);
		} catch (java.io.IOException e) {
			throw new ServletException("Fehler beim Speichern der Server-Properties", e);
		}
	}

	public void reloadProperties() {
		store.load();
	}

	// —- web.xml-Parameter Methoden —-
	/** Liest den Parameter de.oc.po.server.startup aus web.xml */
	public String getStartupParam() {
		synchronized (xmlLock) {
			// The DOM is parsed only in the constructor, so changes made to web.xml outside this
			// class are not seen here.
			NodeList params = webXmlDoc.getElementsByTagName("context-param");
			for (int i = 0; i < params.getLength(); i++) {
				Element cp = (Element) params.item(i);
				// The parameter name is trimmed before comparing, but the returned value is not
				// trimmed.
				String name = cp.getElementsByTagName("param-name").item(0).getTextContent().trim();
				if ("de.oc.po.server.startup".equals(name)) {
					return cp.getElementsByTagName("param-value").item(0).getTextContent();
				}
			}
			return null;
		}
	}

	/** Setzt den Parameter de.oc.po.server.startup in web.xml */
	public void setStartupParam(String newValue) throws ServletException {
		synchronized (xmlLock) {
			try {
				NodeList params = webXmlDoc.getElementsByTagName("context-param");
				for (int i = 0; i < params.getLength(); i++) {
					Element cp = (Element) params.item(i);
					String name = cp.getElementsByTagName("param-name").item(0).getTextContent().trim();
					// Only the first matching context-param is changed; if none matches, nothing
					// changes, but the file is still rewritten.
					if ("de.oc.po.server.startup".equals(name)) {
						cp.getElementsByTagName("param-value").item(0).setTextContent(newValue);
						break;
					}
				}
				saveWebXml();
			} catch (Exception e) {
				throw new ServletException("Fehler beim Schreiben von web.xml", e);
			}
		}
	}

	// —- Hilfsmethoden für web.xml —-
	private void loadWebXml() throws ServletException {
		synchronized (xmlLock) {
			try (InputStream in = Files.newInputStream(webXmlPath)) {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// keine externen Entities oder DTDs nachladen
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				// Together with the three features above, this keeps parsing limited to the file's
				// own content.
				factory.setXIncludeAware(false);
				webXmlDoc = factory
						.newDocumentBuilder()
						.parse(in);
			} catch (Exception e) {
				throw new ServletException("Fehler beim Parsen von web.xml", e);
			}
		}
	}

	private void saveWebXml() throws ServletException {
		synchronized (xmlLock) {
			// The output stream truncates web.xml, and the default transformer then writes the
			// whole in-memory document back.
			try (OutputStream out = Files.newOutputStream(webXmlPath)) {
				TransformerFactory.newInstance()
						.newTransformer()
						.transform(new DOMSource(webXmlDoc), new StreamResult(out));
			} catch (Exception e) {
				throw new ServletException("Fehler beim Speichern von web.xml", e);
			}
		}
	}

	// —- JMX-basierter Reload —-
	public void reloadContextJmx() throws Exception {
		MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
		String cp = ctx.getContextPath();
		// Matches Context MBeans for this context path on any host; if none match, the loop does
		// nothing.
		java.util.Set<ObjectName> names = mbs.queryNames(
				new ObjectName("Catalina:type=Context,host=*,context=" + cp), null);
		for (ObjectName on : names) {
			// "reload" is invoked with no parameters and no signature on each match.
			mbs.invoke(on, "reload", null, null);
		}
	}
}
