package de.eltevio.planout.python.userexit;

import java.util.Map;

/**
 * User Exit, der nach seinen Python-Skripten auch das Groovy-Skript seines Namens ausführt;
 * getBindings liefert die Variablen für dieses Skript.
 */
public interface GroovyScriptSupport {

    Map<String, Object> getBindings();
}
