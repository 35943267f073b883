/*
 * Wraps Swing's JOptionPane and SwingX's JXErrorPane so that messages, yes/no/cancel questions and
 * exceptions appear with button labels from JPOMessages, and are also written to the SLF4J log.
 * Every message dialog goes through the four-argument showMessageDialog, which obeys the global
 * mbDeactivateMessages switch and appends the current call path from getTrace to the log entry.
 * Confirm dialogs build their own pane, add mnemonics and a key listener to its buttons, and map
 * the clicked label back to an index. The static label and mnemonic fields are shared by the
 * dialog setup and the key handling, and ReloadResourceFile refreshes them.
 */
package de.eltevio.common;

import de.eltevio.common.dispatcher.OCFailEvent;
import de.eltevio.planout.common.language.JPOMessages;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.jdesktop.swingx.JXErrorPane;
import org.jdesktop.swingx.error.ErrorInfo;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Zeigt Meldungen, Rückfragen und Fehler in Dialogen an und schreibt sie ins Log.
 */
public class JOCErrorHandler {

    /**
     * Same values as the matching JOptionPane message-type constants, so they can be passed
     * straight to the JOptionPane calls below.
     */
    public static final int ERROR_MESSAGE = 0;
    public static final int INFORMATION_MESSAGE = 1;
    public static final int WARNING_MESSAGE = 2;
    public static final int QUESTION_MESSAGE = 3;
    public static final int PLAIN_MESSAGE = -1;

    /**
     * Equals JOptionPane.YES_NO_OPTION, the value showConfirmDialog checks to offer only the yes
     * and no buttons.
     */
    public static final int YES_NO_OPTION = 0;

    /**
     * Labels and mnemonics are read once at class load. Each mnemonic is the first character of
     * its entry, so an empty entry makes charAt(0) throw during class initialization. The fields
     * are not final so that ReloadResourceFile can replace them.
     */
    private static String OPTTEXT_YES = JPOMessages.getString("l_Ja");
    private static char OPTTEXT_YES_MNE = JPOMessages.getString("a_Ja").charAt(0);
    private static String OPTTEXT_NO = JPOMessages.getString("l_nein");
    private static char OPTTEXT_NO_MNE = JPOMessages.getString("a_Nein").charAt(0);
    private static String OPTTEXT_CANCEL = JPOMessages.getString("b_Abbrechen");
    private static char OPTTEXT_CANCEL_MNE = JPOMessages.getString("a_Abbrechen_a").charAt(0);

    private static final Logger LOG = LoggerFactory.getLogger(JOCErrorHandler.class);

    /**
     * Global switch: while it is true, every showMessageDialog overload returns at once without
     * logging or showing anything. Confirm dialogs and displayException(Exception) do not check
     * it.
     */
    public static boolean mbDeactivateMessages = false;

    /**
     * @param parentComp	Elternkomponente
     * @param message       Meldungstext
     * @see <code>javax.swing.JOptionPane.showMessageDialog()</code>
     */
    public static void showMessageDialog(Component parentComp, String message) {
        // The title comes from JPOMessages, and the type is PLAIN_MESSAGE, so the dialog shows no
        // icon.
        showMessageDialog(parentComp, message, JPOMessages.getString("str_POMeldungen"), PLAIN_MESSAGE);
    }

    /**
     * Instance-level entry point that only delegates to the static overload.
     */
    public void showMessageDialogNS(Component parentComp, String message) {
        showMessageDialog(parentComp, message);
    }

    /**
     * @param parentComp	Elternkomponente
     * @param message
     * @param msgTyp        PLAIN_MESSAGE, ERROR_MESSAGE, INFORMATION_MESSAGE, WARNING_MESSAGE
     *                                           QUESTION_MESSAGE
     * @see <code>javax.swing.JOptionPane.showMessageDialog()</code>
     */
    public static void showMessageDialog(Component parentComp, String message, int msgTyp) {
        showMessageDialog(parentComp, message, JPOMessages.getString("str_POMeldungen"), msgTyp);
    }

    public void showMessageDialogNS(Component parentComp, String message, int msgTyp) {
        showMessageDialog(parentComp, message, msgTyp);
    }

