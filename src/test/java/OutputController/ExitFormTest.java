/*
 * Checks that exiting with the stop-timer setting on stops the running entry and uploads it before
 * the process ends. A SecurityManager turns each System.exit into a SecurityException after
 * recording the entry's is_progress on the server, so the JVM survives and the recorded value is
 * the server's state at the moment of exit. The manager is removed in finally so later code can
 * exit normally.
 */
package OutputController;

import static org.junit.Assert.assertEquals;

import Timesheet.TimesheetEntry;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import org.junit.BeforeClass;
import org.junit.Test;

import TestSupport.App;

public class ExitFormTest {

    @BeforeClass
    public static void signIn() throws Exception {
        App.start();
        App.signInAnna();
    }

    @Test
    public void withStopTimerOnExitTheRunningEntryIsUploadedStoppedBeforeTheEnd() throws Exception {
        App.process.setTaskStopSetting(true);
        TimesheetEntry running = App.firstEntry();
        App.startEntry(running);
        String id = String.valueOf(running.timeSheetId);
        assertEquals("1", App.webEntries(App.today()).get(id).get("is_progress"));

        // what the server holds each time the process would end
        List<Object> atExit = new ArrayList<>();
        // checkPermission is left empty so that every other action stays allowed while this
        // manager is installed.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                try {
                    atExit.add(App.webEntries(App.today()).get(id).get("is_progress"));
                } catch (Exception e) {
                    atExit.add(e);
                }
                throw new SecurityException("exit");
            }
        });
        try {
            // Answers Yes to the exit question; the list must then hold exactly one value, "0":
            // one exit attempt, with the entry already stopped on the server.
            App.answer(() -> App.process.exitForm(), JOptionPane.YES_OPTION);
            App.settle();
            App.waitFor(() -> !atExit.isEmpty());
        } finally {
            System.setSecurityManager(null);
        }
        assertEquals("[0]", atExit.toString());
    }
}
