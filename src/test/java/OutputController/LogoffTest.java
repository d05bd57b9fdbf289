/*
 * Checks that Logoff from the photo menu, with the stop setting on, stops the running entry,
 * uploads it as no longer in progress and returns to an empty signed-out state: the login panel
 * shown, no entries loaded and a total of 0:00.
 */
package OutputController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Timesheet.TimesheetEntry;

import java.awt.Component;

import org.junit.BeforeClass;
import org.junit.Test;

import TestSupport.App;

public class LogoffTest {

    @BeforeClass
    public static void signIn() throws Exception {
        App.start();
        App.signInAnna();
    }

    @Test
    public void logoffStopsAndUploadsTheRunningEntryThenShowsTheSignIn() throws Exception {
        App.process.setTaskStopSetting(true);
        TimesheetEntry review = App.firstEntry();
        App.startEntry(review);
        // 600000 ms gives the entry ten minutes of run time before logoff.
        App.ranFor(review, 600000);
        App.click((Component) App.field(App.panel, "lblPhoto"));
        App.onEdt(() -> { App.menuItem("Logoff").doClick(); return null; });
        App.settle();

        assertTrue(App.onEdt(() -> App.process.pnlLogin.isShowing()));
        assertTrue(App.process.getTimesheetMap().isEmpty());
        assertEquals("0:00", App.text(App.panel, "totalHour"));
        assertEquals("0", App.webEntries(App.today()).get(String.valueOf(review.timeSheetId)).get("is_progress"));
    }
}
