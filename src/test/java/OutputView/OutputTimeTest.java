/*
 * Checks the application start: the sign-in panel with a tray icon, a second launch refused while
 * this process holds OutputTime.lock in the user's home folder, and a byte written to the shared
 * OutputTime.PIPE file bringing the hidden main window back. The setup records whether the sign-in
 * panel shows right after start, before any test signs in.
 */
package OutputView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.SystemTray;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.OverlappingFileLockException;

import org.junit.BeforeClass;
import org.junit.Test;

import OutputController.OutputProcess;
import TestSupport.App;

public class OutputTimeTest {

    private static boolean signInShownAtStart;

    @BeforeClass
    public static void start() throws Exception {
        App.start();
        // Read once here, because a later test signs in and the panel would no longer show.
        signInShownAtStart = App.onEdt(() -> App.process.pnlLogin.isShowing());
    }

    @Test
    public void startsToTheSignInPanelWithATrayIcon() throws Exception {
        assertTrue(signInShownAtStart);
        assertTrue(SystemTray.getSystemTray().getTrayIcons().length >= 1);
    }

    @Test
    public void aSecondLaunchIsRefusedAndBringsTheRunningWindowUp() throws Exception {
        System.gc();
        Thread.sleep(500);
        File lock = new File(System.getProperty("user.home"), "OutputTime.lock");
        try (FileChannel again = new RandomAccessFile(lock, "rw").getChannel()) {
            // This JVM already holds the lock, so tryLock must throw OverlappingFileLockException;
            // any return, null included, fails the test.
            again.tryLock();
            throw new AssertionError("the lock is free");
        } catch (OverlappingFileLockException held) {
            // still held by this process
        }

        App.onEdt(() -> { OutputTime.mForm.setVisible(false); return null; });
        // what the second launch writes
        try (RandomAccessFile pipe = new RandomAccessFile(OutputTime.PIPE, "rw")) {
            // Maps the file's first byte and sets it to 1, as a second launch would; the running
            // program must show its window and set the byte back to 0, which the read below
            // checks.
            pipe.getChannel().map(FileChannel.MapMode.READ_WRITE, 0, 1).put(0, (byte) 1);
        }
        App.waitFor(() -> OutputTime.mForm.isShowing());
        try (RandomAccessFile pipe = new RandomAccessFile(OutputTime.PIPE, "r")) {
            assertEquals(0, pipe.read());
        }
    }

    @Test
    public void keepMeSignedInSignsTheManagerInAtTheNextStart() throws Exception {
        // Signs in with keep-me-signed-in set; the next start must come up signed in, with the
        // main panel's submit button visible.
        App.signIn("anna@acme.test", "anna-pass", true);
        OutputProcess next = App.nextStart();
        assertFalse(next.isSignout());
        assertTrue(App.onEdt(() -> ((Component) App.field(App.field(next, "mainInstance"), "submitButton")).isVisible()));
    }
}