    /**
     * @param parentComp
     * @param msg
     * @param title
     * @param msgTyp (PLAIN_MESSAGE, ERROR_MESSAGE, INFORMATION_MESSAGE, WARNING_MESSAGE
     * 						QUESTION_MESSAGE)
     * @see <code>javax.swing.JOptionPane.showMessageDialog()</code>
     */
    static public void showMessageDialog(Component parentComp, String msg, String title, int msgTyp) {
        // The check comes before the logging as well, so suppressed messages leave no trace in the
        // log.
        if (mbDeactivateMessages) {
            return;
        }
        // The result of getTrace begins with a line break, so the call path is logged on the lines
        // after the message.
        LOG.debug("unexpected error: {}", msg + getTrace());
        // This call is modal and returns only after the user closes the dialog.
        JOptionPane.showMessageDialog(parentComp, msg, title, msgTyp);
    }

    /**
     * @see <code>javax.swing.JOptionPane.showConfirmDialog()</code>
     */
    public static int showConfirmDialog(Component parentComponent, Object message, String title, int optionType, int messageType) {
        // A null icon lets JOptionPane choose the default icon for messageType.
        return showConfirmDialog(parentComponent, message, title, optionType, messageType, (Icon)null);
    }

    /**
     * @see <code>javax.swing.JOptionPane.showConfirmDialog()</code>
     */
    public static int showConfirmDialog(Component parentComponent, Object message, String title, int optionType, int messageType, Icon icon) {
        // Any option type other than the two checked below falls back to the yes, no and cancel
        // labels. Because the pane gets these strings as its options, getValue later returns the
        // chosen label and not an int.
        String[] defaultText = new String[] {OPTTEXT_YES, OPTTEXT_NO, OPTTEXT_CANCEL};
        String[] yesNoText = new String[] {OPTTEXT_YES, OPTTEXT_NO};
        String[] yesNoCancelText = new String[] {OPTTEXT_YES, OPTTEXT_NO, OPTTEXT_CANCEL};

        String[] textMessages = defaultText;
        if (optionType == JOptionPane.YES_NO_CANCEL_OPTION) { textMessages = yesNoCancelText; }
        if (optionType == JOptionPane.YES_NO_OPTION) { textMessages = yesNoText; }

        // Erzeugen einer JOptionPane
        final JOptionPane pane = new JOptionPane(message, messageType, optionType, icon, textMessages, null);
        // createDialog returns a modal dialog. The pane stays reachable through its final
        // variable, which the key listeners and the result lookup both need.
        JDialog dialog = pane.createDialog(parentComponent, title);

        try {
            // Relies on the pane's second child being the panel whose children are all option
            // buttons. If the layout differs, the cast or index error lands in the catch below.
            // The error is logged, and the dialog still opens, possibly without mnemonics.
            Component[] comps = ((JComponent)pane.getComponent(1)).getComponents();
            for (int i = 0; i < comps.length; i++) {
                // Buttons are matched by label while ignoring case, so any button whose text
                // equals one of the three labels gets that mnemonic.
                if (OPTTEXT_YES.equalsIgnoreCase(((JButton)comps[i]).getText())) {
                    ((JButton)comps[i]).setMnemonic(OPTTEXT_YES_MNE);
                } else
                if (OPTTEXT_NO.equalsIgnoreCase(((JButton)comps[i]).getText())) {
                    ((JButton)comps[i]).setMnemonic(OPTTEXT_NO_MNE);
                } else
                if (OPTTEXT_CANCEL.equalsIgnoreCase(((JButton)comps[i]).getText())) {
                    ((JButton)comps[i]).setMnemonic(OPTTEXT_CANCEL_MNE);
                }

                // Every button forwards key presses to button_keyPressed, so typing a mnemonic
                // character clicks the matching button even while another button has focus.
                comps[i].addKeyListener(new KeyAdapter() {
                    @Override
                    public void keyPressed(KeyEvent e) {
                        button_keyPressed(pane, e);
                    }
                });
            }
        } catch (Exception ex) {
            LOG.error(JPOMessages.getString("e_Setzen_der_Mnemonics"), ex);
        }
        // Blocks until the modal dialog closes, so the value read next is the user's final choice.
        dialog.show();
        dialog.dispose();

        Object selectedValue = pane.getValue();

        // Null means the dialog was closed without pressing a button, for example through the
        // window's close control.
        if (selectedValue == null) {
            return JOptionPane.CLOSED_OPTION;
        }

        // Returns the label's position, which lines up with JOptionPane's result codes. For
        // example, choosing the second label, "no", in a yes/no dialog returns 1, which equals
        // NO_OPTION.
        int maxCounter = textMessages.length;
        for (int counter = 0; counter < maxCounter; counter++) {
            if (textMessages[counter].equals(selectedValue)) {
                return counter;
            }
        }

        // Reached when the value is none of the labels, such as the pane's initial value.
        return JOptionPane.CLOSED_OPTION;
    }

