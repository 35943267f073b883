/*
 * Runs the numbered Python scripts bound to a user exit class inside a pooled Jython interpreter,
 * then an optional Groovy script. execute takes an interpreter, lets the subclass prepare it in
 * startup, runs the built-in OC scripts and, only when licensed, the user scripts, then calls
 * cleanup and frees the interpreter. All scripts of one run share that interpreter's namespace,
 * and script errors surface as POScriptException unless they carry an aborted project delete.
 */
package de.eltevio.planout.python;

import de.eltevio.common.util.Printf;
import de.eltevio.planout.common.exception.POAbortProjectDeleteException;
import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.planout.groovy.POGroovyScriptEngine;
import de.eltevio.planout.python.exception.POScriptException;
import de.eltevio.planout.python.userexit.GroovyScriptSupport;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.Vector;

import org.python.core.PyException;
import org.python.core.PyType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class POUserExit extends POUserExitBase {
	
	private static final Logger LOG = LoggerFactory.getLogger(POUserExit.class);
	
	protected POPythonInterpreter moInterpreter;
	
	public void execute() throws POScriptException {
		LOG.debug("Userexit ausgel\ufffdst: " + getScriptNameBase());
		isActivated();

		// Must come before startup and the scripts, which all use moInterpreter.
		checkInterpreter();

		try {
		startup();
		executeOpenComScripts("execute()");
		if (checkLicence())
			executeUserScripts("execute()");
		else
			LOG.info(JPOMessages.getString("p_pyt_UE_errorLizenz"));
		cleanup();
		} finally {
			moInterpreter.setIsRunning(false);
			moInterpreter = null;
		}
		
		// Runs only for subclasses implementing GroovyScriptSupport; the Groovy script is named by
		// the simple class name and receives the subclass's bindings.
		if (GroovyScriptSupport.class.isAssignableFrom(getClass()))
		{
			POGroovyScriptEngine.executeScript(getClass().getSimpleName(), ((GroovyScriptSupport) this).getBindings());
		}
	}

	protected void checkInterpreter() throws POScriptException {
		if (null == moInterpreter)
			moInterpreter = getInterpreter();
	}
	
	protected Map<String, Object> crateGroovyBinding(String[] pstArguments, Object[] pstValues)
	{
		return POGroovyScriptEngine.createGroovyBinding(pstArguments, pstValues);
	}

	private void isActivated() throws POScriptException {
	}

	protected void executeUserScripts(String command) throws POScriptException {
		String scriptLocation = "scripts";
		String prefix = "";
		executeScripts(scriptLocation, prefix, command);
	}

	protected void executeOpenComScripts(String command) throws POScriptException {
		// For a class MyExit this looks for OCMyExit1.py here, while user scripts are looked for
		// as scripts/MyExit1.py with no prefix.
		String scriptLocation = "de/eltevio/planout/python/scripts";
		String prefix = "OC";
		executeScripts(scriptLocation, prefix, command);
	}

	/**
	 * Each script is first executed to define its functions, then command runs in the same
	 * interpreter, so a later script's execute() replaces the earlier one before being called.
	 * Errors from execfile itself are not caught here.
	 */
	private void executeScripts(String scriptLocation, String prefix, String command) throws POScriptException {
		InputStream loStream=null;
		Vector loInputStreams = loadScripts(scriptLocation, prefix);
		try {
		for (int i = 0; i < loInputStreams.size(); i++) {
			loStream = (InputStream) loInputStreams.get(i);
			LOG.debug(JPOMessages.getString("str_pyt_UE_execSkript")
			+ (i + 1));
			moInterpreter.execfile(loStream);
			try {
				moInterpreter.exec(command);
				// Called once per script, only after its command succeeded.
				postExecution(moInterpreter);
			} catch (Exception ex) {
				// an aborted project delete is passed on unchanged
				POAbortProjectDeleteException loAbort = unwrapAbortDelete(ex);
				if (loAbort != null) {
					throw loAbort;
				}
				String lsClassName = getScriptNameBase();
				// For class MyExit with prefix OC this gives OCMyExit; the part after the last dot
				// is the whole name unless getScriptNameBase is overridden to return a dotted one.
				String lsFileName = prefix + lsClassName.substring(lsClassName.lastIndexOf('.') + 1); 
				LOG.error(Printf.format(JPOMessages.getString("p_pyt_UE_errorSkript"), new String[]{lsFileName,Integer.toString(i+1)}), ex); 
				// A Java exception thrown inside Python arrives wrapped, so its own message is
				// preferred; if unwrapping fails, the PyException message is used.
				if (ex instanceof PyException) {
					Exception loEx=null;
					try {
						loEx = (Exception) (((PyException) ex).value
								.__tojava__(Exception.class));
					} catch (Exception ex2) {
					}
					if (null!=loEx){
						throw new POScriptException(loEx.getMessage());
					}
				}
				throw new POScriptException(ex.getMessage());
			}
		}
		} finally {
			closeStreams(loInputStreams);
		}
	}

	private void closeStreams(Vector poStreams) {
		for (int i = 0; i < poStreams.size(); i++) {
			try {
				((InputStream) poStreams.get(i)).close();
			} catch (Exception ignore) {
			}
		}
	}

	protected void postExecution(POPythonInterpreter poInterpreter)
	{
	}

	/**
	 * Finds an abort in three ways: through POAbortProjectDeleteException.find, as the Java object
	 * carried by a PyException, or as a Python exception whose type name ends in
	 * POAbortProjectDeleteException, which is rebuilt from the value's text. Returns null
	 * otherwise.
	 */
	private POAbortProjectDeleteException unwrapAbortDelete(Exception poException) {
		POAbortProjectDeleteException loAbort = POAbortProjectDeleteException.find(poException);
		if (loAbort != null) {
			return loAbort;
		}

		if (!(poException instanceof PyException)) {
			return null;
		}

		PyException loPyEx = (PyException) poException;
		try {
			Object loJavaEx = loPyEx.value.__tojava__(Exception.class);
			if (loJavaEx instanceof POAbortProjectDeleteException) {
				return (POAbortProjectDeleteException) loJavaEx;
			}
		} catch (Exception ex2) {
		}

		// exception raised from Python code under the same type name
		if (loPyEx.type instanceof PyType && ((PyType) loPyEx.type).getName().endsWith("POAbortProjectDeleteException")) {
			String lstrMessage = (loPyEx.value != null) ? loPyEx.value.toString() : null;
			return new POAbortProjectDeleteException(lstrMessage);
		}

		return null;
	}

	/**
	 * Opens prefix + name + 1.py, 2.py and so on until a number is missing, so with OCMyExit1.py
	 * and OCMyExit3.py only the first is loaded. Returns the open streams in order, empty when
	 * number 1 is absent.
	 */
	protected Vector loadScripts(String scriptLocation, String prefix) {
		String lsFileName = prefix + getScriptNameBase();
		Vector loInputStreams = new Vector();
		InputStream loStream=null;
		int liNumber = 1;
		// scripts are numbered from 1 on; the search stops at the first missing number
		while (true) {
			String lstrTemp = scriptLocation + "/" 
			+ lsFileName + liNumber++ + ".py";
			loStream = getClass().getClassLoader().getResourceAsStream(lstrTemp);

			// prefer the file on disk if the resource resolves to one
			URL loUrl = getClass().getClassLoader().getResource(lstrTemp);
			if (null != loUrl) {
				try {
					File loFile;
					// Fails for resources inside a jar, which leaves the class loader stream in
					// use.
					loFile = new File(loUrl.toURI());
					if(null != loFile && loFile.exists()) {
					    InputStream loOldStream = loStream;
					    loStream = new java.io.FileInputStream(loFile);
					    if (null != loOldStream)
					        loOldStream.close();
					}
				} catch (Exception ignore) {
				}
			}
			LOG.debug(JPOMessages.getString("str_pyt_UE_sucheSkript") + lstrTemp); 
			if ( null == loStream)
				return loInputStreams;
			else
			{
				LOG.debug(JPOMessages.getString("str_pyt_UE_SkriptGefunden") + lstrTemp); 
				loInputStreams.add(loStream);
			}
		}
	}

	protected String getScriptNameBase() {
		return getClass().getSimpleName();
	}

	/**
	 * Called after an interpreter is assigned and before any script runs.
	 */
	protected abstract void startup();

	protected void cleanup() {
	}

};
