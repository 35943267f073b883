/*
 * Repaints resource load in a sheet's Gantt diagram by running a repaint visitor, either for one
 * project or for a date range.
 */
package de.eltevio.planout.common.Visualisierung.DispatchAction;

import de.eltevio.common.JOCErrorHandler;
import de.eltevio.planout.common.Visualisierung.JPODjtResourceSheet;
import de.eltevio.planout.common.Visualisierung.JPODjtSheet;
import de.eltevio.planout.common.Visualisierung.POProjectAdapter;
import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.planout.common.visitor.POVisitorRepaintRessources;

import java.util.Calendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Refresh Splitressource.
 */
public class PODispRefreshSplitRes  extends JPODispatchAction
{
	private static final Logger LOG = LoggerFactory.getLogger(PODispRefreshSplitRes.class);

        protected JPODjtSheet sheet;
        /**
         * The constructor never sets this; while it stays null, the date-range path is used.
         */
        protected POProjectAdapter project;
        protected Calendar start;
        protected Calendar end;

        public PODispRefreshSplitRes(JPODjtSheet poSheet, Calendar poStart, Calendar poEnd)
        {
        	super();
                sheet = poSheet;
                start = poStart;
                end = poEnd;
        }

        public void executeAction()
        {
                try
                {
                        // A set project takes precedence over the range. The range path also needs
                        // both dates and a resource sheet; otherwise nothing is repainted.
                        if (null != project)
                        {
                                POVisitorRepaintRessources d = new POVisitorRepaintRessources(project);
                                sheet.executeVisitorOnGanttDiagram(d);
                        }
                        else if (null != start && null != end && sheet instanceof JPODjtResourceSheet)
                        {
                                sheet.executeVisitorOnGanttDiagram(new POVisitorRepaintRessources(start, end));
                        }
                }
                catch(Exception ex)
                {
			// Any failure, including one from the visitor, is logged and shown to the user, with
			// the sheet as the dialog parent.
			String strTemp = JPOMessages.getString( "e_Fehler_beim_akt_auslastungsansicht" );
			LOG.error( strTemp, ex );
                	JOCErrorHandler.showMessageDialog(sheet, strTemp, JOCErrorHandler.ERROR_MESSAGE);
                }
        }

}
