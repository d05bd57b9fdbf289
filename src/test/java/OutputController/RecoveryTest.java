/*
 * Checks recovery of an entry left running by a crash. The crash helper starts an entry with a
 * backdated start, stores a LastRunDateTime heartbeat setting of localTimesheetId, "_" and a
 * yyyy-MM-dd_hh:mm a time, then logs off and signs in without stopping the entry. The tests check
 * that the next sign-in closes the detail at the heartbeat, that a heartbeat already used does not
 * close a later run, and that the settings form keeps the exitTimer heartbeat running only while
 * auto-pause or stop-on-exit is on. All tests share one session and use the first entry.
 */
package OutputController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import OutputModel.OutputDB;

import Setting.SettingForm;

import Timesheet.TimesheetEntry;

import java.awt.Component;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JCheckBox;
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

    /**
     * Runs the entry from ran minutes back with its last heartbeat at beat minutes back, then
     * signs out, leaving it running as a crash does, and in again.
     */
    private static Date crash(TimesheetEntry entry, long now, int ran, int beat) throws Exception {
        App.startEntry(entry);
        // The backdated detail is saved before the heartbeat is written, so the stored start is
        // the one the check below finds.
        App.process.updateTSTimedetail(App.ranFor(entry, ran * 60000L));
        // For beat 20 the heartbeat lies 20 * 60000 = 1200000 ms before now.
        Date last = new Date(now - beat * 60000L);
        ((OutputDB) App.field(App.process, "odb")).writeSetting("LastRunDateTime",
            entry.localTimesheetId + "_" + new SimpleDateFormat("yyyy-MM-dd_hh:mm a").format(last));
        // Logging off without stopping the entry is what leaves it running, as a crash would.
        App.onEdt(() -> { App.process.logoff(); return null; });
        App.signInAnna();
        return last;
    }

    @Test
    public void anEntryLeftRunningIsClosedAtItsLastHeartbeatAtTheNextSignIn() throws Exception {
        // with the default auto-pause the heartbeat is written while an entry runs
        assertTrue(((Timer) App.field(App.process, "exitTimer")).isRunning());
        TimesheetEntry review = App.firstEntry();
        long now = System.currentTimeMillis();
        // the last heartbeat, twenty minutes before the crash
        Date beat = crash(review, now, 40, 20);
        // 2400000 ms is 40 minutes, the start crash sets for ran 40; the detail is found by that
        // start in hh:mm a form.
        String id = " where ts_id = " + review.localTimesheetId + " and from_time = '"
            + new SimpleDateFormat("hh:mm a").format(new Date(now - 2400000)) + "'";
        assertEquals(new SimpleDateFormat("hh:mm a").format(beat), App.db("select to_time from ot_time_sheet_details" + id));
        // Closed at the heartbeat, the detail spans 40 - 20 = 20 minutes, and 20 / 60 gives 0.33
        // hours.
        assertEquals("0.33", App.db("select hours from ot_time_sheet_details" + id));
        assertFalse(App.process.getTimesheetMap().get(review.localTimesheetId).isTSRunning());
    }

    @Test
    public void aUsedHeartbeatDoesNotCloseALaterRunOfTheEntry() throws Exception {
        TimesheetEntry review = App.firstEntry();
        // The heartbeat 70 minutes back closes this run at the sign-in inside crash.
        crash(review, System.currentTimeMillis(), 90, 70);
        // continued, and gone again before its first heartbeat
        App.startEntry(App.process.getTimesheetMap().get(review.localTimesheetId));
        App.onEdt(() -> { App.process.logoff(); return null; });
        App.signInAnna();
        TimesheetEntry again = App.process.getTimesheetMap().get(review.localTimesheetId);
        // The second run has no heartbeat of its own, so the used one must not close it; it is
        // then stopped so later tests find no running entry.
        assertTrue(again.isTSRunning());
        App.onEdt(() -> { again.onStop(true, true, false); return null; });
        App.settle();
    }

    @Test
    public void settingsKeepTheHeartbeatWhileAutoPauseOrStopOnExitIsOn() throws Exception {
        Timer heartbeat = (Timer) App.field(App.process, "exitTimer");
        // Both boxes off stops the heartbeat; auto-pause alone starts it again.
        save(false, false);
        assertFalse(heartbeat.isRunning());
        save(true, false);
        assertTrue(heartbeat.isRunning());
    }

    private static void save(boolean autoPause, boolean stopOnExit) throws Exception {
        // Opens the settings form by clicking lblSetting, sets both boxes on the event thread and
        // saves.
        App.click((Component) App.field(App.panel, "lblSetting"));
        Object panel = App.field(App.window(SettingForm.class), "sPanel");
        App.onEdt(() -> {
            ((JCheckBox) App.field(panel, "chkpause")).setSelected(autoPause);
            ((JCheckBox) App.field(panel, "chkStop")).setSelected(stopOnExit);
            return null;
        });
        App.click((Component) App.field(panel, "save"));
    }
}
