/*
 * Checks that the tray icon image tracks the program's state: gray before sign-in, stop when
 * nothing runs, running while an entry runs. It also checks that the tray menu's Pause, Settings,
 * Exit and Sign Out items act. Images are compared by identity against the tray object's ImageIcon
 * fields.
 */
package SysTray;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import OutputView.OutputTime;

import Setting.SettingForm;

import Timesheet.TimesheetEntry;

import java.awt.Image;
import java.awt.TrayIcon;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import org.junit.BeforeClass;
import org.junit.Test;

import TestSupport.App;

public class TrayTest {

    /**
     * Captured before sign-in, to check the gray icon shown at start.
     */
    private static Image atStart;

    @BeforeClass
    public static void signIn() throws Exception {
        App.start();
        atStart = shown();
        App.signInAnna();
    }

    private static Image shown() throws Exception {
        return ((TrayIcon) App.field(App.field(App.process, "trayObj"), "trayIcon")).getImage();
    }

    private static Image icon(String which) throws Exception {
        return ((ImageIcon) App.field(App.field(App.process, "trayObj"), which)).getImage();
    }

    @Test
    public void theIconFollowsTheStateAndTheMenuActs() throws Exception {
        // assertSame compares identity, so the shown image must be the very Image held by the
        // named field.
        assertSame(icon("grayImg"), atStart);
        assertSame(icon("stop"), shown());
        TimesheetEntry review = App.firstEntry();
        App.startEntry(review);
        assertSame(icon("img"), shown());

        App.trayMenu("Pause");
        assertFalse(review.isTSRunning());
        assertSame(icon("stop"), shown());

        App.trayMenu("Settings");
        App.window(SettingForm.class);
        App.onEdt(() -> { App.process.closeSettings(); return null; });

        App.trayMenu("Exit");
        // Answering No keeps the program open, so the main form is still showing.
        assertEquals("Are you sure to exit from OutputTime?", App.answer(JOptionPane.NO_OPTION));
        App.settle();
        assertTrue(OutputTime.mForm.isShowing());

        App.trayMenu("Sign Out");
        assertTrue(App.process.isSignout());
        assertSame(icon("grayImg"), shown());
    }

    @Test
    public void signingInWithAnEntryStillRunningShowsTheRunningIcon() throws Exception {
        // Sign-in is needed again if an earlier test ended signed out, since the test order is not
        // fixed.
        if (App.process.isSignout()) {
            App.signInAnna();
        }
        App.startEntry(App.firstEntry());
        App.trayMenu("Sign Out");
        App.signInAnna();
        assertSame(icon("img"), shown());
        // Pausing leaves no entry running for the next test.
        App.trayMenu("Pause");
    }

    @Test
    public void startingTheLastEntryFromTheNoTaskAlertShowsTheRunningIcon() throws Exception {
        if (App.process.isSignout()) {
            App.signInAnna();
        }
        App.onEdt(() -> { App.process.showNotStartedAlert(); return null; });
        AlertTask alert = (AlertTask) App.field(App.process, "notStartedAlert");
        App.click((java.awt.Component) App.field(alert, "lblStart"));
        // The flag turning false is taken as the sign that the start has been handled.
        App.waitFor(() -> AlertTask.notStartedFlag == false);
        App.settle();
        assertSame(icon("img"), shown());
        App.trayMenu("Pause");
    }
}
