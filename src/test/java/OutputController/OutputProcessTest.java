/*
 * Exercises the OutputProcess jobs that talk to the server from one signed-in session shared by
 * all tests: loading settings and catalogs, pulling entries made on the server, pushing new,
 * edited and deleted entries, submitting the day, losing and regaining the connection, a rejected
 * token and a sync that times out. The server side is read and changed through App.web and
 * App.webEntries, the local database through App.db. Tests that stop the server or change the
 * connected domain restore them before they end, since later tests use the same ones.
 */
package OutputController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import OutputView.OutputTime;

import Timesheet.TimesheetEntry;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.BeforeClass;
import org.junit.Test;

import TestSupport.App;
import ValroRia.NetworkConnection;

/** The jobs that talk to the server, signed in to the stand-in. */
public class OutputProcessTest {

    @BeforeClass
    public static void signIn() throws Exception {
        App.start();
        App.signInAnna();
    }

    /**
     * Turns an "h:mm" total into minutes, e.g. "1:30" gives 1 * 60 + 30 = 90; a string without a
     * colon throws.
     */
    private static int minutes(String time) {
        String[] parts = time.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    private static TimesheetEntry entry(String activity) {
        // Returns the first loaded entry with that activity, or null when none has it, which the
        // delete test uses to prove the entry is gone.
        for (TimesheetEntry e : App.process.getTimesheetMap().values()) {
            if (e.activityName.equals(activity)) {
                return e;
            }
        }
        return null;
    }

    /** A new entry as the web site makes it, of today. */
    private static void webAdd(String activity, String from, String to, String hours) throws Exception {
        // Sends one entry dated today, with one detail whose hours equal the entry's, to the
        // server's sync_changes route.
        App.web("time_entries/sync_changes", (JSONArray) JSONValue.parse("[{\"id\":1,\"time_sheet_id\":\"0\","
            + "\"syn_status\":\"A\",\"project_id\":\"2\",\"task_type_id\":\"4\",\"project_task_id\":\"202\","
            + "\"is_billable\":\"1\",\"is_progress\":\"0\",\"activity_name\":\"" + activity + "\",\"entry_date\":\""
            + App.today() + "\",\"hours\":\"" + hours + "\",\"details\":[{\"time_sheet_detail_id\":\"0\","
            + "\"from_time\":\"" + from + "\",\"to_time\":\"" + to + "\",\"hours\":\"" + hours + "\",\"is_progress\":\"0\"}]}]"));
    }

    @Test
    public void settingsPhotoAndCatalogAreLoadedAndStored() throws Exception {
        assertEquals("Acme Studio Output Time", OutputTime.mForm.getTitle());
        // every day off of the company's three lists: repeating ones by MM-dd
        assertEquals("{01-01=1, 05-01=1, 12-25=1, 2026-12-31=0}",
            new java.util.TreeMap<>((java.util.Map<?, ?>) App.field(App.process, "holidayMap")).toString());
        assertTrue(((Component) App.field(App.panel, "submitButton")).isVisible());
        assertEquals(38, ((ImageIcon) ((JLabel) App.field(App.panel, "lblPhoto")).getIcon()).getIconWidth());

        // The catalog is loaded before the fetches read it; the ot_task_activity count checks that
        // the five activities were also written locally.
        App.process.loadProjectTaskTypes();
        assertEquals(3, App.process.fetchProjects().size());
        assertEquals(4, App.process.fetchTaskTypes().size());
        // The list held under key 2 of fetchProjectTaskType.
        assertEquals("[1, 3, 4]", App.process.fetchProjectTaskType().get(2).toString());
        assertEquals(5, App.process.getTSActivity().size());
        assertEquals("5", App.db("select count(*) from ot_task_activity"));
    }

    @Test
    public void f5PullsAnEntryMadeOnTheServerIntoTheDay() throws Exception {
        int before = minutes(App.text(App.panel, "totalHour"));
        webAdd("Crash reports", "05:00 AM", "05:15 AM", "0.25");
        App.onEdt(() -> {
            // Calls the panel's syncTask action directly, with a null event, instead of pressing a
            // key.
            App.panel.getActionMap().get("syncTask").actionPerformed(null);
            return null;
        });
        App.settle();

        TimesheetEntry pulled = entry("Crash reports");
        assertEquals(1, pulled.detailMap.size());
        // The pulled 05:00 AM to 05:15 AM detail must add exactly 15 minutes to the day's total.
        assertEquals(before + 15, minutes(App.text(App.panel, "totalHour")));
    }

    @Test
    public void newEditedAndDeletedEntriesReachTheServer() throws Exception {
        TimesheetEntry added = App.newEntry(1, 1, "Contact form", "0.50", "06:00 AM", "06:30 AM");
        // Set after newEntry and before addNewTask, so the entry is stored and synced with this
        // project task.
        added.projectTaskId = 102;
        App.onEdt(() -> {
            added.addNewTask();
            added.sync();
            return null;
        });
        App.settle();
        // Read after the sync, since the server's entries from webEntries are looked up by this
        // id.
        String id = String.valueOf(added.timeSheetId);
        JSONObject stored = App.webEntries(App.today()).get(id);
        assertEquals("Contact form", stored.get("activity_name"));
        assertEquals("06:00 AM", ((JSONObject) ((JSONArray) stored.get("details")).get(0)).get("from_time"));

        App.onEdt(() -> {
            added.notes = "moved to Friday";
            added.editTimesheet(true);
            added.sync();
            return null;
        });
        App.settle();
        assertEquals("moved to Friday", App.webEntries(App.today()).get(id).get("notes"));

        App.onEdt(() -> {
            // Deleting must remove the entry both from the server and from the loaded day.
            added.deleteTimesheet(true, true);
            return null;
        });
        App.settle();
        assertFalse(App.webEntries(App.today()).containsKey(id));
        assertEquals(null, entry("Contact form"));
    }

    @Test
    public void submitSaysSubmittedOnceADay() throws Exception {
        Component submit = (Component) App.field(App.panel, "submitButton");
        Runnable press = () -> App.press(submit, 2, 2, MouseEvent.BUTTON1);
        // The first press submits the day; a second press the same day must give the
        // already-submitted message instead.
        assertEquals("submitted!", App.answer(press, JOptionPane.OK_OPTION));
        assertEquals("The timesheet of " + App.today() + " is already submitted.", App.answer(press, JOptionPane.OK_OPTION));
    }

    @Test
    public void theConnectionCheckSeesTheServerGoAndSyncsWhenItIsBack() throws Exception {
        int port = App.server.getPort();
        App.server.stop();
        // run() is called on this thread, so each connection check finishes before the status is
        // read.
        new NetworkConnection(App.process).run();
        assertFalse(App.process.getNetConnectionStatus());

        // Restarts on the same port so the connected domain is valid again; the entry added
        // meanwhile must arrive through the sync that follows the second check.
        App.server.start("127.0.0.1", port);
        webAdd("Offline review", "07:00 AM", "07:30 AM", "0.50");
        new NetworkConnection(App.process).run();
        App.settle();
        assertTrue(App.process.getNetConnectionStatus());
        assertEquals(1, entry("Offline review").detailMap.size());
    }

    @Test
    public void aServerThatNoLongerKnowsTheTokenAsksForANewSignInAndKeepsTheDay() throws Exception {
        // as after a restart of the server
        ((java.util.Map<?, ?>) App.field(App.server, "tokens")).clear();
        // With the server's tokens cleared, this entry exists only locally; sync must ask for a
        // new sign-in and leave the local row count unchanged.
        TimesheetEntry offline = new TimesheetEntry(App.process);
        offline.projectId = 3;
        offline.taskTypeId = 4;
        offline.activityName = "Printer queue";
        offline.entryDate = App.today();
        offline.hour = "0.00";
        App.onEdt(() -> { offline.addNewTask(); return null; });
        String rows = App.db("select count(*) from ot_time_sheet");
        assertEquals("Please logoff and relogin again", App.answer(App.process::sync, JOptionPane.OK_OPTION));
        App.settle();
        assertEquals(rows, App.db("select count(*) from ot_time_sheet"));

        // After logoff and a fresh sign-in, the kept entry must reach the server.
        App.onEdt(() -> { App.process.logoff(); return null; });
        App.signInAnna();
        assertTrue(App.webEntries(App.today()).toString().contains("Printer queue"));
    }

    @Test
    public void aSyncThatTimesOutIsShownAsFailedAndFreesTheNextSync() throws Exception {
        // a server that takes the request and never answers
        try (java.net.ServerSocket silent = new java.net.ServerSocket(0)) {
            // A socket that is bound but never read from lets the connection open while no reply
            // ever comes, so the sync can only end by timing out; the lock must then be free and
            // the tooltip must read "Sync Failed".
            App.process.setConnectedDomain("localhost:" + silent.getLocalPort());
            App.onEdt(() -> { App.process.sync(); return null; });
            App.settle();
            assertFalse(App.process.getSyncLock());
            assertEquals("Sync Failed", App.onEdt(() -> ((JLabel) App.field(App.panel, "lblSync")).getToolTipText()));
        } finally {
            App.process.setConnectedDomain(App.domain());
        }
    }
}
