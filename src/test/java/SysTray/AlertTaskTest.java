/*
 * Exercises the idle alert, the quarter-hourly reminders, the not-started alert and the choice of
 * the last entry to start. The tests drive OutputProcess directly and read its private alert
 * fields by name. Every test uses the day's first entry after sign-in. Tests that start it stop or
 * pause it again so the next one finds it stopped.
 */
package SysTray;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import OutputController.OutputProcess;
import OutputController.ProjectEntry;

import OutputModel.OutputDB;

import Timesheet.TimeDetails;
import Timesheet.TimesheetEntry;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

import TestSupport.App;

/** The idle alert and the reminders. */
public class AlertTaskTest {

    /**
     * Shared by every test; taken once after sign-in as the first entry of the shown day.
     */
    private static TimesheetEntry review;

    @BeforeClass
    public static void signIn() throws Exception {
        App.start();
        App.signInAnna();
        review = App.firstEntry();
    }

    /** Starts the entry, as if half an hour ago. */
    private static TimeDetails startedHalfAnHourAgo() throws Exception {
        App.startEntry(review);
        // 1800000 ms is 30 minutes; ranFor moves the running row's start back by that much and
        // returns the row.
        return App.ranFor(review, 1800000);
    }

    /**
     * Returns null when the process holds no alert under that field name.
     */
    private static AlertTask alert(String name) throws Exception {
        return (AlertTask) App.field(App.process, name);
    }

    @Test
    public void aClosedIdleAlertLetsTheNextIdleSpellShowOne() throws Exception {
        startedHalfAnHourAgo();
        App.onEdt(() -> { App.process.showIdleAlert(); return null; });
        AlertTask first = alert("autoPass");
        App.waitFor(first::isShowing);
        App.click((Component) App.field(first, "lblclose"));
        // Closing the alert clears the process's field, so the next showIdleAlert must build a new
        // AlertTask, which assertNotSame checks.
        assertNull(alert("autoPass"));

        App.onEdt(() -> { App.process.showIdleAlert(); return null; });
        AlertTask second = alert("autoPass");
        assertNotSame(first, second);
        App.waitFor(second::isShowing);
        App.click((Component) App.field(second, "lblclose"));
        App.onEdt(() -> { review.onStop(true, true, false); return null; });
        App.settle();
    }

    @Test
    public void theIdleCountdownPausesTheRunningEntryWithTheIntervalTakenOff() throws Exception {
        // The test later expects the paused row to end five minutes before now, so the 5 works
        // here as an interval in minutes.
        App.onEdt(() -> { App.process.setSettingValue(true, 5); return null; });
        TimeDetails row = startedHalfAnHourAgo();
        App.onEdt(() -> { App.process.showIdleAlert(); return null; });
        App.waitFor(() -> !review.isTSRunning());
        App.settle();
        SimpleDateFormat minute = new SimpleDateFormat("hh:mm a");
        long fiveMinutesAgo = System.currentTimeMillis() - 300000;
        // Accepts the minute five or six minutes ago, in case the clock rolls over between the
        // pause and this check. For example, at 10:42:10 AM either "10:37 AM" or "10:36 AM"
        // passes.
        assertTrue(row.toTime, Arrays.asList(minute.format(new Date(fiveMinutesAgo)),
            minute.format(new Date(fiveMinutesAgo - 60000))).contains(row.toTime));
        assertEquals(review.localTimesheetId, OutputProcess.pauseId);
    }

    @Test
    public void theRemindersShowTheRunningEntryOrStartTheLastOne() throws Exception {
        startedHalfAnHourAgo();
        // Calling the timer's listener directly fires the reminder at once instead of waiting a
        // quarter of an hour.
        ActionListener everyQuarter = (ActionListener) App.field(App.process, "alertListener");
        App.onEdt(() -> { everyQuarter.actionPerformed(null); return null; });
        AlertTask running = alert("showCurrentRunning");
        assertEquals("Sprint review", App.text(running, "name"));
        // The time is tHour and tMin padded to two digits; for example, 0 hours 30 minutes gives
        // "00:30".
        assertEquals(review.projectName + " " + review.taskType + " "
            + String.format("%02d:%02d", review.tHour, review.tMin),
            App.text(running, "project") + " " + App.text(running, "type") + " " + App.text(running, "time"));

        // The entry is stopped first, so the not-started alert, not the running one, is shown.
        App.onEdt(() -> { review.onStop(true, true, false); App.process.showNotStartedAlert(); return null; });
        App.settle();
        AlertTask notStarted = alert("notStartedAlert");
        assertEquals("<html><u>Sprint review</u></html>", App.text(notStarted, "name"));
        App.click((Component) App.field(notStarted, "lblStart"));
        App.settle();
        assertTrue(review.isTSRunning());
    }

    @Test
    public void anIdlePauseThatLeavesNoTimeDropsTheRowFromTheEntryToo() throws Exception {
        App.onEdt(() -> { App.process.setSettingValue(true, 5); return null; });
        App.startEntry(review);
        // Two minutes is less than the five-minute interval set above. After onStop the test
        // expects the row to be removed both from detailMap and from the stored detail rows.
        TimeDetails row = App.ranFor(review, 120000);
        App.onEdt(() -> { review.onStop(true, false, true); return null; });
        App.settle();
        assertFalse(review.detailMap.containsValue(row));
        assertEquals(App.db("select count(*) from ot_time_sheet_details where ts_id = " + review.localTimesheetId),
            String.valueOf(review.detailMap.size()));
    }

    /** The latest entry of today with one time row, stored but not yet sent to the server. */
    private static TimesheetEntry unsent(int projectId, String activity, String from, String to) throws Exception {
        TimesheetEntry entry = App.newEntry(projectId, 3, activity, "1.00", from, to);
        // server stamps may lie a little ahead of the clock
        entry.clientLastUpdated = Long.parseLong(App.db("select max(cli_last_updated_date) from ot_time_sheet")) + 1;
        App.onEdt(() -> { entry.addNewTask(); return null; });
        return entry;
    }

    @Test
    public void theLastEntryOfferedToStartHasItsOwnRowsAndItsWholeProjectName() throws Exception {
        // Project 9 is added to the local store so the offered entry can be checked for a code
        // "OPS-" and name "Cloud-Move" split from this name.
        ProjectEntry project = new ProjectEntry();
        project.id = 9;
        project.name = "OPS-Cloud-Move";
        project.userRole = "M";
        App.onEdt(() -> { ((OutputDB) App.field(App.process, "odb")).addProject(project); return null; });
        TimesheetEntry first = unsent(3, "Stand-up", "06:00 AM", "07:00 AM");
        TimesheetEntry last = unsent(9, "Server list", "07:00 AM", "08:00 AM");
        try {
            TimesheetEntry offered = App.onEdt(() -> App.process.getLastModifiedTask(false));
            assertEquals(last.localTimesheetId, offered.localTimesheetId);
            assertEquals(1, offered.detailMap.size());
            assertEquals("07:00 AM", offered.detailMap.values().iterator().next().fromTime);
            assertEquals("OPS-/Cloud-Move", offered.projectCode + "/" + offered.projectName);
        } finally {
            // Both entries are deleted even when an assertion fails, so later tests see the day as
            // before.
            App.onEdt(() -> { first.deleteTimesheet(true, false); last.deleteTimesheet(true, false); return null; });
        }
    }
}
