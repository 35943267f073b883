/*
 * Runs the named user script through a POUserExit when dispatched. The constructor builds the exit
 * only for a non-blank name, and it gives the script the triggering event and action context.
 * executeAction turns a script failure into a failure event.
 */
package de.eltevio.planout.common.dispatcher;

import de.eltevio.common.dispatcher.OCDispatchActionBase;
import de.eltevio.common.dispatcher.OCFailEvent;
import de.eltevio.planout.common.gui.action.POAbstractAction;
import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.planout.python.POUserExit;
import de.eltevio.planout.python.exception.POScriptException;

import java.awt.event.ActionEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * Dispatcher zum Ausführen eines Jython-Userskriptes mit dem übergebenen
 * Namen.
 */
public class PODispExecuteScript extends OCDispatchActionBase {
    private static final Logger LOG = LoggerFactory.getLogger(PODispExecuteScript.class);

    private String mstrScriptName;
    private POUserExit moUserExit;
    private ActionEvent moEvent;
    private POAbstractAction moContext;

    /**
     * Standardkonstruktor.
     * 
     * @param pstrScriptName
     *            Ein Skriptname ohne Extension.
     */
    public PODispExecuteScript(String pstrScriptName, ActionEvent poEvent, POAbstractAction poContext) {
        mstrScriptName = pstrScriptName;

        // A null or whitespace-only name leaves no user exit, so executeAction does nothing and
        // fires no event.
        if (null == mstrScriptName || mstrScriptName.trim().length() < 1) {
            moUserExit = null;
        } else {
            moEvent = poEvent;
            moContext = poContext;
            // startup hands the event and context to the interpreter as userEvent and userContext.
            // getScriptNameBase reads the name from the outer object on each call.
            moUserExit = new POUserExit() {
                @Override
                protected void startup() {
                    moInterpreter.set("userEvent", PODispExecuteScript.this.moEvent);
                    moInterpreter.set("userContext", PODispExecuteScript.this.moContext);
                }

                @Override
                protected String getScriptNameBase() {
                    return PODispExecuteScript.this.mstrScriptName;
                }
            };
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see de.eltevio.common.dispatcher.OCDispatchActionBase#executeAction()
     */
    public void executeAction() {
        // Only POScriptException becomes a failure (code 142); this method itself never fires a
        // success event.
        if (null != moUserExit) {
            try {
                moUserExit.execute();
            } catch (POScriptException ex) {
                LOG.error("Unexpected error", ex);
                fireFailure(
                    new OCFailEvent(this, JPOMessages.getString("p_com_DES_errorexecSkript"), 142));
            }
        }
    }
}
