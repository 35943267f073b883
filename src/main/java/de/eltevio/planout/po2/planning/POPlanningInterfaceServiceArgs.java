package de.eltevio.planout.po2.planning;

/**
 * Kommandozeilenargumente der Planung für den Aufruf von außen: -externalID &lt;ID&gt; (Projekt
 * nach Projektnummer) und -view &lt;ID&gt; (in dieser gespeicherten Ansicht).
 */
public class POPlanningInterfaceServiceArgs {

    /** Externe ID des zu zeigenden Projekts, null ohne */
    public String mstrExternalID = null;

    /** ID der Ansicht, null ohne */
    public String mstrView = null;

    /**
     * Liest die Argumente; ein Schalter ohne folgenden Wert wird übergangen.
     */
    public static POPlanningInterfaceServiceArgs parse(String[] pstrArgs) {
        POPlanningInterfaceServiceArgs loArgs = new POPlanningInterfaceServiceArgs();
        if (pstrArgs == null) {
            return loArgs;
        }
        for (int i = 0; i + 1 < pstrArgs.length; i++) {
            if ("-externalID".equalsIgnoreCase(pstrArgs[i])) {
                loArgs.mstrExternalID = pstrArgs[++i];
            } else if ("-view".equalsIgnoreCase(pstrArgs[i])) {
                loArgs.mstrView = pstrArgs[++i];
            }
        }
        return loArgs;
    }
}
