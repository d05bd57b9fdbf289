package Timesheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import OutputController.OutputProcess;

import java.awt.Component;
import java.awt.Image;
import java.awt.TrayIcon;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.ImageIcon;

import org.junit.BeforeClass;
import org.junit.Test;

import TestSupport.App;

/** The timer of a day's rows. */
public class TimesheetPnlTest {

    private static TimesheetEntry review;
    private static TimesheetEntry planning;

    @BeforeClass
    public static void signIn() throws Exception {
        App.start();
        App.signInAnna();
        review = App.firstEntry();
        // A second entry of the same day, so that starting it can be checked to stop the running
        // review entry.
        planning = new TimesheetEntry(App.process);
        planning.projectId = 3;
        planning.taskTypeId = 3;
        planning.activityName = "Planning";
        planning.entryDate = App.today();
        App.onEdt(() -> { planning.addNewTask(); return null; });
    }

    private static void clickStart(TimesheetEntry entry) throws Exception {
        // Rows are matched to the entry by identity; settle then waits for the request threads the
        // click starts.
        for (TimesheetPnl row : App.find((Component) App.field(App.panel, "scrGrid"), TimesheetPnl.class)) {
            if (row.tsEntry == entry) {
                App.click(row.lblStart);
            }
        }
        App.settle();
    }

    /**
     * Asserts the tray icon shows exactly the image held in the tray object's field named which,
     * such as img or stop.
     */
    private static Image trayImage(String which) throws Exception {
        Object tray = App.field(App.process, "trayObj");
        Image shown = ((TrayIcon) App.field(tray, "trayIcon")).getImage();
        assertSame(((ImageIcon) App.field(tray, which)).getImage(), shown);
        return shown;
    }

    @Test
    public void startStopSwitchAndContinueFromTheTray() throws Exception {
        clickStart(review);
        assertTrue(review.isTSRunning());
        assertEquals("1", App.db("select count(*) from ot_time_sheet_details where to_time = '' and is_progress = 1 and ts_id = "
            + review.localTimesheetId));
        trayImage("img");

        // Moving the running row's start back 300000 ms gives 5 minutes, and 5 / 60 = 0.0833 is
        // stored as 0.08.
        App.ranFor(review, 300000);
        SimpleDateFormat minute = new SimpleDateFormat("hh:mm a");
        // The stop time may fall in either minute around the click, so both formatted minutes are
        // accepted.
        String before = minute.format(new Date());
        clickStart(review);
        assertFalse(review.isTSRunning());
        String after = minute.format(new Date());
        assertEquals("0.08", App.db("select hours from ot_time_sheet_details where to_time in ('" + before + "', '" + after
            + "') and is_progress = 0 and ts_id = " + review.localTimesheetId));
        trayImage("stop");

        clickStart(review);
        App.ranFor(review, 300000);
        // Starting planning while review runs must stop review and make planning the active task.
        clickStart(planning);
        assertFalse(review.isTSRunning());
        assertTrue(planning.isTSRunning());
        assertSame(planning, OutputProcess.activeTask);

        App.ranFor(planning, 300000);
        App.trayMenu("Pause");
        assertFalse(planning.isTSRunning());
        // Pausing from the tray records the paused entry's local id in pauseId, which Continue
        // uses to restart it.
        assertEquals(planning.localTimesheetId, OutputProcess.pauseId);
        App.trayMenu("Continue");
        assertTrue(planning.isTSRunning());
    }

    @Test
    public void aRowStartedAtATimeWithSecondsAndNoSuffixIsShown() throws Exception {
        // The from time has seconds and no AM or PM suffix, yet its row must show 09:30.
        TimesheetEntry badges = App.newEntry(3, 4, "Badges", "0.50", "09:30:00", "10:00 AM");
        App.onEdt(() -> { badges.addNewTask(); return null; });
        for (TimesheetPnl shown : App.find((Component) App.field(App.panel, "scrGrid"), TimesheetPnl.class)) {
            if (shown.tsEntry == badges) {
                assertEquals("09:30", App.find((Component) App.field(shown, "ttd"), javax.swing.JLabel.class).get(0).getText());
                return;
            }
        }
        throw new AssertionError("not in the day");
    }
}
