/*
 * Tests the time rows (TaskTime) of the add-task form: reopening an entry's rows, changing and
 * deleting them, their order and display under the "time_format" setting, the minute arrow keys
 * and the erase keys in empty fields. All tests share one signed-in process and the day chosen in
 * the class setup, so tests that start an entry stop it and tests that need 12-hour times set "0"
 * themselves. Each form is read from OutputProcess.taskFrameMap by the entry's localTimesheetId,
 * and rows come from App.find, whose list order the index-based assertions rely on.
 */
package GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import OutputController.OutputProcess;

import Timesheet.TimesheetEntry;
import Timesheet.TimesheetPnl;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

import TestSupport.App;

public class TaskTimeTest {

    @BeforeClass
    public static void signInToYesterday() throws Exception {
        App.start();
        App.signInAnna();
        // Clicks lblLArrow once before any test, so every test works on the day that click leads
        // to rather than the day shown right after sign-in.
        App.click((Component) App.field(App.panel, "lblLArrow"));
        App.settle();
    }

    private static AddTaskPanel reopen(TimesheetEntry entry) throws Exception {
        for (TimesheetPnl row : App.find((Component) App.field(App.panel, "scrGrid"), TimesheetPnl.class)) {
            // Matches by identity, so the entry must be the very object the grid row holds; a
            // double click with button 1 on that row opens its form.
            if (row.tsEntry == entry) {
                App.onEdt(() -> { App.press(row, 5, 5, MouseEvent.BUTTON1, 2); return null; });
            }
        }
        return (AddTaskPanel) App.field(OutputProcess.taskFrameMap.get(entry.localTimesheetId), "pnlAddTask");
    }

    @Test
    public void reopenedRowsCanBeAddedChangedAndDeleted() throws Exception {
        // Keeps the last entry whose activity is "Weekly planning"; the steps below need one to
        // exist.
        TimesheetEntry planning = null;
        for (TimesheetEntry e : App.process.getTimesheetMap().values()) {
            if (e.activityName.equals("Weekly planning")) {
                planning = e;
            }
        }
        AddTaskPanel form = reopen(planning);
        List<TaskTime> rows = App.find(form, TaskTime.class);
        assertEquals("04:00 PM-04:30 PM", rows.get(0).getFrom() + "-" + rows.get(0).getTo());
        // Adds a second row; with the existing half hour, the save must give two details and 1.50
        // hours, so the new row accounts for one hour.
        AddTaskPanelTest.row(form, 1, "5", "6");
        AddTaskPanelTest.ctrlS(form);
        assertEquals(2, planning.detailMap.size());
        assertEquals("1.50", planning.hour);

        form = reopen(planning);
        rows = App.find(form, TaskTime.class);
        // Deletes the second row and sets the first row's end hour to 5: 04:00 PM to 05:30 PM is
        // 1.5 hours, which the detail table, the entry's one remaining detail and the stored hours
        // must all show.
        App.click((Component) App.field(rows.get(1), "delete"));
        App.type((Component) App.field(rows.get(0), "h2"), "5");
        AddTaskPanelTest.ctrlS(form);
        assertEquals("1", App.db("select count(*) from ot_time_sheet_details where ts_id = " + planning.localTimesheetId));
        assertEquals("05:30 PM", planning.detailMap.values().iterator().next().toTime);
        assertEquals("1.50", App.db("select hours from ot_time_sheet where id = " + planning.localTimesheetId));
    }

    @Test
    public void rowsSavedInTwentyFourHourFormatOpenAndSaveAgain() throws Exception {
        // "1" selects 24-hour times, so the row reads "06:00-07:30" with no meridiem.
        App.onEdt(() -> { App.process.setSettings("{\"time_format\":\"1\"}", App.process); return null; });
        TimesheetEntry entry = App.newEntry(3, 4, "Server move", "1.50", "06:00", "07:30");
        App.onEdt(() -> { entry.addNewTask(); entry.openTimesheet(false); return null; });
        AddTaskPanel form = (AddTaskPanel) App.field(OutputProcess.taskFrameMap.get(entry.localTimesheetId), "pnlAddTask");

        List<TaskTime> rows = App.find(form, TaskTime.class);
        assertEquals("06:00-07:30", rows.get(0).getFrom() + "-" + rows.get(0).getTo());
        AddTaskPanelTest.ctrlS(form);
        assertEquals(1, entry.detailMap.size());
        // getTime shows hours as h:mm, so 1.50 hours reads "1:30".
        assertEquals("1:30", entry.getTime());
    }