    /**
     * <code>createStacktraceString()</code> Erstellt einen String aus einem Exception-Stacktrace
     *
     * @param e Exception
     * @return String, Stacktrace der Exception
     */
    public static String createStackTraceString(Exception e) {
        // A null exception yields an empty string. The bytes are turned back into text with the
        // platform default charset.
        OutputStream out = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(out);
        if (e != null) {
            e.printStackTrace(ps);
        }
        ps.flush();
        return out.toString();
    }

    /**
     * Schreibt die Nachricht zusammen mit dem aktuellen Aufrufpfad ins Log.
     *
     * @param strMsg hängt diesen String an das Logfile an.
     */
    public static void addLogMessage(String strMsg)
    {
        // Appends the call path of this call, so each entry shows where it was logged from.
        LOG.debug(strMsg + getTrace());
    }
    public static void addLogMessage(Exception ex)
    {
        // The message is empty, so only the exception and its stack trace are logged, at debug
        // level.
        LOG.debug("", ex);
    }

    /**
     * Builds the current call path by printing a freshly created exception. Its frame lines
     * therefore start at getTrace itself, followed by its callers.
     */
    protected static String getTrace()
    {
        String strTemp="";
        try
        {
            Exception ex = new Exception("stacktrace-Exception");
            // Cutting at the first newline drops the exception's own text line but keeps the
            // newline, so the result starts with a line break and then the frame lines. If the cut
            // throws, the full text assigned here is returned.
            strTemp=createStackTraceString(ex);
            // erste Zeile (Exception-Text) abschneiden
            strTemp=strTemp.substring(strTemp.indexOf('\n'));
        }catch(Exception e){}
        // Empty only if creating or printing the exception throws, which the empty catch swallows.
        return strTemp;
    }


    /**
     * Replaces all six labels and mnemonics with the current JPOMessages values. Only dialogs
     * created afterwards use them. An empty mnemonic entry makes this method throw part way
     * through, leaving the earlier fields already updated.
     */
    public static void ReloadResourceFile(){
        OPTTEXT_YES = JPOMessages.getString("l_Ja");
        OPTTEXT_YES_MNE = JPOMessages.getString("a_Ja").charAt(0);
        OPTTEXT_NO = JPOMessages.getString("l_nein");
        OPTTEXT_NO_MNE = JPOMessages.getString("a_Nein").charAt(0);
        OPTTEXT_CANCEL = JPOMessages.getString("b_Abbrechen");
        OPTTEXT_CANCEL_MNE = JPOMessages.getString("a_Abbrechen_a").charAt(0);
    }

    /**
     * Logged at error level even when mbDeactivateMessages suppresses the dialog. The dialog uses
     * showMessageDialog with the default title and the plain type.
     */
    public static void displayException(OCFailEvent evt) {
        LOG.error(evt.getMessage());
        showMessageDialog(JOptionPane.getRootFrame(), evt.getMessage());
    }

    /**
     * ex must not be null, because its message and stack trace are read without a check.
     */
    public static void displayException(Exception ex){
        LOG.error("Unexpected error", ex);

        // The short text comes from cutPackageNames and the expandable details from
        // buildDetailedMessage. The exception object itself is not handed to ErrorInfo.
        ErrorInfo loInfo = new ErrorInfo(
                JPOMessages.getString("p_Es_ist_ein_Fehler2"), //title
                cutPackageNames(ex.getMessage()), // basicErrorMessage
                buildDetailedMessage(ex), //detailedErrorMessage
                null, //category
                null, //exception
                null, //errorLevel
                null); //relatedBugs

        // Shown with a null parent, so the dialog is not attached to any caller window.
        JXErrorPane.showDialog(null, loInfo);
    }

