package de.eltevio.planout.common.Visualisierung.Actions;

import com.dlsc.djt.gantt.DjtDiagramEntry;

import de.eltevio.planout.common.Visualisierung.JPODjtDataDiagram;
import de.eltevio.planout.common.Visualisierung.JPODjtFrame;
import de.eltevio.planout.common.Visualisierung.JPODjtSheet;
import de.eltevio.planout.common.Visualisierung.JPOGanttProcess;
import de.eltevio.planout.common.Visualisierung.JPOGanttProject;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.dataObject.IPORole;
import de.eltevio.planout.common.dataObject.POGUIComponentProperties;
import de.eltevio.planout.common.dataObject.POIdentifier;
import de.eltevio.planout.common.gui.action.POAbstractAction;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Basis der Aktionen der Planungsoberfläche. Die Aktionskonfiguration eines Lizenzmoduls (welche
 * Lizenz-Bits eine Aktion braucht) wird einmal je Modul mit {@link #loadActionConfig(int, InputStream)}
 * geladen; eine Aktion übernimmt daraus ihre Lizenz-Bits (Schlüssel: ihr Bezeichner) und ist
 * nur freigegeben, wenn der Lizenzmanager der Anwendung sie lizenziert.
 * <p>
 * Eine Aktion kennt ihr Planungsfenster und das Blatt, auf dem sie arbeitet (ohne Fenster das
 * aktive Planungsfenster, ohne Blatt dessen aktuelles Blatt). Aus einem Kontextmenü eines Diagramms
 * aufgerufen, liefert {@link #isContextAction(ActionEvent)} dieses Diagramm. Mit einem Bezeichner
 * ({@link POIdentifier}) richtet sich Freigabe und Sichtbarkeit nach der Rolle des Benutzers.
 */
public abstract class JPODjtAction extends POAbstractAction {

    private static final long serialVersionUID = 1L;

    /**
     * Geladene Aktionskonfiguration je Modul: Aktionskennung → Lizenz-Bits (als Text).
     */
    private static final Map<Integer, Properties> moActionConfig = new ConcurrentHashMap<>();

    /** Bezeichner der Aktion für die Rollen-Einschränkungen; null ohne. */
    protected POIdentifier moIdentifier;

    /** Das Planungsfenster; null: das aktive. */
    protected JPODjtFrame moFrame;

    /** Das Blatt, auf dem die Aktion arbeitet; null: das aktuelle des Fensters. */
    protected JPODjtSheet moSheet;

    /** true, wenn moSheet nur vom Kontextmenü des letzten Aufrufs stammt. */
    private boolean mbSheetFromContext = false;

    /** Das eigene Blatt (moSheet) vor dem Kontextmenü; null: das aktuelle des Fensters. */
    private JPODjtSheet moSheetBeforeContext;

    /** Ergebnis der Rollenprüfung: bedienbar und sichtbar. */
    protected boolean moIsEnabledByRole = true;

    protected boolean moIsVisibleByRole = true;

    /**
     * Liest die Aktionskonfiguration des Moduls aus dem Strom (Schlüssel = Aktionskennung, Wert =
     * Lizenz-Bits) und ersetzt eine früher geladene. Der Strom wird nicht geschlossen.
     *
     * @throws IllegalArgumentException wenn kein Strom übergeben wird (Konfiguration fehlt)
     * @throws IOException wenn der Strom nicht lesbar ist
     */
    public static void loadActionConfig(int piModule, InputStream poIn) throws IOException {
        if (null == poIn) {
            throw new IllegalArgumentException("Keine Aktionskonfiguration für Modul " + piModule + " vorhanden");
        }
        Properties loConfig = new Properties();
        loConfig.load(poIn);
        moActionConfig.put(Integer.valueOf(piModule), loConfig);
    }

    /**
     * @param poIdentifier Bezeichner für die Rollen-Einschränkungen, null ohne
     * @param poFrame      Planungsfenster, null: das aktive
     * @param poIcon       Symbol, null ohne
     * @param pstrName     angezeigter Name
     */
    protected JPODjtAction(POIdentifier poIdentifier, JPODjtFrame poFrame, Icon poIcon, String pstrName) {
        super();
        moIdentifier = poIdentifier;
        moFrame = poFrame;
        putValue(Action.NAME, pstrName);
        if (poIcon != null) {
            putValue(Action.SMALL_ICON, poIcon);
        }
        initLicenseInfo();
        initAction();
        // Freigabe nach Rolle nur, wenn die Lizenz die Aktion freischaltet
        setEnabled(enabled);
    }

    protected JPODjtAction(JPODjtFrame poFrame, Icon poIcon, String pstrName) {
        this(null, poFrame, poIcon, pstrName);
    }

    /**
     * Übernimmt je Modul die Lizenz-Bits der Aktion aus der geladenen Aktionskonfiguration
     * (Schlüssel: voller Bezeichner, ohne Bezeichner der Klassenname); ohne Eintrag bleiben sie 0.
     */
    protected void initLicenseInfo() {
        String lstrKey = null == moIdentifier ? getClass().getName() : moIdentifier.getFullIdentifier();
        for (Map.Entry<Integer, Properties> loEntry : moActionConfig.entrySet()) {
            String lstrBits = loEntry.getValue().getProperty(lstrKey);
            if (null != lstrBits) {
                mlLicenseInfo[loEntry.getKey().intValue()] = Long.parseLong(lstrBits.trim());
            }
        }
    }

    /**
     * Frei nur, wenn der Lizenzmanager der laufenden Anwendung die Aktion lizenziert; sonst bleibt
     * sie gesperrt.
     */
    @Override
    public void setEnabled(boolean pbEnabled) {
        JPOInterface loInterface = JPOInterface.getInstance();
        super.setEnabled(pbEnabled && null != loInterface && loInterface.getLicenseManager().isLicensed(this));
    }

    /**
     * Richtet Freigabe und Sichtbarkeit nach der Rolle des Benutzers ein (nur mit Bezeichner;
     * ohne Rolle oder ohne Einschränkung bleibt die Aktion frei).
     */
    protected void initAction() {
        JPOInterface loInterface = JPOInterface.getInstance();
        IPORole loRole = loInterface == null ? null : loInterface.getActRole();
        if (null == moIdentifier || null == loRole) {
            return;
        }
        Object loConstraint = loRole.getRoleConstraint(moIdentifier.getFullIdentifier());
        if (loConstraint instanceof POGUIComponentProperties) {
            moIsEnabledByRole = ((POGUIComponentProperties) loConstraint).isEnabled();
            moIsVisibleByRole = ((POGUIComponentProperties) loConstraint).isVisible();
            setEnabled(moIsEnabledByRole);
        }
    }

    /**
     * Richtet den Menüeintrag für das Blatt ein (die Aktion arbeitet dann auf ihm).
     */
    public void initMenu(JMenuItem poItem, JPODjtSheet poSheet) {
        initMenu((AbstractButton) poItem, poSheet);
    }

    /**
     * Richtet den Knopf bzw. Menüeintrag für das Blatt ein: die Aktion arbeitet auf dem Blatt, der
     * Eintrag ist nur sichtbar, wenn die Rolle es erlaubt.
     */
    public void initMenu(AbstractButton poItem, JPODjtSheet poSheet) {
        if (poSheet != null) {
            moSheet = poSheet;
        }
        if (poItem != null) {
            poItem.setVisible(moIsVisibleByRole);
        }
    }

    public void setToolTipText(String pstrText) {
        putValue(Action.SHORT_DESCRIPTION, pstrText);
    }

    /**
     * Das Planungsfenster der Aktion; ohne eigenes das aktive Planungsfenster der Anwendung.
     */
    public JPODjtFrame getFrame() {
        if (moFrame != null) {
            return moFrame;
        }
        JPOInterface loInterface = JPOInterface.getInstance();
        Frame loActive = loInterface == null ? null : loInterface.getActiveFrame();
        return loActive instanceof JPODjtFrame ? (JPODjtFrame) loActive : null;
    }

    /**
     * Das Blatt der Aktion; ohne eigenes das aktuelle Blatt des Planungsfensters, null ohne.
     */
    public JPODjtSheet getSheet() {
        if (moSheet != null) {
            return moSheet;
        }
        JPODjtFrame loFrame = getFrame();
        if (loFrame != null && loFrame.getGanttChart() != null && loFrame.getGanttChart().getSheet() instanceof JPODjtSheet) {
            return (JPODjtSheet) loFrame.getGanttChart().getSheet();
        }
        return null;
    }

    public void setSheet(JPODjtSheet poSheet) {
        moSheet = poSheet;
    }

    /**
     * Das Diagramm, aus dessen Kontextmenü die Aktion aufgerufen wurde; null, wenn sie aus dem
     * Hauptmenü, einer Werkzeugleiste oder per Tastatur kam. Gesucht wird von der Quelle des
     * Ereignisses über die Menüs (bei Untermenüs über deren Aufrufer, bei einem Balken über seine
     * Zeile) bis zu einem Diagramm.
     */
    protected JPODjtDataDiagram isContextAction(ActionEvent poEvent) {
        Object loCurrent = poEvent == null ? null : poEvent.getSource();
        while (loCurrent != null) {
            if (loCurrent instanceof JPODjtDataDiagram) {
                return (JPODjtDataDiagram) loCurrent;
            }
            if (loCurrent instanceof DjtDiagramEntry) {
                // Menü eines Balkens: das Diagramm (die Zeile) des Balkens
                loCurrent = ((DjtDiagramEntry) loCurrent).getDiagram();
            } else if (loCurrent instanceof JPopupMenu) {
                loCurrent = ((JPopupMenu) loCurrent).getInvoker();
            } else if (loCurrent instanceof Component) {
                loCurrent = ((Component) loCurrent).getParent();
            } else {
                loCurrent = null;
            }
        }
        return null;
    }

    /**
     * Der Vorgang bzw. das Projekt, auf dem die Aktion arbeitet: das Datenobjekt des Diagramms aus
     * dem Kontextmenü, sonst das des ersten ausgewählten Diagramms des Blatts; null ohne.
     */
    protected JPOGanttProcess getContextProcess(ActionEvent poEvent) {
        Object loDiag = isContextAction(poEvent);
        JPODjtSheet loSheet = getSheet();
        if (loDiag == null && loSheet != null && loSheet.getSelectedDiagrams() != null && loSheet.getSelectedDiagrams().length > 0) {
            loDiag = loSheet.getSelectedDiagrams()[0];
        }
        if (loDiag instanceof JPODjtDataDiagram && ((JPODjtDataDiagram) loDiag).getDataObject() instanceof JPOGanttProcess) {
            return (JPOGanttProcess) ((JPODjtDataDiagram) loDiag).getDataObject();
        }
        return null;
    }

    /**
     * Das Projekt des Vorgangs bzw. Projekts aus {@link #getContextProcess(ActionEvent)}; null ohne.
     */
    protected JPOGanttProject getContextProject(ActionEvent poEvent) {
        JPOGanttProcess loProcess = getContextProcess(poEvent);
        return loProcess == null ? null : loProcess.getProjectRef();
    }

    /**
     * Aus dem Kontextmenü eines Diagramms aufgerufen, arbeitet die Aktion auf dessen Blatt.
     * Unterklassen rufen super.actionPerformed zuerst.
     */
    @Override
    public void actionPerformed(ActionEvent poEvent) {
        JPODjtDataDiagram loDiagram = isContextAction(poEvent);
        if (loDiagram != null && loDiagram.getSheet() != null) {
            if (!mbSheetFromContext) {
                moSheetBeforeContext = moSheet;
            }
            moSheet = loDiagram.getSheet();
            mbSheetFromContext = true;
        } else if (mbSheetFromContext) {
            // das Blatt eines früheren Kontextmenüs gilt nicht weiter, wieder das eigene
            moSheet = moSheetBeforeContext;
            mbSheetFromContext = false;
        }
    }
}