    /**
     * Sends one key press to a minute field and reads that side's hour, minute and meridiem
     * fields: for "m1" the side is "1", so h1, m1 and am1 give e.g. "12:31 PM".
     */
    private static String arrow(TaskTime row, String field, int key) throws Exception {
        Component c = (Component) App.field(row, field);
        App.onEdt(() -> { c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, 0, 0, key, KeyEvent.CHAR_UNDEFINED)); return null; });
        String side = field.substring(1);
        return App.onEdt(() -> ((JTextField) App.field(row, "h" + side)).getText() + ":"
            + ((JTextField) App.field(row, "m" + side)).getText() + " " + ((JTextField) App.field(row, "am" + side)).getText());
    }

    private static void timeFormat(String format) throws Exception {
        App.onEdt(() -> { App.process.setSettings("{\"time_format\":\"" + format + "\"}", App.process); return null; });
    }

    @Test
    public void minuteArrowsFlipTheMeridiemOnlyWhenTheHourPassesTwelve() throws Exception {
        // "0" selects 12-hour times, whose AM/PM fields arrow reads.
        timeFormat("0");
        AddTaskPanel form = AddTaskPanelTest.openNew();
        TaskTime row = App.find(form, TaskTime.class).get(0);
        App.onEdt(() -> { row.setTime("12:30 PM", true); row.setTime("12:58 PM", false); return null; });
        assertEquals("12:31 PM", arrow(row, "m1", KeyEvent.VK_UP));
        assertEquals("12:30 PM", arrow(row, "m1", KeyEvent.VK_DOWN));
        assertEquals("12:59 PM", arrow(row, "m2", KeyEvent.VK_UP));
        // Up from 12:59 PM rolls the hour from 12 to 01 but keeps PM; the meridiem flips only on
        // passing into 12, as 11:59 AM to 12:00 PM shows below.
        assertEquals("01:00 PM", arrow(row, "m2", KeyEvent.VK_UP));

        App.onEdt(() -> { row.setTime("11:59 AM", true); row.setTime("12:00 PM", false); return null; });
        assertEquals("12:00 PM", arrow(row, "m1", KeyEvent.VK_UP));
        assertEquals("11:59 AM", arrow(row, "m1", KeyEvent.VK_DOWN));
        assertEquals("11:59 AM", arrow(row, "m2", KeyEvent.VK_DOWN));
        AddTaskPanelTest.escape(form);
    }

    @Test
    public void backspaceInAnEmptyTimeLeavesItEmpty() throws Exception {
        AddTaskPanel form = AddTaskPanelTest.openNew();
        TaskTime row = App.find(form, TaskTime.class).get(0);
        // A backspace in the empty start field, and below a delete character in the empty end
        // field, must leave each field shown; with only one time entered the row's total stays
        // "0:00".
        App.type((Component) App.field(row, "tf1"), "\b");
        assertTrue(((Component) App.field(row, "tf1")).isVisible());
        App.type((Component) App.field(row, "tf1"), "9");
        App.type((Component) App.field(row, "tf2"), "\u007f");
        assertTrue(((Component) App.field(row, "tf2")).isVisible());
        assertEquals("0:00", App.text(row, "totalHour"));
        AddTaskPanelTest.escape(form);
    }

    @Test
    public void deletingARowAboveTheRunningOneKeepsItRunning() throws Exception {
        timeFormat("0");
        AddTaskPanelTest.showDay(0);
        TimesheetEntry review = App.firstEntry();
        App.startEntry(review);
        // as My Tasks' Edit opens a running entry
        App.onEdt(() -> { review.openTimesheet(true); return null; });
        AddTaskPanel form = (AddTaskPanel) App.field(OutputProcess.taskFrameMap.get(review.localTimesheetId), "pnlAddTask");
        List<TaskTime> rows = App.find(form, TaskTime.class);
        // The first row starts at 12:00 AM; deleting it moves the running row to index 0, whose
        // end field tf2 must stay hidden as it is while the entry runs.
        assertEquals("12:00 AM", rows.get(0).getFrom());
        App.click((Component) App.field(rows.get(0), "delete"));
        assertFalse(((Component) App.field(rows.get(0), "tf2")).isVisible());
        AddTaskPanelTest.escape(form);
        // Stops the entry and changes the day with showDay(1), so no running entry carries into
        // later tests.
        App.onEdt(() -> { review.onStop(true, true, false); return null; });
        App.settle();
        AddTaskPanelTest.showDay(1);
    }

    @Test
    public void twentyFourHourRowsAreShownInOrder() throws Exception {
        timeFormat("1");
        // Four rows are given out of order; the form must list them by start time, 07:00 up to
        // 13:00, followed by one empty row, hence the trailing ", " in the expected list.
        TimesheetEntry entry = App.newEntry(3, 4, "Rack cabling", "0.50",
            "09:00", "09:30", "07:00", "07:30", "13:00", "13:30", "08:00", "08:30");
        App.onEdt(() -> { entry.addNewTask(); entry.openTimesheet(false); return null; });
        AddTaskPanel form = (AddTaskPanel) App.field(OutputProcess.taskFrameMap.get(entry.localTimesheetId), "pnlAddTask");
        List<String> shown = new ArrayList<>();
        for (TaskTime row : App.find(form, TaskTime.class)) {
            shown.add(row.getFrom());
        }
        assertEquals("[07:00, 08:00, 09:00, 13:00, ]", shown.toString());
        AddTaskPanelTest.escape(form);
        // Sets 12-hour times back for the tests that follow.
        timeFormat("0");
    }
}
