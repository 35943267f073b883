/*
 * Keeps one static pool of Jython interpreters shared by all user exits and hands out free ones.
 * An interpreter counts as taken while its running flag is set; getInterpreter sets the flag and
 * callers clear it when done. The pool grows in steps of ten and is discarded once it passes 100
 * entries.
 */
package de.eltevio.planout.python;

import de.eltevio.common.util.OCApplicationOptions;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.planout.python.exception.POScriptException;

import java.io.File;
import java.net.URL;
import java.util.Vector;

import org.python.core.PyCode;
import org.python.util.PythonInterpreter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class POUserExitBase {
	
	private static final Logger LOG = LoggerFactory.getLogger(POUserExitBase.class);
	
    /**
     * Both the growth step of getInterpreter and the initial size made by initInterpreterPool.
     */
    private final static int miPoolInkrements = 10; 
    
    private static Vector moInterpreterPool = new Vector();

	protected static PyCode execute = (new PythonInterpreter()).compile("execute()");

    protected synchronized POPythonInterpreter getInterpreter() throws POScriptException {
		synchronized (POUserExitBase.class) {
		POPythonInterpreter loInterpreter = null;
		for (int i = 0; i < moInterpreterPool.size(); i++) {
			loInterpreter = (POPythonInterpreter) moInterpreterPool.get(i);
			if (!loInterpreter.isRunning()) {
				loInterpreter.setIsRunning(true);
				LOG.debug(JPOMessages.getString("str_pyt_UEB_jythonInt") + loInterpreter.toString());
				return loInterpreter;
			}
		}

		// no free interpreter: grow the pool, reset it once it exceeds 100
		for (int i = 0; i < miPoolInkrements; i++) {
			// Example: with 95 busy entries this adds six to reach 101, then marks all free,
			// starts an empty pool and throws, so the caller gets no interpreter.
			if (moInterpreterPool.size() > 100) {
				for (int j = 0; j < moInterpreterPool.size(); j++) {
					((POPythonInterpreter) moInterpreterPool.get(j))
							.setIsRunning(false);
				}
				moInterpreterPool = new Vector();
				throw new POScriptException(JPOMessages.getString("str_pyt_UEB_intpool"));
			}
			loInterpreter = new POPythonInterpreter();
			try {
				URL loUrl = getClass().getClassLoader().getResource("/scripts");
				if (null == loUrl)
					loUrl = getClass().getClassLoader().getResource("scripts");
				// contexturl holds the absolute path of the scripts resource folder; any failure,
				// including a missing folder, leaves it unset.
				loInterpreter.set("contexturl", (new File(loUrl.toURI()).getAbsolutePath()));
			} catch (Exception ex) {
			}
			LOG.debug(JPOMessages.getString("str_pyt_UEB_jythonAngelegt")
					+ loInterpreter.toString());

			moInterpreterPool.add(loInterpreter);
			loInterpreter.exec("# -*- coding utf-8 -*-  ");
			loInterpreter.exec("import sys");
		}
		// The last of the new interpreters is returned, and the other nine stay free for later
		// calls.
		loInterpreter.setIsRunning(true);
		return loInterpreter;
		}
	}

	/**
	 * Only fills an empty pool; these interpreters get neither contexturl nor the sys import.
	 */
	public synchronized static void initInterpreterPool() {
		if (moInterpreterPool.size() < 1)
			for (int i = 0; i < miPoolInkrements; i++) {
                POPythonInterpreter loInterpreter = new POPythonInterpreter();
                LOG.debug(JPOMessages.getString("str_pyt_UEB_jythonAngelegt")
                        + loInterpreter.toString());
                moInterpreterPool.add(loInterpreter);
            }
	}
	
	/**
	 * OC scripts run regardless; execute skips only the user scripts when this is false.
	 */
	protected boolean checkLicence()
	{
		return JPOInterface.getInstance().getLicenseManager().isLicensed(OCApplicationOptions.SCRIPTS);
	}

};
