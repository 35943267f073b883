/*
 * Project search panel: lays out fields for a status range, a creation date range, responsible,
 * project number, short name and process type. Enter, leaving a field, or the reload button calls
 * reloadTable. reloadTable builds a PDProjectSearch from the filled fields, queries the database,
 * drops entries that are not readable, and passes the list to the parent dialog's setData. The
 * extended-search button is shown only when initPanel obtains an extended dialog; the where clause
 * that dialog returns is kept and added to every later reload.
 */
package de.eltevio.planout.common.gui.dialog;

import de.eltevio.common.JOCErrorHandler;
import de.eltevio.common.gui.OCButton;
import de.eltevio.common.gui.OCDateInputField;
import de.eltevio.common.gui.OCTextfield;
import de.eltevio.planout.common.DB.JPODataInterface;
import de.eltevio.planout.common.DB.JPOGetDBInterface;
import de.eltevio.planout.common.Visualisierung.Dialog.JPODialogTableSelectDetails;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceObject;
import de.eltevio.planout.common.beans.POStatusSelect;
import de.eltevio.planout.common.dataObject.POStatusElement;
import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.planout.common.rmi.dataObject.PDProjectSearch;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;


public class POPanelSearchProject extends POPanelSearchCriteria {

    private static final Logger LOG = LoggerFactory.getLogger(POPanelSearchProject.class);

    protected OCButton moBExtended = new OCButton();

    /**
     * Holds the clause from the extended dialog. It is null until that dialog returns a value and
     * is overwritten, even with null, each time the dialog closes.
     */
    protected String mstrWhere2 = null;
    
    /**
     * Only passed on to getProjectList through miProjectSelectType; this class gives them no
     * further meaning.
     */
    public static final int LOAD_PROC = 0;
    public static final int LOAD_TMPL = 1;
    public static final int LOAD_PROC_TMPL = 2;
    public static final int LOAD_PROC_TASK = 3;
    public static final int LOAD_TMPL_TASK = 4;
    public static final int LOAD_PROC_TMPL_TASK = 5;

    protected int miProjectSelectType = LOAD_PROC;
    
    /**
     * Last list handed to the parent dialog. If the query throws, it is replaced by an empty list;
     * it is null before the first load.
     */
    protected Vector m_OriginalData;
    protected OCTextfield moResponsible = new OCTextfield();
    protected JLabel jLabelStatus = new JLabel();
    protected JLabel jLabelStatus2 = new JLabel();
    /**
     * Both selectors use the same status mapping, so the range ends are picked from one set of
     * statuses.
     */
    protected POStatusSelect moStatusFrom = new POStatusSelect(JPOInterface.getAppExt().getStatusMapping());
    protected POStatusSelect moStatusTo = new POStatusSelect(JPOInterface.getAppExt().getStatusMapping());
    protected JLabel jLabelBeginDate = new JLabel();
    protected JLabel jLabelEndDate = new JLabel();
    protected OCDateInputField jTextFieldBeginDate = new OCDateInputField(true,true);
    protected OCDateInputField jTextFieldEndDate = new OCDateInputField(true,true);
    protected JLabel moLabelResponsible = new JLabel();
    protected OCButton moLoadList = new OCButton();
    protected JLabel jLabelStichwort = new JLabel();
    protected JLabel jLabelProjektnummer = new JLabel();
    protected JLabel jLabelVorgangsart = new JLabel();

    protected OCTextfield moName = new OCTextfield();
    protected OCTextfield moProjektnummer = new OCTextfield();
    protected OCTextfield moProcessType = new OCTextfield();

    /**
     * A failure in jbInit is only logged, so the panel may be left partly built.
     */
    public POPanelSearchProject() {
        try {
            jbInit();
        } catch (Exception e) {
            LOG.error("Unexpected error", e);
        }
    }
    
