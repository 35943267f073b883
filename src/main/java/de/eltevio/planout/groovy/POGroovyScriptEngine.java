package de.eltevio.planout.groovy;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Führt die Groovy-Skripte der User Exits aus: scripts/&lt;Name&gt;.groovy aus dem Klassenpfad,
 * mit den übergebenen Variablen.
 */
public final class POGroovyScriptEngine {

    private static final Logger LOG = LoggerFactory.getLogger(POGroovyScriptEngine.class);

    private static final String SCRIPT_LOCATION = "scripts/";

    private POGroovyScriptEngine() {
    }

    /**
     * Baut die Variablen eines Skripts aus Namen und Werten gleicher Position.
     */
    public static Map<String, Object> createGroovyBinding(String[] pstrArguments, Object[] poValues) {
        Map<String, Object> loBinding = new HashMap<>();
        for (int i = 0; i < pstrArguments.length; i++) {
            loBinding.put(pstrArguments[i], poValues[i]);
        }
        return loBinding;
    }

    /**
     * Führt scripts/&lt;pstrName&gt;.groovy aus, wenn es das gibt. Fehler des Skripts werden
     * protokolliert.
     *
     * @return der Wert des Skripts oder null
     */
    public static Object executeScript(String pstrName, Map<String, Object> poBindings) {
        String lstrResource = SCRIPT_LOCATION + pstrName + ".groovy";
        URL loUrl = POGroovyScriptEngine.class.getClassLoader().getResource(lstrResource);
        if (null == loUrl) {
            LOG.debug("Groovy script not found: {}", lstrResource);
            return null;
        }
        Binding loBinding = new Binding();
        if (null != poBindings) {
            poBindings.forEach(loBinding::setVariable);
        }
        try (Reader loReader = new InputStreamReader(loUrl.openStream(), StandardCharsets.UTF_8)) {
            LOG.debug("Executing Groovy script {}", loUrl);
            return new GroovyShell(POGroovyScriptEngine.class.getClassLoader(), loBinding)
                    .evaluate(loReader, pstrName + ".groovy");
        } catch (Exception ex) {
            LOG.error("Error in Groovy script " + lstrResource, ex);
            return null;
        }
    }
}
