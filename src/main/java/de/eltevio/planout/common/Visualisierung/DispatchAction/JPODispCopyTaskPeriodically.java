/*
 * Implements an undoable action that repeats one task at regular intervals (daily, weekly, or
 * monthly on the same date or the same weekday) between a start and an end date. executeAction
 * first aligns the start to the task's own weekday or day of month. It then steps period by
 * period, resolves each step to a work calendar day and puts a copy of the task on that day. Undo
 * restores a backup of the whole project taken in initUndoData, and redo simply runs the copying
 * again.
 */
package de.eltevio.planout.common.Visualisierung.DispatchAction;

import de.eltevio.common.dispatcher.OCDispUndoable;
import de.eltevio.common.dispatcher.OCDispatcherTypes;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceProcess;
import de.eltevio.planout.common.dataObject.POProjectDataBackup;
import de.eltevio.planout.common.dataObject.POScheduleParameter;
import de.eltevio.planout.common.dataObject.POWorkCalendarDay;
import de.eltevio.planout.common.dispatcher.PODispUndo;
import de.eltevio.planout.common.exception.POException;
import de.eltevio.planout.po2.dataObject.PO2Task;
import de.eltevio.planout.po2.gui.dialog.PO2DialogCopyTaskPeriodically;
import de.eltevio.planout.python.PyMethods;
import de.eltevio.planout.python.dataObjects.PyTask;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.TemporalAdjusters;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JPODispCopyTaskPeriodically extends JPODispatchAction implements OCDispUndoable {

    private static final Logger LOG = LoggerFactory.getLogger(JPODispCopyTaskPeriodically.class);

    /**
     * Snapshot of the whole project, taken in initUndoData before the copies are made and written
     * back by executeUndo.
     */
    private POProjectDataBackup backupProject;

    private PO2Task moTaskToCopy;
    private Date moStart;
    private Date moEnd;
    private PO2DialogCopyTaskPeriodically.CopyType moCopyType;

    public JPODispCopyTaskPeriodically(PO2Task poTaskToCopy, Date poStart, Date poEnd,
            PO2DialogCopyTaskPeriodically.CopyType poCopyType) {
        this.moStart = poStart;
        this.moEnd = poEnd;
        this.moCopyType = poCopyType;
        this.moTaskToCopy = poTaskToCopy;
    }

    @Override
    public void executeAction() {
        try {

            ZoneId zone = ZoneId.systemDefault();
            ZonedDateTime loStart = ZonedDateTime.ofInstant(moStart.toInstant(), zone);
            ZonedDateTime loEnd = ZonedDateTime.ofInstant(moEnd.toInstant(), zone);

            ZonedDateTime taskStart = ZonedDateTime.ofInstant(Instant.ofEpochMilli(moTaskToCopy.getStartDate()), zone);
            // Moves the start to the task's weekday or day of month; with DAY the start stays as
            // given. Example: for a task on a Wednesday and a start on a Monday, WEEEK moves the
            // start to the Wednesday of that same week.
            switch (moCopyType) {
                case WEEEK:
                    loStart = loStart.with(DayOfWeek.from(taskStart));
                    break;
                case MONTH_SAME_DATE:
                    loStart = loStart.withDayOfMonth(Math.min(taskStart.getDayOfMonth(), loStart.toLocalDate().lengthOfMonth()));
                    break;
                case MONTH_SAME_DAY:
                    loStart = loStart.with(DayOfWeek.from(taskStart));
                    break;
            }

            POWorkCalendarDay lastDay = null;



            // Remembered so that the original's sort number can be set back after the copies have
            // been inserted.
            int llSortNumber = moTaskToCopy.getSortNumber();

            // The date is advanced before each copy, so the first copy lands one period after the
            // aligned start and not on the start itself.
            while (loStart.isBefore(loEnd)) {
                switch (moCopyType) {
                    case WEEEK:
                        loStart = loStart.plusDays(7);
                        break;
                    case MONTH_SAME_DATE:
                        loStart = loStart.plusMonths(1);
                        loStart = loStart.withDayOfMonth(Math.min(taskStart.getDayOfMonth(), loStart.toLocalDate().lengthOfMonth()));
                        break;
                    case MONTH_SAME_DAY:
                        int liWeekOfMonth = (taskStart.getDayOfMonth() - 1) / 7 + 1;
                        loStart = loStart.plusMonths(1).with(TemporalAdjusters.dayOfWeekInMonth(liWeekOfMonth > 4 ? -1 : liWeekOfMonth, DayOfWeek.from(taskStart)));
                        break;
                    case DAY:
                        loStart = loStart.plusDays(1);
                        break;
                }

                // the local day, as the day number that getDayObject reads (UTC day)
                long dayMillis = loStart.toLocalDate().toEpochDay() * 86400000L;

				POWorkCalendarDay loDay = JPOInterface.getInstance().getAppExtension().getWorkCalendar().getDayObject(new Date(dayMillis), true);

                // Two steps can resolve to the same calendar day object; that date already has a
                // copy, so the step is skipped.
                if (lastDay != null && lastDay.getDate().getTime() == loDay.getDate().getTime()) {
                    continue;
                }
                // A step can resolve to a day after the end, for example the last step of the loop
                // or a day pushed forward by the calendar; no copy is made for it.
                if (loDay.getDate().getTime() > loEnd.toInstant().toEpochMilli()) {
                    continue;
                }


                // Copies through the Python task wrapper and takes the wrapped process object out
                // of the result.
                JPOInterfaceProcess loNewProc = PyMethods.copyTask((PyTask) moTaskToCopy.getPyWrapper()).moDataObject;


                loNewProc.move(loDay.getDate().getTime(), new POScheduleParameter(true, true, true, true));




                lastDay = loDay;


            }

            // Puts the original back at its old sort number and then renumbers the tasks after it,
            // which takes in the newly inserted copies.
            moTaskToCopy.setSortNumber(llSortNumber);
            moTaskToCopy.calculateSortNrsAfter();


            fireSuccess();
        } catch (Exception ex) {
            // Errors are only printed, so fireSuccess is not called and the dispatcher gets no
            // success signal.
            ex.printStackTrace();
        }
    }

    @Override
    public void initUndoData() {
        backupProject = PODispUndo.backupProject(moTaskToCopy.getProjectRef());
    }

    @Override
    public void executeUndo() {
        try {
            PODispUndo.restoreProject(moTaskToCopy.getProjectRef(), backupProject);
        } catch (POException e) {
            LOG.error("Unexpected error", e);
        }
        this.fireSuccess();
    }

    @Override
    public OCDispatcherTypes.UNDOACT getUndoBehavior() {
        return OCDispatcherTypes.UNDO_ADD;
    }

    @Override
    public String getActionName() {
        return "Vorgang periodisch kopieren";
    }

    @Override
    public void initRedoData() {

    }

    @Override
    public OCDispatcherTypes.UNDOACT getRedoBehavior() {
        return OCDispatcherTypes.REDO_ADD;
    }

    @Override
    public void executeRedo() {
        // Redo runs the whole copy again on the restored project state, with the same parameters.
        this.executeAction();
    }

    @Override
    public boolean undoSucceeded() {
        return mbUndoSucceeded;
    }

}
