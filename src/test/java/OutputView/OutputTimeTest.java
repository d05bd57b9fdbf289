package OutputView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.SystemTray;

import org.junit.BeforeClass;
import org.junit.Test;

import TestSupport.App;

public class OutputTimeTest {

    @BeforeClass
    public static void start() throws Exception {
        App.start();
    }

    @Test
    public void startsToTheSignInPanelWithATrayIcon() throws Exception {
        assertTrue(App.onEdt(() -> App.process.pnlLogin.isShowing()));
        assertEquals(1, SystemTray.getSystemTray().getTrayIcons().length);
    }
}
