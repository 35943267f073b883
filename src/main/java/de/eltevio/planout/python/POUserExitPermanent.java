/*
 * Gives each user exit class one long-lived interpreter that has already executed its
 * scripts/<name>1.py, cached per class in a static map. The constructor looks it up or builds it,
 * and existsSkript reports whether that worked. Passing refresh drops the cached one and runs the
 * script again in an interpreter from the shared pool.
 */
package de.eltevio.planout.python;

import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class POUserExitPermanent extends POUserExitBase {

	private static final Logger LOG = LoggerFactory.getLogger(POUserExitPermanent.class);
	private static final ConcurrentMap<Class<?>, POPythonInterpreter> INTERPRETERS =
		new ConcurrentHashMap<>();

	protected POPythonInterpreter moInterpreter;

	public POUserExitPermanent() {
		moInterpreter = getInterpreter(false);
	}

	public POUserExitPermanent(boolean refresh) {
		moInterpreter = getInterpreter(refresh);
	}

	protected POPythonInterpreter getInterpreter(boolean refresh) {
		Class<?> clazz = getClass();

		if (refresh) {
			POPythonInterpreter old = INTERPRETERS.remove(clazz);
			if (old != null) {
				old.setIsRunning(false);
			}
		}
		else {
			POPythonInterpreter cached = INTERPRETERS.get(clazz);
			if (cached != null) {
				return cached;
			}
		}

		// Locks the class object so that concurrent first lookups build only one interpreter; the
		// second map read catches one built while waiting.
		synchronized (clazz) {
			if (!refresh) {
				POPythonInterpreter cached = INTERPRETERS.get(clazz);
				if (cached != null) {
					return cached;
				}
			}

			String className = clazz.getName();
			// Unlike getSimpleName, a nested class keeps its Outer$Inner form here, and only
			// script number 1 is used.
			String simpleName = className.substring(className.lastIndexOf('.') + 1);
			String resourcePath = "scripts/" + simpleName + "1.py";
			java.net.URL url = getClass().getClassLoader().getResource(resourcePath);

			if (LOG.isDebugEnabled()) {
				LOG.debug("UserExit script lookup: class={}, resourcePath='{}', resolvedUrl={}",
					new Object[] { className, resourcePath, (url != null) ? url.toString() : "null" });
			}

			if (url == null) {
				LOG.debug("UserExit script missing: class={}, expectedClasspathResource='{}'", className, resourcePath);
				// Null means no script; nothing is cached, so the lookup repeats for each new
				// instance.
				return null;
			}

			POPythonInterpreter interp = null;
			try {
				interp = super.getInterpreter();
				interp.setIsRunning(true);
				if (LOG.isDebugEnabled()) {
					LOG.debug("Executing UserExit script: class={}, url={}", className, url.toString());
				}
				try (java.io.InputStream in = url.openStream()) {
					interp.execfile(in);
				}

				INTERPRETERS.put(clazz, interp);
				return interp;
			}
			catch (Exception ex) {
				if (interp != null) {
					interp.setIsRunning(false);
				}
				LOG.error("Error executing UserExit script: class={}, resourcePath='{}', url={}",
					new Object[] { className, resourcePath, url.toString(), ex });
				return null;
			}
		}
	}

	public boolean existsSkript() {
		return (moInterpreter != null);
	}

}
