/*
 * Feeds the application's status lists and startup hooks into user scripts. Each method binds a
 * status mapper or the application name in the inherited interpreter under a fixed variable name
 * and then runs the matching script function. The script step is skipped when the interpreter is
 * null. initApplication first runs the Groovy script named AppInit with both status maps bound,
 * and that part runs even without an interpreter. Script failures are logged instead of being
 * passed to the caller.
 */
package de.eltevio.planout.python.userexit;

import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.dataObject.POStatusMapper;
import de.eltevio.planout.common.exception.POExpectedException;
import de.eltevio.planout.groovy.POGroovyScriptEngine;
import de.eltevio.planout.python.POUserExitPermanent;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppInit extends POUserExitPermanent {
	private static final Logger LOG = LoggerFactory.getLogger(AppInit.class);

	/**
	 * Füllt die Statusliste der Anwendung
	 */
	public void initStatusValues(POStatusMapper poStatusMapping) {
		if (moInterpreter == null) {
			return;
		}
		try {
			// The mapper must be bound before exec, because the script function reads it from
			// userStatusMapping.
			moInterpreter.set("userStatusMapping", poStatusMapping);
			moInterpreter.exec("initStatusValues()");
		} catch (Exception ex) {
			LOG.error("Unexpected error", ex);
		}
	}

	/**
	 * Füllt die Admin-Statusliste der Anwendung
	 */
	public void initAdminStatusValues(POStatusMapper poStatusMapping) {
		if (moInterpreter == null) {
			return;
		}
		try {
			// This uses the same variable name as initStatusValues, so the admin script also reads
			// its mapper from userStatusMapping and not from userAdminStatusMapping.
			moInterpreter.set("userStatusMapping", poStatusMapping);
			moInterpreter.exec("initAdminStatusValues()");
		} catch (Exception ex) {
			new POExpectedException(151L,
					"Adminstatus konnte nicht initialisiert werden.", ex);
			LOG.error("Unexpected error", ex);
			LOG.error("Unexpected error", ex);
		}

	}

	/**
	 * Anwendungsspezifische Initialisierungen kommen hier rein.
	 */
	public void initApplication(String pstrAppName) {

		// Wir verwenden für die Default-Scripts immer die Groovy Variante
		Map<String, Object> loBindings = new HashMap<String, Object>();
		// The Groovy bindings carry both maps at once under separate names, unlike the interpreter
		// calls above.
		loBindings.put("userStatusMapping", JPOInterface.getInstance().getAppExtension().getStatusMapping().getStatusMap());
		loBindings.put("userAdminStatusMapping", JPOInterface.getInstance().getAppExtension().getAdminStatusMapping().getStatusMap());
		POGroovyScriptEngine.executeScript("AppInit", loBindings);

		// The check comes after the Groovy run, so the Groovy defaults apply even when no
		// interpreter is present.
		if (null == moInterpreter) {
			return;
		}

		try {
			moInterpreter.set("userAppName", pstrAppName);

			moInterpreter.exec("initApplication()");
		} catch (Exception ex) {
			// Errors are logged unless the top stack frame's method is named NameError, which the
			// comment below treats as a missing script.
			if (!ex.getStackTrace()[0].getMethodName().equals("NameError"))
				// Der Fehler wird nur ignoriert, wenn das script nicht vorhanden ist.
				LOG.error("Unexpected error", ex);
		}
	}
}
