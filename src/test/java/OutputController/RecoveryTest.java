package OutputController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import OutputModel.OutputDB;

import Timesheet.TimesheetEntry;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.Timer;

import org.junit.BeforeClass;
import org.junit.Test;

import TestSupport.App;

/** An entry left running by a crash. */
public class RecoveryTest {

    @BeforeClass
    public static void signIn() throws Exception {
        App.start();
        App.signInAnna();
    }

    @Test
    public void anEntryLeftRunningIsClosedAtItsLastHeartbeatAtTheNextSignIn() throws Exception {
        // with the default auto-pause the heartbeat is written while an entry runs
        assertTrue(((Timer) App.field(App.process, "exitTimer")).isRunning());
        TimesheetEntry review = App.firstEntry();
        App.startEntry(review);
        long now = System.currentTimeMillis();
        App.process.updateTSTimedetail(App.ranFor(review, 2400000));
        // the last heartbeat, twenty minutes before the crash
        Date beat = new Date(now - 1200000);
        ((OutputDB) App.field(App.process, "odb")).writeSetting("LastRunDateTime",
            review.localTimesheetId + "_" + new SimpleDateFormat("yyyy-MM-dd_hh:mm a").format(beat));

        App.onEdt(() -> { App.process.logoff(); return null; });
        App.signInAnna();
        String id = " where ts_id = " + review.localTimesheetId + " and from_time = '"
            + new SimpleDateFormat("hh:mm a").format(new Date(now - 2400000)) + "'";
        assertEquals(new SimpleDateFormat("hh:mm a").format(beat), App.db("select to_time from ot_time_sheet_details" + id));
        assertEquals("0.33", App.db("select hours from ot_time_sheet_details" + id));
        assertFalse(App.process.getTimesheetMap().get(review.localTimesheetId).isTSRunning());
    }
}