    protected void jbInit() throws Exception {

        this.setLayout(new GridBagLayout());
        setBorder(BorderFactory.createEtchedBorder());

        moBExtended.setVisible(false);
        moBExtended.setDefaultCapable(false);
        moBExtended.setText(JPOMessages.getString("str_Erweiterte_Suche"));

        moResponsible.setMaximumSize(new Dimension(400, 20));
        jLabelBeginDate.setText(JPOMessages.getString("l_Anzeigen_von_Datum"));
        jLabelEndDate.setText(JPOMessages.getString("l_bis"));
        jLabelStatus.setText(JPOMessages.getString("l_Anzeigen_von_Status"));
        jLabelStatus2.setText(JPOMessages.getString("l_bis"));
        moLoadList.setRequestFocusEnabled(true);
        moLoadList.setText(JPOMessages.getString("l_Aktualisieren"));
        moLoadList.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                reloadTable();
            }
        });
        moLabelResponsible.setText(JPOMessages.getString("l_Verantwortl_"));
        jLabelStichwort.setText(JPOMessages.getString("l_ShortNameProject"));
        jLabelProjektnummer.setText(JPOMessages.getString("l_Projektnummer"));
        jLabelVorgangsart.setText(JPOMessages.getString("l_Vorgangsart"));
        moName.setPreferredSize(new Dimension(50, 20));
        moProjektnummer.setPreferredSize(new Dimension(50, 20));
        moProcessType.setPreferredSize(new Dimension(50, 20));
        
        // One key listener and one focus listener are shared by every input field; both act only
        // on this panel's reload button.
        POPanelSearchCriteria.PODetailsKeyListener loDetList = new POPanelSearchCriteria.PODetailsKeyListener(this);
        POPanelSearchCriteria.PODetailsFocusListener loFocusList = new POPanelSearchCriteria.PODetailsFocusListener(this);
        moStatusFrom.addKeyListener(loDetList);
		moStatusTo.addKeyListener(loDetList);
		jTextFieldBeginDate.addKeyListener(loDetList);
        jTextFieldEndDate.addKeyListener(loDetList);
        moResponsible.addKeyListener(loDetList);
        moName.addKeyListener(loDetList);
        moProjektnummer.addKeyListener(loDetList);
		moProcessType.addKeyListener(loDetList);

        moStatusFrom.addFocusListener(loFocusList);
		moStatusTo.addFocusListener(loFocusList);
		jTextFieldBeginDate.addFocusListener(loFocusList);
        jTextFieldEndDate.addFocusListener(loFocusList);
        moResponsible.addFocusListener(loFocusList);
        moName.addFocusListener(loFocusList);
        moProjektnummer.addFocusListener(loFocusList);
		moProcessType.addFocusListener(loFocusList);
		
        // A cancelled dialog clears the earlier clause but triggers no reload. The clause then
        // falls away at the next reload.
        moBExtended.addActionListener(e -> {
            mstrWhere2 = moExtSearchDialog.showIt();
            if (mstrWhere2 != null) {
                this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                reloadTable();
                this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            }
        });

        JComponent separator = new JSeparator();
        separator.setBorder(BorderFactory.createEtchedBorder());
        // Only the order of gridy values matters to GridBagLayout; the unused row indexes between
        // 4 and 100 take no space.
        add(separator, new GridBagConstraints(0, 4, 5, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, -1));
        add(jLabelStatus, new GridBagConstraints(0, 10, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, -1));
        add(moStatusFrom, new GridBagConstraints(1, 10, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, -1));
        add(jLabelStatus2, new GridBagConstraints(2, 10, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, -1));
        add(moStatusTo, new GridBagConstraints(3, 10, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, -1));
        add(moBExtended, new GridBagConstraints(4, 10, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, -1));
        add(jLabelBeginDate, new GridBagConstraints(0, 20, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 4), 0, -1));
        add(jTextFieldBeginDate, new GridBagConstraints(1, 20, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, -1));
        add(jLabelEndDate, new GridBagConstraints(2, 20, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, -1));
        add(jTextFieldEndDate, new GridBagConstraints(3, 20, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, -1));
        add(moLabelResponsible, new GridBagConstraints(0, 30, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, -1));
        add(moResponsible, new GridBagConstraints(1, 30, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, -1));

        add(jLabelProjektnummer, new GridBagConstraints(0, 35, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, -1));
        add(moProjektnummer, new GridBagConstraints(1, 35, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, -1));
        
        add(jLabelStichwort, new GridBagConstraints(0, 40, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, -1));
        add(moName, new GridBagConstraints(1, 40, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, -1));
        
        add(jLabelVorgangsart, new GridBagConstraints(0, 50, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, -1));
		add(moProcessType, new GridBagConstraints(1, 50, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, -1));
		

        add(moLoadList, new GridBagConstraints(4, 100, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, -1));
    }

    /**
     * Lower bound is the first entry in the map's iteration order. Example with keys iterated as
     * 100, 200, 300, 400: from is 100's status and to is 200's. An empty map throws at next(); the
     * exception is logged and both selectors stay unchanged.
     */
    public void setSearchDefaultValues() {
        try {
            Map loStatusMap = JPOInterface.getAppExt().getStatusMapping().getStatusMap();
            Iterator loIter = loStatusMap.keySet().iterator();
            POStatusElement loValue = (POStatusElement) loStatusMap.get(loIter.next());
            moStatusFrom.setStatus(loValue.getInternalStatus());

            // the upper bound is the last status before key 300
            while (loIter.hasNext()) {
                Number loKey = (Number) loIter.next();
                if (loKey.intValue() == 300)
                    break;
                loValue = (POStatusElement) loStatusMap.get(loKey);
            }

            moStatusTo.setStatus(loValue.getInternalStatus());


        } catch (Exception ex) {
            LOG.error("Unexpected error", ex);
        }
    }

    /**
     * Each criterion is set only when its field is non-empty. The dates are set when a date is
     * present.
     */
    public void reloadTable() {

        JPODataInterface db = null;
        int nStatus = 0;
        int nStatus2 = 0;
        int nVorgArt = 0;

        PDProjectSearch lo_search = new PDProjectSearch();

        // A null or blank result is possible here, but the raw text checks below decide whether it
        // is used.
        String verantwortl = getStringForSQLLike(moResponsible.getText());
        String stichwort = getStringForSQLLike(moName.getText());
        String projektnummer = getStringForSQLLike(moProjektnummer.getText());
        
        Date loBeginDate = jTextFieldBeginDate.getDate();
        Date loEndDate = jTextFieldEndDate.getDate();

        if (loBeginDate != null) {
            lo_search.m_oCreated_from = loBeginDate;
        }
        if (loEndDate != null) {
            lo_search.m_oCreated_to = loEndDate;
        }
        // The check uses the untrimmed text, so a field holding only blanks still sends the empty
        // pattern.
        if (moResponsible.getText().compareTo("") != 0) {
            lo_search.setProperty( "responsible_name", verantwortl);
        }
        if (moName.getText().compareTo("") != 0) {
            lo_search.m_strName = stichwort;
        }
        if (moProjektnummer.getText().compareTo("") != 0) {
            lo_search.m_strID_from = projektnummer;
        }

        // If reading either selection fails, an error is shown and both bounds remain 0 when the
        // first one fails, or only the upper bound does when the second fails. The search still
        // runs.
        try {
            nStatus = (int) ((POStatusElement) moStatusFrom.getSelection()).getExternalStatus();
            nStatus2 = (int) ((POStatusElement) moStatusTo.getSelection()).getExternalStatus();
        } catch (Exception ex) {
            JOCErrorHandler.showMessageDialog(this, JPOMessages.getString("e_Ungueltige_Eingabe_status_feld"), JOptionPane.ERROR_MESSAGE);
        }

        lo_search.m_nStatus_from = nStatus;
		lo_search.m_nStatus_to = nStatus2;
		
		// Example: "12" sends "12" as both tasktype_from and tasktype_to, matching one process
		// type. Text that does not parse shows an error and sends "0" for both.
		if( moProcessType.getText().length() > 0 ) {
			try{
				nVorgArt = Integer.parseInt(moProcessType.getText());
			}catch(Exception ex){
				JOCErrorHandler.showMessageDialog(this, JPOMessages.getString("e_Ungueltige_Eingabe_im_vorgangsart_feld"), JOptionPane.ERROR_MESSAGE);
			}

            lo_search.setProperty( "tasktype_from", Long.toString(nVorgArt));
            lo_search.setProperty( "tasktype_to", Long.toString(nVorgArt));
		}

        lo_search.m_nType = 1;



        if (mstrWhere2 != null)
            lo_search.mExtWhere = mstrWhere2;


        this.setCursor(new Cursor(Cursor.WAIT_CURSOR));

        // The wait cursor is reset only after setData, so it stays on for the whole query and
        // table update.
        try {
            db = JPOGetDBInterface.getDBInstance();
            Vector vec = db.getProjectList(lo_search, miProjectSelectType);

            JPOInterfaceObject loTemp = null;            
            // Walking from the end means removals never shift entries that have not been checked
            // yet.
            for(int i = vec.size() -1;i >= 0;i--){
                loTemp = (JPOInterfaceObject)vec.get(i);
                if(!loTemp.isReadable()){
                    vec.remove(loTemp);
                }
            }
 
            m_OriginalData = vec;            
            // Even an empty result is still passed to setData below, so the table is cleared as
            // well as the message shown.
            if (vec == null || vec.size() < 1)
                JOCErrorHandler.showMessageDialog(this, JPOMessages.getString("e_Keine_Projekte_vorhanden"), JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception ex) {
            LOG.error(null, ex);
            m_OriginalData = new Vector();
            JOCErrorHandler.showMessageDialog(this, String.valueOf(ex), JOptionPane.ERROR_MESSAGE);
        }
        // Runs even when the query failed, then with an empty list. Throws if initPanel was
        // never called.
        moParentDialog.setData(m_OriginalData);
        this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }
    
    /**
     * Takes effect from the next reloadTable call.
     */
    public void setSelectType(int piSelectType) {
        miProjectSelectType = piSelectType;
    }    

    /**
     * The extended-search button's action uses moExtSearchDialog, so the button is made visible
     * only when the factory returned a dialog.
     */
    public void initPanel(JPODialogTableSelectDetails poParent){
    	super.initPanel(poParent);
    
    	if (moExtSearchDialog != null) {
    	    moBExtended.setVisible(true);
    	    moBExtended.setEnabled(true);
    	}
    }
    
    public OCButton getReloadButton() {
        return moLoadList;
    }

    /**
     * Fixes whatever range is already selected; reloadTable still reads both selectors.
     */
    public void disableStatusFields() {
        moStatusFrom.setEnabled(false);
        moStatusTo.setEnabled(false);
    }

    public POStatusSelect getStatusFrom() {
        return moStatusFrom;
    }

    public POStatusSelect getStatusTo() {
        return moStatusTo;
    }
}