    /**
     * Shortens an exception message for display. Example: "java.io.IOException: disk full" has its
     * first colon at index 19, followed by a space. That ": " becomes a colon plus a line break.
     * The last dot before the colon is at index 7, so everything up to it is dropped, leaving
     * "IOException:" with "disk full" on the next line. A message without a colon that ends in
     * "Exception" keeps only the part after its last dot. Every non-empty result gets the
     * JPOMessages error text and a newline in front; null or empty input is returned unchanged.
     */
    private static String cutPackageNames(String pstrFullExecName) {
        if (null != pstrFullExecName
        &&  pstrFullExecName.length() > 0){
            int liFirstColon = -1;
            int liLastPoint = -1;

            // Zeilenumbruch nach dem ersten ':' einfügen
            liFirstColon = pstrFullExecName.indexOf(":");
            // A colon at index 0 is treated as no colon and handled in the else branch.
            if (liFirstColon > 0){

                //Vielleicht ein ':' mit oder ohne Nachfolgezeichen: ":x"
                if ((pstrFullExecName.length() - 1) >= (liFirstColon + 1)
                &&  Character.valueOf(" ".charAt(0)).equals(pstrFullExecName.charAt(liFirstColon + 1))){
                    pstrFullExecName = pstrFullExecName.replaceFirst(": ", ":\n");
                }else{
                    pstrFullExecName = pstrFullExecName.replaceFirst(":", ":\n");
                }

                // liFirstColon is still valid after the insert, because the line break was added
                // after the colon.
                liLastPoint = pstrFullExecName.substring(0, liFirstColon).lastIndexOf(".");

                // At least one character must sit between the dot and the colon, so a prefix such
                // as "a.:" is kept whole.
                if (liLastPoint > 0
                &&  liLastPoint < liFirstColon - 1){

                    pstrFullExecName = pstrFullExecName.substring(liLastPoint + 1);
                }
            }else{
                //Endet mit `...Exception`?
                liLastPoint = pstrFullExecName.lastIndexOf(".");

                // A dot at index 0 does not trigger the cut.
                if (pstrFullExecName.endsWith(new String("Exception"))
                &&  liLastPoint > 0){
                    pstrFullExecName = pstrFullExecName.substring(liLastPoint + 1);
                }
            }
            // Only reached for non-empty input, so null and empty messages get no prefix.
            pstrFullExecName = JPOMessages.getString("p_Es_ist_ein_Fehler") + "\n" + pstrFullExecName;
        }
        return pstrFullExecName;
    }

    /**
     * Builds an HTML fragment with three parts: the class name, then the localized message with
     * newlines turned into HTML line-break tags, then one stack frame per line. Only the top-level
     * exception's own frames are listed, not those of its causes.
     */
    private static String buildDetailedMessage(Exception poEx) {
        String lstrRet = "";

        // A class name is never empty, so the Error section always appears.
        if (null != poEx.getClass().getName()
        && poEx.getClass().getName().length() > 0){
            lstrRet += "<b><u>Error:</u></b><p>";
            lstrRet += poEx.getClass().getName();
            lstrRet += "<p>";
        }

        // This section is skipped when the message is null or empty.
        if (null != poEx.getLocalizedMessage()
        && poEx.getLocalizedMessage().length() > 0){
            lstrRet += "<b><u>Message:</u></b><p>";
            lstrRet += poEx.getLocalizedMessage().replace("\n", "<br>");
            lstrRet += "<p>";
        }

        lstrRet += "<b><u>StackTrace:</u></b><p>";
        for (StackTraceElement loElem : poEx.getStackTrace()) {
            lstrRet += loElem.toString() + "<br>";
        }
        lstrRet += "<p>";

        return lstrRet;
    }

    /**
     * Clicks the button whose mnemonic equals the typed character. This comparison is
     * case-sensitive, unlike the label match. It expects the same button-panel layout as
     * showConfirmDialog and logs an error, instead of throwing, when that layout does not hold.
     */
    private static void button_keyPressed(JOptionPane poPane, KeyEvent e) {
        try {
            Component[] comps = ((JPanel)poPane.getComponent(1)).getComponents();
            for (int i = 0; i < comps.length; i++) {
                if (OPTTEXT_YES.equalsIgnoreCase(((JButton)comps[i]).getText()) && (e.getKeyChar() == OPTTEXT_YES_MNE)) {
                    ((JButton)comps[i]).doClick();
                } else
                if (OPTTEXT_NO.equalsIgnoreCase(((JButton)comps[i]).getText()) && (e.getKeyChar() == OPTTEXT_NO_MNE)) {
                    ((JButton)comps[i]).doClick();
                } else
                if (OPTTEXT_CANCEL.equalsIgnoreCase(((JButton)comps[i]).getText()) && (e.getKeyChar() == OPTTEXT_CANCEL_MNE)) {
                    ((JButton)comps[i]).doClick();
                }
            }
        } catch (Exception ex) {
            LOG.error(JPOMessages.getString("e_Verarbeiten_KeyEvents_fehlgeschlagen"), ex);
        }
    }
}
