/*
 * Runs a script statement named by the caller with named parameters and returns the script's
 * returnObject variable. It returns null when there is no interpreter or the licence check fails.
 */
package de.eltevio.planout.python.userexit;

import de.eltevio.planout.python.POUserExitPermanent;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerDefaultScript2 extends POUserExitPermanent {
	private static final Logger LOG = LoggerFactory
			.getLogger(ServerDefaultScript2.class);

	public ServerDefaultScript2() {
		super(true);
	}

	public Object runMethod(String pstrMethod,
			Map<String, Serializable> poParams) throws Exception {
		if (null != moInterpreter && checkLicence()) {
			if (null != poParams) {
				Iterator<String> loKeyIter = poParams.keySet().iterator();
				while (loKeyIter.hasNext()) {
					String lstrKey = loKeyIter.next();
					// Each parameter is bound under its map key and stays bound after the run.
					moInterpreter.set(lstrKey, poParams.get(lstrKey));
				}
			}
			// Script errors are not caught here; they reach the caller through the throws clause.
			moInterpreter.exec(pstrMethod);

			return moInterpreter.get("returnObject");
		}

		return null;
	}
}
