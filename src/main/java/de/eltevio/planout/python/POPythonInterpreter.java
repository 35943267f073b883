package de.eltevio.planout.python;

import org.python.util.PythonInterpreter;

/**
 * Jython-Interpreter des Interpreter-Pools; isRunning sagt, ob er gerade vergeben ist.
 */
public class POPythonInterpreter extends PythonInterpreter {

    private volatile boolean mbRunning = false;

    public boolean isRunning() {
        return mbRunning;
    }

    public void setIsRunning(boolean pbRunning) {
        mbRunning = pbRunning;
    }
}
